package com.cyvaren.app.server.model.response;

/** One line of the school's fee schedule for the student's class (GET school/fees). */
public class GetAllFeeResponse {
    public String itemName;
    public String termId;
    public double amount;
}
