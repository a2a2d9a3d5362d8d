package com.cyvaren.app.server.model.response;

import java.util.List;

public class GetStudentReportResultResponse {
    public List<Result> result;
    public List<Object> grades;
    /** The report's document (a PDF the parent can download); absent for a merged report. */
    public String link;

    public static class Result {
        public String subject;
        public double percentage;
        public String term;
    }
}
