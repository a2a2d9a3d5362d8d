package com.cyvaren.app.server.model.response;

/** One image gallery (album) of the school: its id, title, cover picture and number of images. */
public class GetImageGalleriesResponse {
    public int id;
    public String title;
    public String cover;
    public int count;
}
