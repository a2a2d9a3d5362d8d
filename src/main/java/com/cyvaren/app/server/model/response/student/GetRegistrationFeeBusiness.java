package com.cyvaren.app.server.model.response.student;

/** The school's active payment gateway for the registration fee (registration/fee, type business_account). */
public class GetRegistrationFeeBusiness {
    private int statusCode;
    private String message;
    private String active_type;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getActive_type() {
        return active_type;
    }
}
