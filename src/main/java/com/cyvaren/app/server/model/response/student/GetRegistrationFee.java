package com.cyvaren.app.server.model.response.student;

public class GetRegistrationFee {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
