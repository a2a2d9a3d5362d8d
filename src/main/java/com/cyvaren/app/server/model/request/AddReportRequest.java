package com.cyvaren.app.server.model.request;

import java.util.List;

/** One student's scores for a CA or the term exam, in each of their subjects. */
public class AddReportRequest {
    public String type;
    public Integer termId;
    public Integer sessionId;
    public Integer caId;
    public String studentId;
    public List<AddReportRequestSubject.Subject> subjects;
}
