/*
 * Holds the signed-in user's account data from login: identity, names, role and staff type, token,
 * session, class placement, phone and subscription state. Most fields are private and read through
 * getters, some named in snake case such as getSchool_type and getSession_id. The three
 * subscription fields are public and have no getters. There are no setters, so only the parser
 * fills the private fields.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    private Integer id;
    private String user_name;
    private String first_name;
    private String last_name;
    private String full_name;
    private String avatar;
    private String user_type;
    private String staff_type;
    private String token;
    private String session_id;
    /**
     * The JSON key is "class", a Java keyword, so Gson's annotation maps it onto classField.
     */
    @SerializedName("class")
    private String classField;
    private String division_arm;
    private String school_type;
    private String phone_no;
    public String subscription_mode;
    public boolean is_subscription_active;
    public String subscription_type;

    public Integer getId() {
        return id;
    }

    public String getUserName() {
        return user_name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getFullName() {
        return full_name;
    }

    /** The picture's link, or null when the user has none (Picasso then shows the placeholder). */
    public String getAvatar() {
        return avatar == null || avatar.isEmpty() ? null : avatar;
    }

    public String getUserType() {
        return user_type;
    }

    public String getStaffType() {
        return staff_type;
    }

    public String getToken() {
        return token;
    }

    public String getClassField() {
        return classField;
    }

    public String getDivisionArm() {
        return division_arm;
    }

    public String getSchool_type() {
        return school_type;
    }

    public String getPhoneNo() {
        return phone_no;
    }

    public String getSession_id() {
        return session_id;
    }
}
