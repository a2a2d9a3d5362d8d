package com.cyvaren.app.server.model.response;

/** The school's two-way communication setting: status_code 200 and data "active" when it is on. */
public class TwoWayCommunicationResponse {
    public int status_code;
    public String data;
}
