package com.cyvaren.app.server.model.response;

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

    public String getAvatar() {
        return avatar;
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

    public String getSession_id() {
        return session_id;
    }
}
