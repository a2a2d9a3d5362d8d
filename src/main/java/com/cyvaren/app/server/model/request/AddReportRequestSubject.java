package com.cyvaren.app.server.model.request;

import java.util.List;

/** One subject's scores for a CA or the term exam, for every student of a section. */
public class AddReportRequestSubject {
    public String type;
    public Integer termId;
    public Integer sessionId;
    public Integer caId;
    public List<StudentData> students;

    public static class StudentData {
        public String studentId;
        public List<Subject> subjects;
    }

    public static class Subject {
        public Integer subjectId;
        public Double score;
        public boolean is_disabled;
    }
}
