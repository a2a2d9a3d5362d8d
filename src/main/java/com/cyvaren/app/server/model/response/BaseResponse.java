package com.cyvaren.app.server.model.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The envelope of every answer of the school server: a status code, a message and the data.
 * Status 1 is set by the app itself when the server could not be reached.
 */
public class BaseResponse<T> {
    private int statusCode;
    private String message;
    private T data;
    private String school_name;
    /** Set when a list has a further page. */
    public String next;
    /** The link of the registered student's profile PDF (register). */
    public String transfer_letter;
    /** The link of a document to download (download/user/profile). */
    private String download_link;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOk() {
        return statusCode == 200;
    }

    public boolean isLogout() {
        return statusCode == 401;
    }

    public boolean isNoConnection() {
        return statusCode == 1;
    }

    public String getMessage() {
        return message;
    }

    /** The school whose access the server stopped, when it sends one with a logout. */
    public String getSchool_name() {
        return school_name;
    }

    public String getDownload_link() {
        return download_link;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The body of a non-2xx answer read as a BaseResponse, the body then closed. An empty or
     * non-JSON body (a proxy's error page, say) gives one with the HTTP status and its reason.
     */
    public static BaseResponse error(Response<?> response) {
        try (ResponseBody body = response.errorBody()) {
            BaseResponse error = body == null ? null : new Gson().fromJson(body.charStream(), BaseResponse.class);
            if (error != null) return error;
        } catch (JsonParseException ignored) {
        }
        BaseResponse error = new BaseResponse();
        error.statusCode = response.code();
        error.message = response.code() + " " + response.message();
        return error;
    }
}
