package com.cyvaren.app.server.model.response.reportData;

public class GetReportDataResponseLatest {

    public static class Student {
    }
}
