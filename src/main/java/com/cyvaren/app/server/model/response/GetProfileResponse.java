/*
 * Holds a student's profile in three nested parts, each reached through a getter on the outer
 * class. The nested classes mix private fields read through getters with public fields read
 * directly, and none has setters or constructors, so nothing in this code assigns the private
 * fields. The nested parts are Serializable while the outer class is not, so a part can be passed
 * alone where Serializable is required.
 */
package com.cyvaren.app.server.model.response;

import java.io.Serializable;
import java.util.List;

/** The student's profile: bio data, parents or guardian, and school placement. */
public class GetProfileResponse {
    private BioData bioData;
    private List<Parents> parents;
    private SchoolProfile schoolProfile;

    public BioData getBioData() {
        return bioData;
    }

    public List<Parents> getParents() {
        return parents;
    }

    public SchoolProfile getSchoolProfile() {
        return schoolProfile;
    }

    /**
     * The first five fields are private and read through getters; lga through teacherAvatar are
     * public and have no getters.
     */
    public static class BioData implements Serializable {
        private String stateOfOrigin;
        private String dob;
        private String address;
        private String religion;
        private String classTeacher;
        public String lga;
        public String age;
        public String country;
        public String nin;
        public String blood_group;
        public String profile_link;
        public String teacherAvatar;

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }

        public String getDob() {
            return dob;
        }

        public String getAddress() {
            return address;
        }

        public String getReligion() {
            return religion;
        }

        public String getClassTeacher() {
            return classTeacher;
        }
    }

    /**
     * name and avatar are public with no getter, while email is public and also has a getter, so
     * both ways read the same value.
     */
    public static class Parents implements Serializable {
        private String relation;
        private String phone;
        private String address;
        public String name;
        public String email;
        public String avatar;

        public String getRelation() {
            return relation;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Every field here is private and read only through its getter.
     */
    public static class SchoolProfile implements Serializable {
        private String admissionNo;
        private String schoolType;
        private String department;
        private String club;
        private String team;

        public String getAdmissionNo() {
            return admissionNo;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getDepartment() {
            return department;
        }

        public String getClub() {
            return club;
        }

        public String getTeam() {
            return team;
        }
    }
}
