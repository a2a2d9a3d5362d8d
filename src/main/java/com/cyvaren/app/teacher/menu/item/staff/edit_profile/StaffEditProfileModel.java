/*
 * Holds every field of a staff profile as plain public data, filled in by the edit pages and sent
 * whole as a request body.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import com.cyvaren.app.auth.ClassSection;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The body of PUT teacher/profile: the whole staff profile as edited. */
public class StaffEditProfileModel {
    public String email;
    public String phoneNo;
    public String firstName;
    public String middleName;
    public String lastName;
    public String gender;
    public String nin;
    public String dob;
    /**
     * If never set, these int ids are written as 0 rather than left out of the body.
     */
    public int countryId;
    public int stateId;
    public int lgaId;
    public String religion;
    public String address;
    public String designation;
    public String staffType;
    public String staffId;
    public String academicType;
    public String maritalStatus;
    public String kinFirstName;
    public String kinMiddleName;
    public String kinLastName;
    public String kinEmail;
    public String kinPhoneNo;
    public String kinAddress;
    public String kinRelation;
    public List<Integer> departments;
    /**
     * The key is fixed to sections_divisions whatever field-naming policy the Gson instance uses.
     */
    @SerializedName("sections_divisions")
    public List<ClassSection> classSections;
    public List<Integer> subjects;
    public String employmentstatus;
    public String avatar;
}
