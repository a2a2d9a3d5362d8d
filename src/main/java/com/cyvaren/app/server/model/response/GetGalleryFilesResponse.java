package com.cyvaren.app.server.model.response;

import java.io.Serializable;

/** One image of a gallery: its id and the link to the picture. */
public class GetGalleryFilesResponse implements Serializable {
    public int id;
    public String file;
}
