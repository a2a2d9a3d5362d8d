/*
 * Holds the school's name, address and badge, read through camel-case getters over snake_case
 * fields. teachers can only be set, as no getter returns it.
 */
package com.cyvaren.app.server.model.response;

import java.util.List;

/** The school's profile (GET school/profile): its name, address, badge and teachers. */
public class GetSchoolProfileResponse {
    private String school_name;
    private String school_address;
    private String school_badge;
    private List<Object> teachers;

    public String getSchoolName() {
        return school_name;
    }

    public String getSchoolAddress() {
        return school_address;
    }

    public String getSchoolBadge() {
        return school_badge;
    }

    public void setTeachers(List<Object> teachers) {
        this.teachers = teachers;
    }
}
