package com.cyvaren.app.server.model.response.teacher;

import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.List;

/** The students of a class/section/department for a report session, with its subjects and CAs. */
public class GetClassDataResponse {
    public List<GetStudentsResponse> students;
    public List<Subject> subjects;
    public List<GetReportDataResponseLatest.Ca> caList;
    public Integer sessionId;
    public Integer termId;

    public static class Subject {
        public Integer id;
        public String subject;
        public int total;
    }
}
