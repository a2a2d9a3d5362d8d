package com.cyvaren.app.server.model.response;

public class GetSchoolFeeResponse {

    public static class StudentFee {
    }
}
