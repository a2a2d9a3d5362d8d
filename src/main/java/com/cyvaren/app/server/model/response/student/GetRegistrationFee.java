/*
 * Holds a reply made of a status code, a message and a Data of fee, title and description, all
 * kept as strings. statusCode is the only field with a setter, so callers can overwrite it after
 * parsing.
 */
package com.cyvaren.app.server.model.response.student;

/** The registration fee of a session (registration/fee, type fee). */
public class GetRegistrationFee {
    private int statusCode;
    private String message;
    private Data data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String fee, title, description;

        public String getFee() {
            return fee;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
