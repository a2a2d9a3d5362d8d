package com.cyvaren.app.server.model.response;

public class GetStudentReportResponse {

    public static class Session {

        public static class Ca {
            public int id;
        }
    }
}
