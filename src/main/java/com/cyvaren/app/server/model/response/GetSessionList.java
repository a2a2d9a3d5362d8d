/*
 * Wraps a list of sessions, each an id with a text label in its data field.
 */
package com.cyvaren.app.server.model.response;

import java.io.Serializable;
import java.util.List;

/** The school's sessions. */
public class GetSessionList {
    public List<SessionData> data;

    public static class SessionData implements Serializable {
        public Integer id;
        public String data;
    }
}
