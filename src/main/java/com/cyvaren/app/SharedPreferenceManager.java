package com.cyvaren.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SharedPreferenceManager {

    private static final String PREFS = "cyvaren_prefs";
    private static final String USER_INFO = "user_info";
    private static final String SCHOOL_INFO = "school_info";
    private static final String SERVER_ADDRESS = "server_address";
    private static final String TOTAL_PERSONAL_UNREAD = "total_personal_unread";
    private static final String TOTAL_GROUP_UNREAD = "total_group_unread";
    private static final String DOWNLOAD = "download";
    private static final String CLASS_TEACHER = "class_teacher";
    private static final String TEACHER_REPORT_INFO = "teacher_report_info";
    private static final String FROM_WHERE = "from_where";
    private static final String STUDENT_REGISTRATION = "student_registration";

    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveUserInfo(BaseResponse<LoginResponse> userInfo) {
        preferences.edit().putString(USER_INFO, new Gson().toJson(userInfo)).apply();
    }

    public BaseResponse<LoginResponse> getUserInfo() {
        String json = preferences.getString(USER_INFO, null);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<BaseResponse<LoginResponse>>() {
        }.getType());
    }

    public String getAccessToken() {
        BaseResponse<LoginResponse> userInfo = getUserInfo();
        return userInfo == null || userInfo.getData() == null ? "" : userInfo.getData().getToken();
    }

    public boolean isSecurity() {
        BaseResponse<LoginResponse> userInfo = getUserInfo();
        return userInfo != null && userInfo.getData() != null && "security".equals(userInfo.getData().getUserType());
    }

    /** Keeps the registration this device last sent. */
    public void saveStudentRegistrationData(RegistrationStudentModel registration) {
        preferences.edit().putString(STUDENT_REGISTRATION, new Gson().toJson(registration)).apply();
    }

    public void saveSchoolInfo(GetSchoolProfileResponse schoolInfo) {
        preferences.edit().putString(SCHOOL_INFO, new Gson().toJson(schoolInfo)).apply();
    }

    /** The school profile last fetched, or null if none was. */
    public GetSchoolProfileResponse getSchoolInfo() {
        String json = preferences.getString(SCHOOL_INFO, null);
        return json == null ? null : new Gson().fromJson(json, GetSchoolProfileResponse.class);
    }

    /** Where the user came to the fee screen from ("report" for a result that needs a subscription). */
    public String getFromwhere() {
        return preferences.getString(FROM_WHERE, "");
    }

    public void setFromwhere(String fromWhere) {
        preferences.edit().putString(FROM_WHERE, fromWhere).apply();
    }

    /** The school's ICT subscription settings, as the sign-in answer gave them. */
    public String getsubscriptioMode() {
        LoginResponse user = getUserInfo() == null ? null : getUserInfo().getData();
        return user == null || user.subscription_mode == null ? "" : user.subscription_mode;
    }

    public boolean getIssubscriptionactive() {
        LoginResponse user = getUserInfo() == null ? null : getUserInfo().getData();
        return user != null && user.is_subscription_active;
    }

    public String getSubscrtiptiontype() {
        LoginResponse user = getUserInfo() == null ? null : getUserInfo().getData();
        return user == null || user.subscription_type == null ? "" : user.subscription_type;
    }

    /** Forgets the signed-in user and what they left (totals, school, where they came from...); the server address stays. */
    public void logOut() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{USER_INFO, SCHOOL_INFO, TOTAL_PERSONAL_UNREAD, TOTAL_GROUP_UNREAD, DOWNLOAD, CLASS_TEACHER, TEACHER_REPORT_INFO, FROM_WHERE}) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** The school server the app talks to; empty means the fixed hosts in the code. */
    public String getServerAddress() {
        return preferences.getString(SERVER_ADDRESS, "");
    }

    public void setServerAddress(String address) {
        preferences.edit().putString(SERVER_ADDRESS, address).apply();
    }

    public int getTotalPersonalUnreadCount() {
        return preferences.getInt(TOTAL_PERSONAL_UNREAD, 0);
    }

    public void setTotalPersonalUnreadCount(int count) {
        preferences.edit().putInt(TOTAL_PERSONAL_UNREAD, count).apply();
    }

    public int getTotalGroupUnreadCount() {
        return preferences.getInt(TOTAL_GROUP_UNREAD, 0);
    }

    public void setTotalGroupUnreadCount(int count) {
        preferences.edit().putInt(TOTAL_GROUP_UNREAD, count).apply();
    }

    /** The link of the report being viewed, for its download button; empty while none is loaded. */
    public String getDownload() {
        return preferences.getString(DOWNLOAD, "");
    }

    public void setDownload(String link) {
        preferences.edit().putString(DOWNLOAD, link).apply();
    }

    /** Whether the signed-in teacher is the class teacher of a class they teach (from teacher/data). */
    public boolean isClassTeacher() {
        return preferences.getBoolean(CLASS_TEACHER, false);
    }

    public void setClassTeacher(boolean classTeacher) {
        preferences.edit().putBoolean(CLASS_TEACHER, classTeacher).apply();
    }

    /** Scores a teacher saved on the device, by key. */
    public HashMap<String, String> getTeacherReportInfo() {
        String json = preferences.getString(TEACHER_REPORT_INFO, null);
        return json == null ? new HashMap<>() : new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }
}
