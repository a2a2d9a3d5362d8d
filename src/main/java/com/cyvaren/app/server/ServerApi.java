/*
 * Wraps the app's backend REST endpoints for Android screens. Four blocking helpers build an
 * OkHttp request from the caller's headers plus fixed Accept and appid entries, run it on the
 * application's shared client and turn the outcome into a string. Most endpoint methods build a
 * bearer-token header from SharedPreferenceManager and hand the blocking call to
 * AsyncTools.apiAsyncProgress as doInBackgroundCallback. In onPostExecute they turn the "error"
 * sentinel into a response with status code 1, or parse the text with Gson into the listener's
 * type. getResultForAllCa fetches one report per assessment and merges them into one averaged
 * reply before handing it on as JSON. searchStudent returns an RxJava Observable instead, and
 * saveGateAttendance writes the attendance to a local database when the post does not succeed.
 */
package com.cyvaren.app.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.security.Attendance;
import com.cyvaren.app.security.AttendanceDao;
import com.cyvaren.app.security.StudentDatabase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetGateAttendance;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;
import com.cyvaren.app.server.model.response.student.GetSubscriptionFeeBusiness;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.tools.AsyncTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Blocking HTTP helpers plus per-role endpoint calls. Each call returns the body text (a non-2xx
 * reply's as a BaseResponse of its error) or the "error" sentinel, and is parsed with Gson.
 */
public class ServerApi {

    /**
     * Header names shared by the endpoint methods below. Nearly every one builds an authorization
     * entry with a "Bearer " prefix plus content-type set to CONTENT_TYPE_VALUE;
     * getRegistrationFee sends only the content-type.
     */
    public static final String AUTHORIZATION = "authorization";
    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_TYPE_VALUE = "application/json";
    public static final String CACHE_CONTROL = "cache-control";
    public static final String NO_CACHE = "no-cache";
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";

    private static final String TAG = "ServerApi";

    /**
     * Runs a PUT synchronously on the calling thread, so it must be called off the main thread.
     * The endpoint methods call these helpers from doInBackgroundCallback or from an Rx callable.
     * Unlike the POST and GET helpers it adds no device header. The caller's header is not
     * changed: newBuilder copies it, and add appends rather than replaces, so an Accept the caller
     * already set is sent next to this one.
     */
    public String sendPutRequest(Context context, String url, Headers header, RequestBody body) {


        Headers headers = header.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "APP_ID_PLACEHOLDER")
                .build();

        // The application object must be a CyvaRenApp, or this cast throws ClassCastException.
        // Every call shares its OkHttpClient.
        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .put(body)
                .build();
        // Stays null when execute throws, and the second try turns that into "error".
        Response response = null;
        try {
            // execute blocks until the reply headers arrive or an IOException is thrown, for a
            // refused connection, a timeout or a cancelled call. The exception is only printed, so
            // control falls through with response still null.
            response = client.newCall(request)
                    .execute();
            // A non-2xx reply comes back as the BaseResponse of its error body (or of its HTTP
            // status when that body is empty or not JSON), never as a success. "error" comes
            // back only when no response arrived at all or its body could not be read.
            if (!response.isSuccessful())
                return errorJson(response);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // body().string() reads the whole body into memory as one string, taking the charset from
        // the reply's Content-Type and falling back to UTF-8.
        try {
            if (response != null) {
                String res = response.body()
                        .string();
                // close hands the connection back to the shared client's pool. The body has
                // already been read in full, so closing here loses nothing.
                if (response != null) response.close();

                return res;
            } else {
                if (response != null) response.close();

                return "error";
            }
        } catch (IOException e) {
            // A read failure part way through the body, such as a dropped connection, ends as
            // "error" and never as a partial string.
            if (response != null) response.close();

            e.printStackTrace();
            return "error";
        }

    }

    /**
     * Same flow as sendPutRequest with POST, plus a device header whose value is android. For a
     * 404 reply the caller receives the errorJson text, not "error". Its equals("error") check
     * therefore passes that text on to Gson, which sees a non-ok BaseResponse.
     */
    public String sendPostRequest(Context context, String url, Headers header, RequestBody body) {
        Headers headers = header.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "APP_ID_PLACEHOLDER")
                .add("device", "android")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();
        Response response = null;
        try {

            response = client.newCall(request)
                    .execute();
            // A non-2xx reply comes back as the BaseResponse of its error. "error" means no
            // response arrived or its body could not be read.
            if (!response.isSuccessful())
                return errorJson(response);

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String res = response.body()
                        .string();
                if (response != null) response.close();

                return res;
            } else {
                if (response != null) response.close();

                return "error";
            }
        } catch (IOException e) {
            if (response != null) response.close();
            e.printStackTrace();
            return "error";
        }

    }

    /**
     * DELETE with a request body. Like sendPutRequest it adds no device header. Being private, it
     * can be reached only from inside ServerApi.
     */
    private String sendDeleteRequest(Context context, String url, Headers header, RequestBody body) {
        Headers headers = header.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "APP_ID_PLACEHOLDER")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .delete(body)
                .build();
        Response response = null;
        try {
            response = client.newCall(request)
                    .execute();
            // A non-2xx reply comes back as the BaseResponse of its error. "error" means no
            // response arrived or its body could not be read.
            if (!response.isSuccessful())
                return errorJson(response);

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String res = response.body()
                        .string();
                if (response != null) response.close();

                return res;
            } else {
                if (response != null) response.close();

                return "error";
            }
        } catch (IOException e) {
            if (response != null) response.close();

            e.printStackTrace();
            return "error";
        }

    }

    /**
     * No method is set on the builder, which makes OkHttp send a GET. link must be an absolute
     * http or https URL, or Request.Builder.url throws IllegalArgumentException before any network
     * call. It adds the same Accept, appid and device entries as sendPostRequest, and every GET
     * below goes through here.
     */
    public String sendGetRequest(Context context, Headers header, String link) {

        Headers headers = header.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "APP_ID_PLACEHOLDER")
                .add("device", "android")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .headers(headers)
                .url(link)
                .build();
        Response response = null;
        try {
            response = client.newCall(request)
                    .execute();
            // A non-2xx reply comes back as the BaseResponse of its error. "error" means no
            // response arrived or its body could not be read.
            if (!response.isSuccessful())
                return errorJson(response);

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String res = response.body()
                        .string();
                if (response != null) response.close();

                return res;
            } else {
                if (response != null) response.close();

                return "error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (response != null) response.close();
            return "error";
        }

    }

    /**
     * Message calls not tied to one role: reading a page of a daily thread, and posting daily or
     * medical messages. Each method reads the access token when it is called, and the callback
     * captures it from then on.
     */
    public static class Common {
        /**
         * id, page and limit are joined into the link as given, before HttpUrl.parse. For example,
         * id 7, page 2 and limit 20 give .../daily/7?page=2&limit=20. If the joined text does not
         * parse, HttpUrl.parse returns null and newBuilder throws NullPointerException on the
         * calling thread, before any request is made.
         */
        public static void getDailyMessagesById(Context context, String id, String page, String limit, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String link = "https://backend.example/api/get/messages/daily/" + id + "?page=" + page + "&limit=" + limit;
            // parse, newBuilder, build and toString round-trip the link, so its encoding is
            // normalised. No parameters are added on the way.
            String url = HttpUrl.parse(link)
                    .newBuilder()
                    .build()
                    .toString();
            // false goes as apiAsyncProgress's second argument here, while most calls below pass
            // true.
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // A new ServerApi is made for each call. The helpers keep no instance state,
                    // only the client owned by the application object.
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    // The helpers never return null, so equals cannot throw here. "error" becomes
                    // a new BaseResponse whose only field set is status code 1, so the listener
                    // gets no data in that case.
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // builds GetMessagesResponse elements. With a raw class it would fill the
                        // list with generic maps instead.
                        Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        // Gson returns null for an empty string, so a 2xx reply with an empty body
                        // reaches the listener as null.
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * Posts a form with message and attachment to a daily-message URL whose last path segment
         * is the receivers number; receivers 12 ends the link in /daily/12. Unlike
         * sendDailyMessagesById, it does not send the receiver as a form field.
         */
        public static void sendNormalDailyMessagesById(Context context, int receivers, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // FormBody percent-encodes each name and value and writes the two fields in the order
            // they are added.
            RequestBody body = new FormBody.Builder().add("message", message)
                    .add("attachment", attachment)
                    .build();
            String link = "https://backend.example/api/send/messages/daily/" + receivers;
            String url = HttpUrl.parse(link)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, header, body);
                }

                @Override
                public void onPostExecute(String result) {
                    // The reply is parsed as a raw BaseResponse, so any data field comes back as
                    // Gson's generic maps, lists and numbers rather than a typed model.
                    if (result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }


        /**
         * Same message post as sendNormalDailyMessagesById, but to one fixed staff URL. The
         * receivers number goes as the receiver form field, so 12 becomes the text "12", instead
         * of going in the path.
         */
        public static void sendDailyMessagesById(Context context, int receivers, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            RequestBody body = new FormBody.Builder().add("message", message)
                    .add("receiver", String.valueOf(receivers))
                    .add("attachment", attachment)
                    .build();
            String link = "https://backend.example/api/staff/send/message";
            String url = HttpUrl.parse(link)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, header, body);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * receivers is a String here, unlike the int of the daily posts, and is appended to the
         * path as given before parse. This post passes true to apiAsyncProgress, where the two
         * daily posts pass false.
         */
        public static void sendMedicalMessagesById(Context context, String receivers, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            RequestBody body = new FormBody.Builder().add("message", message)
                    .add("attachment", attachment)
                    .build();
            String link = "https://backend.example/api/send/messages/medical/" + receivers;
            String url = HttpUrl.parse(link)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, header, body);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }
    }

    /**
     * Calls made from the student side: suggestion replies, and the list of medical message
     * contacts.
     */
    public static class Student {
        /**
         * GET with no query. The reply's data is typed as one GetSuggestionRepliesResponse, not a
         * list, so a list in data would make Gson throw JsonSyntaxException in onPostExecute.
         */
        public static void getSuggestionReplies(Context context, OnFinishedListener<BaseResponse<GetSuggestionRepliesResponse>> onFinishedListener) {
            String url = HttpUrl.parse("https://backend.example/api/suggestion-replies")
                    .newBuilder()
                    .build()
                    .toString();
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetSuggestionRepliesResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetSuggestionRepliesResponse>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * The caller chooses showProgress. Contacts parse into the same GetMessagesRoomResponse
         * element type that Teacher.getMessagesRooms and getAllStaff use.
         */
        public static void getMedicalMessages(Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://backend.example/api/messages/medical/contacts/users")
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }
    }

    public static class Auth {

    }

    /**
     * Calls used by staff screens: students by class, staff lists, the current session and term,
     * absent notes, report results, chat rooms and attendance. Each builds its URL and headers on
     * the calling thread and does the network work inside apiAsyncProgress.
     */
    public static class Teacher {
        /**
         * The three ids are formatted with %d and always sent, so a 0 or negative id reaches the
         * server as given. For example, 4, 1 and 2 give ?class_id=4&section_id=1&department_id=2.
         */
        public static void getStudentsByclassdepartmentsection(Context context, int classid, int sectionId, int departmentId, OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {
            String url = HttpUrl.parse("https://backend.example/api/students")
                    .newBuilder().addQueryParameter("class_id", String.format("%d", classid))
                    .addQueryParameter("section_id", String.format("%d", sectionId))
                    .addQueryParameter("department_id", String.format("%d", departmentId))
                    .build()
                    .toString();
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * The link goes to sendGetRequest without HttpUrl, and Request.Builder.url parses it
         * there. getAllStaff calls the same endpoint but parses data as GetMessagesRoomResponse
         * elements. Gson skips JSON fields a type lacks, so the two differ only in which fields
         * get filled.
         */
        public static void getAllTeachers(Context context, OnFinishedListener<BaseResponse<List<GetTeacherBasicData>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String link = "https://backend.example/api/all/staff";

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, link);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetTeacherBasicData>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetTeacherBasicData>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * data is read as one CurrentTermSessionResponse object. A JSON array in its place would
         * make Gson throw JsonSyntaxException inside onPostExecute.
         */
        public static void getCurrentsessionterm(Context context, OnFinishedListener<BaseResponse<CurrentTermSessionResponse>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String link = "https://backend.example/api/current-session-term";

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, link);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<CurrentTermSessionResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<CurrentTermSessionResponse>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * Takes no class or student argument. The GET carries only the bearer token and no query,
         * and the reply parses as one GetClassDataResponse.
         */
        public static void getStudentsByClass(Context context, OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener) {
            String url = HttpUrl.parse("https://backend.example/api/student/report/data")
                    .newBuilder()
                    .build()
                    .toString();
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetClassDataResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }

                }
            });
        }

        /**
         * Plain GET whose reply data parses as a list of GetAbsentNoteResponse. It passes true to
         * apiAsyncProgress.
         */
        public static void getAbsentNote(Context context, OnFinishedListener<BaseResponse<List<GetAbsentNoteResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String link = "https://backend.example/api/absent/notes";

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, link);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAbsentNoteResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAbsentNoteResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * Fetches one report per assessment in cas and folds them into one reply whose result has
         * one entry per subject, holding the mean percentage. The listener hears once, after every
         * request has finished. An empty cas sends no request and yields status 200 with empty
         * result and grades lists.
         */
        public static void getResultForAllCa(Context context, String studentId, ArrayList<GetStudentReportResponse.Session.Ca> cas, String session, String term, OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // The requests run one after another inside this single background callback, so the
            // total time grows with the number of assessments.
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // Holds every parsed reply, non-ok ones included; filtering happens after the
                    // loop.
                    List<BaseResponse<GetStudentReportResultResponse>> baseResponseList = new ArrayList<>();
                    String result;
                    for (GetStudentReportResponse.Session.Ca ca : cas) {
                        // The URLs differ only in the ca id. studentId, session and term are the
                        // same for every request, and addQueryParameter percent-encodes them.
                        String url = HttpUrl.parse("https://backend.example/api/report/ca")
                                .newBuilder()
                                .addQueryParameter("student", studentId)
                                .addQueryParameter("session", session)
                                .addQueryParameter("term", term)
                                .addQueryParameter("ca", String.valueOf(ca.id))
                                .build()
                                .toString();
                        result = new ServerApi().sendGetRequest(context, header, url);
                        // The first transport failure stops the loop and drops the replies already
                        // collected, so one failed assessment fails the whole report.
                        if (result.equals("error")) {
                            // onPostExecute tells the listener, once and on the main thread
                            return result;
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                            }.getType();
                            // A non-2xx reply arrives as errorJson text and parses here as a
                            // non-ok BaseResponse. The filter below drops it instead of letting it
                            // abort the loop.
                            BaseResponse<GetStudentReportResultResponse> baseResponse = gson.fromJson(result, type);
                            baseResponseList.add(baseResponse);
                        }

                    }

                    // A reply is kept only if it is ok and lists at least one subject. isOk is
                    // checked first, so getData is read only from ok replies.
                    List<BaseResponse<GetStudentReportResultResponse>> okResponses = new ArrayList<>();
                    for (BaseResponse<GetStudentReportResultResponse> baseResponse : baseResponseList) {
                        if (baseResponse.isOk() && baseResponse.getData().result != null && baseResponse.getData().result.size() > 0) {
                            okResponses.add(baseResponse);
                        }
                    }
                    // The combined reply is built from scratch. grades starts empty and nothing
                    // below adds to it, so grades from the separate replies are not carried over.
                    BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                    GetStudentReportResultResponse getStudentReportResultResponse = new GetStudentReportResultResponse();
                    getStudentReportResultResponse.result = new ArrayList<>();
                    getStudentReportResultResponse.grades = new ArrayList<>();
                    // How many of the assessments listed each subject
                    Map<String, Integer> counts = new HashMap<>();
                    // Sum the percentages of each subject over all assessments
                    for (BaseResponse<GetStudentReportResultResponse> reportResultResponse : okResponses) {

                        // caResult objects come straight from the parsed replies and are reused as
                        // the merged entries, so term is written into them directly.
                        for (GetStudentReportResultResponse.Result caResult : reportResultResponse.getData().result) {
                            // Finds the entry already merged for this subject, by exact string
                            // match.
                            GetStudentReportResultResponse.Result found = localContaineResult(getStudentReportResultResponse.result, caResult);
                            // Counts each listed entry, not each assessment. A subject listed
                            // twice in one reply is therefore counted twice and summed twice, so
                            // the mean still holds.
                            counts.put(caResult.subject, counts.containsKey(caResult.subject) ? counts.get(caResult.subject) + 1 : 1);
                            if (found != null) {
                                found.term = term;
                                // Removing and re-adding moves the updated subject to the end of
                                // the list. With A and B from the first reply and A from the
                                // second, the final order is B, then A.
                                getStudentReportResultResponse.result.remove(found);
                                found.percentage += caResult.percentage;
                                getStudentReportResultResponse.result.add(found);
                            } else {
                                // First sighting of a subject: the entry itself becomes the
                                // running total, starting from this assessment's percentage.
                                caResult.term = term;
                                getStudentReportResultResponse.result.add(caResult);
                            }
                        }
                    }

                    // Every merged subject was counted at least once in the loop above, so
                    // counts.get never returns null and the divisor is at least 1.
                    for (GetStudentReportResultResponse.Result merged : getStudentReportResultResponse.result) {
                        if (okResponses.size() == 0) {
                            continue;
                        }
                        // Each subject's summed percentage is divided by how many of the kept
                        // assessments listed that subject: one seen in only two of three at 60 and
                        // 90 ends at 150 / 2 = 75.
                        merged.percentage = merged.percentage / counts.get(merged.subject);
                    }
                    // The merged reply always carries status 200, whatever statuses the dropped
                    // replies had.
                    baseResponse.setData(getStudentReportResultResponse);
                    baseResponse.setStatusCode(200);
                    // Serialised back to JSON because doInBackgroundCallback must return a String.
                    // onPostExecute parses it again with the same TypeToken.
                    return new Gson().toJson(baseResponse);
                }

                // Linear search that returns the first entry with an equal subject, or null.
                // Merging replaces rather than appends for a known subject, so the list holds at
                // most one entry per subject.
                private GetStudentReportResultResponse.Result localContaineResult(List<GetStudentReportResultResponse.Result> results, GetStudentReportResultResponse.Result caResult) {
                    for (GetStudentReportResultResponse.Result result : results) {
                        if (result.subject.equals(caResult.subject)) {
                            return result;
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    // Only the sentinel returned from the loop reaches this branch; every other
                    // path returns the merged JSON.
                    if (result.equals("error")) {
                        BaseResponse<GetStudentReportResultResponse> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * type goes as the only query parameter. getStudentForChat fixes it to daily on the same
         * endpoint and parses a different element type.
         */
        public static void getMessagesRooms(Context context, String type, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String url = HttpUrl.parse("https://backend.example/api/messages/students/users")
                    .newBuilder().addQueryParameter("type", type)
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        // This local Type named type shadows the method's type argument, which url
                        // had already used before the callback was created.
                        Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * Same endpoint as getAllTeachers, parsed as chat-room entries, with showProgress chosen
         * by the caller instead of fixed to true.
         */
        public static void getAllStaff(Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            String url = HttpUrl.parse("https://backend.example/api/all/staff")
                    .newBuilder()
                    .build()
                    .toString();
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * classId is appended as a path segment before parse. This call passes false to
         * apiAsyncProgress, like getDailyMessagesById.
         */
        public static void getGroupMessage(Context context, String classId, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse("https://backend.example/api/get/messages/group/" + classId)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * The listener comes before showProgress in this parameter list, unlike getMessagesRooms
         * and getAllStaff. Replies parse as GetStudentsForChatResponse elements.
         */
        public static void getStudentForChat(Context context, OnFinishedListener<BaseResponse<List<GetStudentsForChatResponse>>> onFinishedListener, boolean showProgress) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // type is fixed to daily in the link. getMessagesRooms passes its type argument
            // instead.
            String link = "https://backend.example/api/messages/students/users?type=daily";

            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, link);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsForChatResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsForChatResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }

        /**
         * Builds a query of optional filters, and TextUtils.isEmpty treats null and empty dates
         * alike, leaving them out. With empty dates, sessionId 3, termId -1 and limit 20, the URL
         * ends in ?session_id=3&limit=20.
         */
        public static void getGateAttendances(Context context, String startDate, String endDate,
                                              int sessionId, int dept, String dateType, int limit,
                                              String dateStatus, int termId,
                                              OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            // sendGetRequest adds its own Accept entry, so the request carries two Accept headers
            // with the same value.
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add("Accept", CONTENT_TYPE_VALUE)
                    .build();
            String link = "https://backend.example/api/attendance/student/gate";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(link)
                    .newBuilder();

            if (!TextUtils.isEmpty(startDate)) {
                urlBuilder.addQueryParameter("start_date", startDate);
            }
            if (!TextUtils.isEmpty(endDate)) {
                urlBuilder.addQueryParameter("end_date", endDate);
            }
            // -1 means "leave out".
            if (sessionId != -1) {
                urlBuilder.addQueryParameter("session_id", "" + sessionId);
            }
            if (termId != -1) {

                urlBuilder.addQueryParameter("term_id", "" + termId);
            }
            // limit is always sent, even when it is -1 or 0.
            // The HttpUrl built here is discarded. The url below comes from the builder's own
            // toString, which reflects every parameter added so far.
            urlBuilder.addQueryParameter("limit", "" + limit)
                    .build();

            String url = urlBuilder.toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAttendanceResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }


                }
            });
        }

        /**
         * date goes as the only query parameter, encoded by addQueryParameter. A null date adds
         * the name date with no value.
         */
        public static void getStudentAttendances(Context context, String date, OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {
            String url = HttpUrl.parse("https://backend.example/api/attendance/student")
                    .newBuilder()
                    .addQueryParameter("date", date)
                    .build()
                    .toString();
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, header, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> baseResponse = new BaseResponse<>();
                        baseResponse.setStatusCode(1);
                        onFinishedListener.onFinishedListener(baseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                    }
                }
            });
        }
    }

    /**
     * Callback for the listener-based endpoints. It receives either the reply parsed by Gson, or a
     * newly made response whose status code is 1 when no reply could be read.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T result);
    }

    /**
     * Sends the same request and parses it the same way as Teacher.getGateAttendances, with the
     * same empty-date, -1 and limit rules. It is reached as ServerApi.getGateAttendances, without
     * the Teacher qualifier.
     */
    public static void getGateAttendances(Context context, String startDate, String endDate,
                                          int sessionId, int dept, String dateType, int limit,
                                          String dateStatus, int termId,
                                          OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/attendance/student/gate";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(link)
                .newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }
        if (sessionId != -1) {
            urlBuilder.addQueryParameter("session_id", "" + sessionId);
        }
        if (termId != -1) {

            urlBuilder.addQueryParameter("term_id", "" + termId);
        }
        urlBuilder.addQueryParameter("limit", "" + limit)
                .build();

        String url = urlBuilder.toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetAttendanceResponse>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                }


            }
        });
    }

    /**
     * Same filters as getGateAttendances against /attendance, plus type=gate. type is added after
     * the discarded build call, but the builder still holds it. So sessionId 3, termId 2 and limit
     * 10 with empty dates give ?session_id=3&term_id=2&limit=10&type=gate. Replies parse as
     * GetGateAttendance elements.
     */
    public static void getStudentGateAttendances(Context context, String startDate, String endDate,
                                                 int sessionId, int termId, int limit,
                                                 OnFinishedListener<BaseResponse<List<GetGateAttendance>>> onFinishedListener) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/attendance";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(link)
                .newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }
        if (sessionId != -1) {
            urlBuilder.addQueryParameter("session_id", "" + sessionId);
        }
        if (termId != -1) {
            urlBuilder.addQueryParameter("term_id", "" + termId);
        }
        urlBuilder.addQueryParameter("limit", "" + limit)
                .build();
        urlBuilder.addQueryParameter("type", "gate");

        String url = urlBuilder.toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetGateAttendance>> baseResponse = new BaseResponse<>();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<GetGateAttendance>>>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                }
            }
        });
    }

    /**
     * Returns a cold Observable: fromCallable runs nothing until subscription, and each
     * subscription sends a new request. call runs on the subscribing thread unless the caller adds
     * subscribeOn. No scheduler is applied here, so the caller has to move it off the main thread
     * for the blocking GET.
     */
    public static Observable<List<com.cyvaren.app.security.Student>> searchStudent(Context context, String search, String type, int limit) {
        return Observable.fromCallable(new Callable<List<com.cyvaren.app.security.Student>>() {
            @Override
            public List<com.cyvaren.app.security.Student> call() throws Exception {
                SharedPreferenceManager sp = new SharedPreferenceManager(context);
                Headers headers = new Headers.Builder()
                        .add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                        .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                        .build();
                // limit, type and search all go as query parameters. String.valueOf turns a null
                // type into the text null, while search is passed as it is.
                String link = HttpUrl.parse("https://backend.example/api/users/data").newBuilder()
                        .addQueryParameter("limit", String.valueOf(limit))
                        .addQueryParameter("type", String.valueOf(type))
                        .addQueryParameter("search", search).build().toString();
                String result = new ServerApi().sendGetRequest(context, headers, link);
                // A transport failure yields an empty list rather than an Observable error, so
                // subscribers see no results instead of onError.
                if (result.equals("error")) {
                    return new ArrayList<>(1);
                } else {
                    // Only the data list is emitted. The status of the parsed reply is not checked
                    // here, so a non-2xx reply's data goes to the subscriber unfiltered.
                    BaseResponse<List<com.cyvaren.app.security.Student>> baseResponse = new Gson().fromJson(result, new TypeToken<BaseResponse<List<com.cyvaren.app.security.Student>>>() {
                    }.getType());
                    return baseResponse.getData();
                }

            }
        });
    }

    /**
     * The only endpoint call here without an authorization header. It asks for userId's fee status
     * through username and type=status. The reply is parsed straight into GetRegistrationFee, not
     * wrapped in BaseResponse, and a transport failure gives a new GetRegistrationFee with status
     * code 1.
     */
    public static void getRegistrationFee(Context context, String userId, OnFinishedListener<GetRegistrationFee> onFinishedListener) {
        Headers header = new Headers.Builder()
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/registration/fee";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(link)
                .newBuilder();

        urlBuilder.addQueryParameter("username", userId);
        urlBuilder.addQueryParameter("type", "status");
        String url = urlBuilder.build()
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    GetRegistrationFee baseResponse = new GetRegistrationFee();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<GetRegistrationFee>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, type));
                }
            }
        });
    }

    /**
     * Same endpoint as getRegistrationFee, but with the bearer token, a type chosen by the caller,
     * the session id and new_end=true. For example, userId s1, type x and session 5 give
     * ?username=s1&type=x&session_id=5&new_end=true.
     */
    public static void getRegistrationFeeDetails(Context context, String userId, int sessionId, String type, OnFinishedListener<GetRegistrationFeeBusiness> onFinishedListener) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/registration/fee";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(link)
                .newBuilder();

        urlBuilder.addQueryParameter("username", userId);
        urlBuilder.addQueryParameter("type", type);
        urlBuilder.addQueryParameter("session_id", "" + sessionId);
        urlBuilder.addQueryParameter("new_end", "true");
        String url = urlBuilder.build()
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    GetRegistrationFeeBusiness baseResponse = new GetRegistrationFeeBusiness();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    // Named gsonType so it does not shadow the type argument used in the query.
                    Type gsonType = new TypeToken<GetRegistrationFeeBusiness>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, gsonType));
                }
            }
        });
    }

    /**
     * studentId is appended to the fee accounts path. getSubscriptionFeeData sends the same
     * request and differs only in parsing the reply as GetSubscriptionFeeBusiness.
     */
    public static void getStudentFeeDetail(Context context, String studentId, OnFinishedListener<GetRegistrationFeeBusiness> onFinishedListener) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/fee/accounts/" + studentId;
        String url = HttpUrl.parse(link)
                .newBuilder()
                .build()
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    GetRegistrationFeeBusiness baseResponse = new GetRegistrationFeeBusiness();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type gsonType = new TypeToken<GetRegistrationFeeBusiness>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, gsonType));
                }
            }
        });
    }

    /**
     * Same request as getStudentFeeDetail. Gson fills the GetSubscriptionFeeBusiness fields from
     * the reply and skips the fields that type lacks.
     */
    public static void getSubscriptionFeeData(Context context, String studentId, OnFinishedListener<GetSubscriptionFeeBusiness> onFinishedListener) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        String link = "https://backend.example/api/fee/accounts/" + studentId;
        String url = HttpUrl.parse(link)
                .newBuilder()
                .build()
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendGetRequest(context, header, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    GetSubscriptionFeeBusiness baseResponse = new GetSubscriptionFeeBusiness();
                    baseResponse.setStatusCode(1);
                    onFinishedListener.onFinishedListener(baseResponse);
                } else {
                    Gson gson = new Gson();
                    Type gsonType = new TypeToken<GetSubscriptionFeeBusiness>() {
                    }.getType();
                    onFinishedListener.onFinishedListener(gson.fromJson(result, gsonType));
                }
            }
        });
    }


    /** A non-2xx reply as the JSON of its BaseResponse (its HTTP status when the body is empty or not JSON). */
    private static String errorJson(Response response) {
        // Called only after isSuccessful returned false, which retrofit2.Response.error requires;
        // it throws IllegalArgumentException for a successful raw response. The error body is
        // passed on unread, for BaseResponse.error to interpret.
        return new Gson().toJson(BaseResponse.error(retrofit2.Response.error(response.body(), response)));
    }

    /**
     * Copies a request body into an in-memory okio Buffer and decodes it as UTF-8. A write failure
     * returns the fixed text instead of throwing.
     */
    private static String bodyToString(RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "can't read body";
        }
    }

    /**
     * Posts one thumbprint gate attendance for the student and keeps it in the local database when
     * no response comes back. showProgress is passed through to apiAsyncProgress.
     */
    public static void saveGateAttendance(Context context, com.cyvaren.app.security.Student student, String attendanceStatus, boolean showProgress, long timeStamp) {
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        Headers header = new Headers.Builder().add(AUTHORIZATION, "Bearer " + sp.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so finger_print
        // carries those line breaks, which FormBody percent-encodes.
        String fingerPrint = Base64.encodeToString(student.fingerprint, Base64.DEFAULT);
        // finger is always sent as right. unix_date_time is timeStamp cut from milliseconds to
        // whole seconds, so 12345678 becomes 12345, while the saved Attendance keeps the
        // milliseconds.
        RequestBody body = new FormBody.Builder().add("status", attendanceStatus)
                .add("student_id", "" + student.id)
                .add("finger", "right")
                .add("unix_date_time", String.valueOf(timeStamp / 1000))
                .add("finger_print", fingerPrint)
                .build();
        String link = HttpUrl.parse("https://backend.example/api/gate/attendance/thumb").newBuilder()
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return new ServerApi().sendPostRequest(context, link, header, body);
            }

            // The "error" check runs first, so Gson only ever sees real reply text. Only isOk of
            // the reply is read; on success the status is just logged.
            @Override
            public void onPostExecute(String result) {
                // No response, or a reply that is not ok, keeps the attendance for a later sync.
                if (result.equals("error") || !new Gson().fromJson(result, BaseResponse.class).isOk()) {
                    saveAttendanceOnFail();
                } else {
                    Log.i("ATTENDANCE", "ATTENDANCE MARKED :" + attendanceStatus);
                }
            }

            // Keeps the attendance locally so it can be sent later
            private void saveAttendanceOnFail() {
                // The entity is built from the student, status and timeStamp captured when
                // saveGateAttendance was called.
                Attendance attendance = new Attendance();
                attendance.student = student;
                attendance.status = attendanceStatus;
                attendance.timeStamp = timeStamp;
                // The database work runs on a new plain thread that is started and never joined.
                // onPostExecute returns before the row is written, and nothing reports whether the
                // save succeeded.
                new Thread(() -> {
                    final StudentDatabase database = StudentDatabase.getDatabase(context);
                    AttendanceDao attendanceDao = database.getAttendanceDao();
                    attendanceDao.getAttendances();
                    attendanceDao.saveAttendance(attendance);
                }).start();
            }
        });
    }
}
