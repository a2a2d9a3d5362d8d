/*
 * Holds a staff profile in three parts: bio data, school placement and next of kin. The school
 * part lists departments, class divisions with their sections, and subjects, each reduced to an
 * id. Every class here is Serializable, which lets GoToStaffProfile pass a whole profile as its
 * "teacher_profile" Intent extra.
 */
package com.cyvaren.app.server.model.response.teacher;

import java.io.Serializable;
import java.util.List;

/** The staff member's profile (GET teacher/profile/data): bio data, school data, next of kin. */
public class GetTeacherProfileResponse implements Serializable {
    public BioData bioData;
    public School school;
    public NextOfKin nextOfKin;

    public static class BioData implements Serializable {
        public String avatar;
        public String email;
        public String phoneNo;
        public String firstName;
        public String middleName;
        public String lastName;
        public String gender;
        public String nin;
        public String dob;
        public String countryId;
        public String stateId;
        public String lgaId;
        public String religion;
        public String address;
        public String maritalStatus;

        /**
         * Joins firstName and lastName with one space and leaves out middleName. A null part
         * prints as the text "null": a first name "Jo" with no last name gives "Jo null".
         */
        public String getFullName() {
            return firstName + " " + lastName;
        }
    }

    public static class School implements Serializable {
        public String staffType;
        public String designation;
        public String staffId;
        public String academicType;
        public String employmentstatus;
        public List<Department> departments;
        public List<ClassDivision> classDivisions;
        public List<Subject> subjects;
    }

    public static class Department implements Serializable {
        public int id;
    }

    public static class ClassDivision implements Serializable {
        public int id;
        public List<Section> sections;
    }

    public static class Section implements Serializable {
        public Integer id;
    }

    public static class Subject implements Serializable {
        public int subjectId;
    }

    public static class NextOfKin implements Serializable {
        public String kinFirstName;
        public String kinMiddleName;
        public String kinLastName;
        public String emailAddress;
        public String phone;
        public String homeAddress;
        public String relation;
    }
}
