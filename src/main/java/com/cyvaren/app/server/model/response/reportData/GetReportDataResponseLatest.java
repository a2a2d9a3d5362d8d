/*
 * Holds the report set-up as three top-level lists of CAs, sessions and subjects, with each
 * subject carrying its terms. Student and CaScore hold per-student scores and are reused by other
 * responses, as Ca is. All nested types are Serializable, so instances can be put into an Intent
 * or Bundle as extras.
 */
package com.cyvaren.app.server.model.response.reportData;

import java.io.Serializable;
import java.util.List;

/** The report set-up of the signed-in teacher: sessions, CAs and the subjects they teach. */
public class GetReportDataResponseLatest implements Serializable {

    public List<Ca> caList;
    public List<StudentReportDataItem> studentReportData;
    public List<SubjectReportDataItem> subjectReportData;

    public static class Student implements Serializable {
        public Integer studentId;
        public String name;
        public String score;
        public List<CaScore> caScores;
        /**
         * A boxed Double, so it is null when absent and must be checked before unboxing.
         */
        public Double termScore;
    }

    public static class Ca implements Serializable {
        public int id;
        public String ca;
    }

    public static class CaScore implements Serializable {
        public Integer caId;
        public String score;
    }

    public static class StudentReportDataItem implements Serializable {
        public Integer id;
        public String session;
    }

    public static class SubjectReportDataItem implements Serializable {
        public Integer subjectId;
        public String subject;
        public Integer sectionId;
        public Integer total;
        public List<TermData> termData;
    }

    public static class TermData implements Serializable {
        public Integer termId;
        public String term;
    }
}
