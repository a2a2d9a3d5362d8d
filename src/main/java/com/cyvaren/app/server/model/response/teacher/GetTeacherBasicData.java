package com.cyvaren.app.server.model.response.teacher;

/** A class/section/department the teacher teaches in a session. */
public class GetTeacherBasicData {
    public Integer classId;
    public Integer sectionId;
    public Integer departmentId;
    public String name;
    public boolean is_class_teacher;
}
