package com.cyvaren.app.server.model.response;

/** One attendance of a student (GET attendance/history): who, in or out, and when. */
public class GetStudentAttendanceResponse {
    public String name;
    public String status;
    public String date;
}
