/*
 * Holds three lists (classes, division arms and departments), each of id and label pairs in an
 * identically shaped nested type with public fields.
 */
package com.cyvaren.app.server.model.response;

import java.util.List;

/** The school's classes, division arms and departments. */
public class GetSchoolDataResponse {
    public List<Class> classes;
    public List<DivisionArm> divisionArm;
    public List<Department> departments;

    public static class Class {
        public Integer id;
        public String values;
    }

    public static class DivisionArm {
        public Integer id;
        public String values;
    }

    public static class Department {
        public Integer id;
        public String values;
    }
}
