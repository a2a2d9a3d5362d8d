/*
 * Declares the server endpoints the app calls, as a Retrofit service interface: Retrofit builds an
 * implementation at runtime, and each method turns its arguments into one HTTP request against the
 * base URL set on the Retrofit instance. Every method takes a header map as its first argument,
 * and each entry is sent as a request header. Most methods return a Call, which sends nothing
 * until execute or enqueue is invoked. Most replies are parsed into a BaseResponse wrapper whose
 * payload is the generic argument, and a few are parsed into a bare type. Several server paths are
 * reached by more than one method, which differ only in their parameters or in the type the JSON
 * is read into.
 */
package com.cyvaren.app.retrofit;

import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.fee.StoreSubscription;
import com.cyvaren.app.parent.menu.items.student.profile.EditProfileParentModel;
import com.cyvaren.app.security.Student;
import com.cyvaren.app.server.GetAttendanceStatusResponse;
import com.cyvaren.app.server.GetSubjectsForRegResponse;
import com.cyvaren.app.server.RequestSubjectBasedOn;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AddReportRequestSubject;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.request.Attendance;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.GetUploadAssignmentResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileModel;
import com.cyvaren.app.teacher.menu.item.transfer.GetTransferLetterResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit throws at call time if the header map, or any key or value in it, is null, so callers
 * must pass a map, even an empty one.
 */
public interface ApiInterface {

    @GET("current/session")
    Call<BaseResponse<GetCurrentSessionResponse>> getCurrentSession(@HeaderMap Map<String, String> headerMap, @Query("username") String userName);

    /**
     * Has the same query shape as getCurrentSession but targets attendance-status and parses a
     * different payload type.
     */
    @GET("attendance-status")
    Call<BaseResponse<GetAttendanceStatusResponse>> getAttendanceStatus(@HeaderMap Map<String, String> headerMap, @Query("username") String userName);


    /**
     * POST with no body: the token travels in the query string as registration_id, and the raw
     * BaseResponse gives the caller no typed payload.
     */
    @POST("device")
    Call<BaseResponse>registerDevice(@HeaderMap Map<String, String> headerMap, @Query("registration_id") String token);


    /**
     * PUT sends the serialized profile model as the body, and the reply is read back as the
     * profile payload.
     */
    @PUT("student/profile")
    Call<BaseResponse<GetProfileResponse>> editProfile(@HeaderMap Map<String, String> headerMap, @Body EditProfileParentModel editProfileParentModel);

    /**
     * Paging values are strings, so page "2" with limit "10" yields
     * student/assignments?page=2&limit=10.
     */
    @GET("student/assignments")
    Call<BaseResponse<List<GetAssignmentsResponse>>> getAssignments(@HeaderMap Map<String, String> headerMap, @Query("page") String page, @Query("limit") String limit);

    @GET("assignment/history")
    Call<BaseResponse<List<GetAssignmentHistoryResponse>>> getAssignmentHistory(@HeaderMap Map<String, String> headerMap);
    /**
     * Form-encoded, so user_name and password go in the request body as key=value pairs, not in
     * the URL.
     */
    @FormUrlEncoded
    @POST("register/credentials")
    Call<BaseResponse> checkLogin(@HeaderMap Map<String, String> headerMap, @Field("user_name") String userName, @Field("password") String password);
    @GET("school/data")
    Call<BaseResponse<GetSchoolDataResponse>> getSchoolData(@HeaderMap Map<String, String> headerMap);

    @GET("fee")
    Call<BaseResponse<List<GetSchoolFeeResponse>>> getSchoolFee(@HeaderMap Map<String, String> headerMap);

    /**
     * The int id is written into the path unencoded, so 42 targets fee/42; Addfee is serialized as
     * the body, and the payload is a single StudentFee.
     */
    @POST("fee/{id}")
    Call<BaseResponse<GetSchoolFeeResponse.StudentFee>>  addfee(@HeaderMap Map<String, String> headerMap,
                                                                @Body Addfee  addfee,
                                                                @Path(value = "id", encoded = true) int id);

    @POST("store/subscriptions")
    Call<BaseResponse> storeSubscription(@HeaderMap Map<String, String> headerMap, @Body StoreSubscription storeSubscription);

    /**
     * Each of the three filters is dropped from the query string when passed as null.
     */
    @GET("get/paid/subscriptions")
    Call<BaseResponse> getPaidSubscription(@HeaderMap Map<String, String> headerMap, @Query("session_id") String session, @Query("term_id") String termId, @Query("payment_type") String paymentType);

    /**
     * Same GET store/transaction as addRegisterationTransaction plus student_fee_id; that value is
     * an Integer, so passing null leaves it out and gives the registration variant's request
     * shape.
     */
    @GET("store/transaction")
    Call<BaseResponse> addTransaction(@HeaderMap Map<String, String> headerMap, @Query("reference_id") String reference, @Query("user_name") String userName, @Query("public_key") String publicKey, @Query("type") String type, @Query("student_fee_id") Integer reportId, @Query("amount") String amount, @Query("gateway") String gateway);

    /**
     * Registration payments never send student_fee_id; the other six values are query parameters
     * in declaration order.
     */
    @GET("store/transaction")
    Call<BaseResponse> addRegisterationTransaction(@HeaderMap Map<String, String> headerMap, @Query("reference_id") String reference, @Query("user_name") String userName, @Query("public_key") String publicKey, @Query("type") String type, @Query("amount") String amount, @Query("gateway") String gateway);

    @GET("school/fees")
    Call<BaseResponse<List<GetAllFeeResponse>>> getAllFees(@HeaderMap Map<String, String> headerMap);


    /**
     * Form-encoded with the same three field names as login, but the payload is school-related
     * data.
     */
    @FormUrlEncoded
    @POST("register/school/data")
    Call<BaseResponse<SchoolRelatedResponse>> schoolRelatedData(@HeaderMap Map<String, String> headerMap, @Field("user_name") String userName, @Field("password") String password, @Field("user_type") String user_type);

    /**
     * Parsed straight into GetRegistrationFee without the BaseResponse wrapper, so the top-level
     * JSON must match that type.
     */
    @GET("registration/fee")
    Call<GetRegistrationFee> getRegistrationFee(@HeaderMap Map<String, String> headerMap, @Query("username") String username, @Query("type") String type);

    /**
     * Same endpoint as getRegistrationFee with an extra session_id; a null session_id produces
     * exactly that method's request.
     */
    @GET("registration/fee")
    Call<GetRegistrationFee> getRegistrationFeeDetails(@HeaderMap Map<String, String> headerMap, @Query("username") String username, @Query("type") String type, @Query("session_id") String session_id);

    @GET("register/data")
    Call<BaseResponse<RegisterData>> registrationData(@HeaderMap Map<String, String> headerMap);

    /**
     * Both registration methods POST to register and differ only in the serialized body model, so
     * the path alone does not tell them apart.
     */
    @POST("register")
    Call<BaseResponse> registration(@HeaderMap Map<String, String> headerMap, @Body RegistrationStudentModel registrationStudentModel);

    @POST("register")
    Call<BaseResponse> registrationStaff(@HeaderMap Map<String, String> headerMap, @Body RegistrationStaffModel registrationStaffModel);


    @GET("school-events")
    Call<BaseResponse<List<GetSchoolEventResponse>>> getSchoolEvent(@HeaderMap Map<String, String> headerMap);

    /**
     * The list payload is filtered only by session_id.
     */
    @GET("teacher/data")
    Call<BaseResponse<List<GetTeacherBasicData>>> getBasicTeacherdata(@HeaderMap Map<String, String> headerMap, @Query("session_id") String session_id);

    @POST("assignment")
    Call<BaseResponse> addAssignment(@HeaderMap Map<String, String> headerMap, @Body AssigmentRequest addAssigmentRequest);

    /**
     * This getAttendances overload hits attendance with a date range, session, term, type and
     * limit, while the longer overload hits attendance/history with another element type; Java
     * chooses between them by argument count.
     */
    @GET("attendance")
    Call<BaseResponse<List<GetAttendanceResponse>>> getAttendances(@HeaderMap Map<String, String> headerMap, @Query("start_date") String date, @Query("end_date") String end_date, @Query("session_id") String sessionId, @Query("term_id") String termId, @Query("type") String type, @Query("limit") String limit);

    /**
     * Same path as the long getAttendances overload, but only type and limit are sent.
     */
    @GET("attendance/history")
    Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendanceslisthistory(@HeaderMap Map<String, String> headerMap, @Query("type") String type, @Query("limit") String limit);


    /**
     * Same attendance path as the date-range getAttendances, without dates, session or term.
     */
    @GET("attendance")
    Call<BaseResponse<List<GetAttendanceResponse>>> getAttendanceslist(@HeaderMap Map<String, String> headerMap, @Query("type") String type, @Query("limit") String limit);

    /**
     * Each filter is its own query parameter, and null ones are dropped, so passing only type and
     * limit gives attendance/history?type=…&limit=….
     */
    @GET("attendance/history")
    Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendances(@HeaderMap Map<String, String> headerMap, @Query("type") String type, @Query("search") String search, @Query("start_date") String date, @Query("end_date") String end_date, @Query("session_id") String sessionId, @Query("class_id") String classId, @Query("section_id") String sectionId, @Query("department_id") String departmentId, @Query("limit") String limit);


    /**
     * A POST whose data is sent entirely as query parameters; Retrofit URL-encodes each value, so
     * spaces in the text become %20.
     */
    @POST("suggestion")
    Call<BaseResponse> addSuggestion(@HeaderMap Map<String, String> headerMap, @Query("suggestion_title") String title, @Query("suggestion_text") String suggestion_text, @Query("suggestion_type") String suggestion_type);

    @GET("suggestion")
    Call<BaseResponse<List<GetSuggestionsResponse>>> getSuggestions(@HeaderMap Map<String, String> headerMap);

    @GET("student/reports")
    Call<BaseResponse<GetStudentReportResponse>> getReport(@HeaderMap Map<String, String> headerMap);

    @GET("student/reports/new")
    Call<BaseResponse<GetStudentReportNewResponse>> getReportNew(@HeaderMap Map<String, String> headerMap);

    /**
     * Read as a bare GetSessionList rather than a wrapped payload.
     */
    @GET("session/data")
    Call<GetSessionList> getSessionList(@HeaderMap Map<String, String> headerMap);

    /**
     * The Java parameter body maps to the message query value and id maps to attachment; no
     * request body is sent.
     */
    @POST("staff/send/message")
    Call<BaseResponse> sendDailyMessagesById(@HeaderMap Map<String, String> headerMap, @Query("message") String body,@Query("receiver") String receiver, @Query("attachment") String id);

    /**
     * Returns an RxJava Observable instead of a Call, which Retrofit can build only when an RxJava
     * call adapter factory is registered; unlike getDailyMessagesById, it sends no paging values.
     */
    @GET("get/messages/daily/{id}")
    Observable<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesByIdd(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String id);

    /**
     * The id is inserted into the path without encoding, so a value containing a slash adds path
     * segments.
     */
    @GET("get/messages/daily/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesById(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String id, @Query("page") String page, @Query("limit") String limit);

    /**
     * receiver_id fills the path, and the Java parameter id becomes the attachment query value.
     */
    @POST("send/messages/medical/{id}")
    Call<BaseResponse> sendMedicalMessagesById(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String receiver_id, @Query("message") String message, @Query("attachment") String id);

    /**
     * All five values, the fingerprint template included, are query parameters of a POST with no
     * body.
     */
    @POST("gate/attendance/thumb")
    Call<BaseResponse> saveGateAttendance(@HeaderMap Map<String, String> headerMap, @Query("status") String status, @Query("student_id") String studentId, @Query("finger") String fingerId, @Query("unix_date_time") String unix_date_time, @Query("finger_print") String template);

    /**
     * Carries only the headers, with no query or body.
     */
    @DELETE("logout")
    Call<BaseResponse> logout(@HeaderMap Map<String, String> headerMap);
    /**
     * Form-encoded, like checkLogin, with an extra user_type field, and the payload is a
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("login")
    Call<BaseResponse<LoginResponse>> login(@HeaderMap Map<String, String> headerMap, @Field("user_name") String userName, @Field("password") String password, @Field("user_type") String type);

    /**
     * The dates are sent as strings in whatever format the caller builds.
     */
    @POST("absent-note")
    Call<BaseResponse> addAbsentNote(@HeaderMap Map<String, String> headerMap, @Query("leave_reason") String leave_reason,
                                     @Query("date_absent") String date_absent, @Query("date_resumption") String date_resumption);

    /**
     * A GET that targets a delete path; the id is inserted into it unencoded.
     */
    @GET("delete/chat/{id}")
    Call<BaseResponse> deleteMessage(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String id);

    /**
     * The two ids fill the path in order, giving delete/chat/{sender_id}/{receiver_id}.
     */
    @GET("delete/chat/{sender_id}/{receiver_id}")
    Call<BaseResponse> deleteChat(@HeaderMap Map<String, String> headerMap, @Path(value = "sender_id", encoded = true) String sender_id,
                                  @Path(value = "receiver_id", encoded = true) String receiver_id);
    @GET("gallery/image_gallery")
    Call<BaseResponse<List<GetImageGalleriesResponse>>> getImageGalleries(@HeaderMap Map<String, String> headerMap);

    @GET("gallery/video_gallery")
    Call<BaseResponse<List<GetVideoGalleriesResponse>>> getVideoGalleries(@HeaderMap Map<String, String> headerMap);

    /**
     * The int gallery id is written as its decimal text, so 7 gives gallery/files/7.
     */
    @GET("gallery/files/{id}")
    Call<BaseResponse<List<GetGalleryFilesResponse>>> getGalleryFiles(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) int id, @Query("page") String page, @Query("limit") String limit);

    @GET("transfer/letter")
    Call<BaseResponse<GetTransferLetterResponse>> getTransferLetter(@HeaderMap Map<String, String> headerMap);

    @GET("documents")
    Call<BaseResponse<List<GetDocumentsResponse>>> getDocuments(@HeaderMap Map<String, String> headerMap);

    /**
     * Same all/staff endpoint as getAllTeachers, but the same JSON is parsed into message-room
     * entries.
     */
    @GET("all/staff")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getAllStaff(@HeaderMap Map<String, String> headerMap);

    @GET("all/staff")
    Call<BaseResponse<List<GetTeacherBasicData>>> getAllTeachers(@HeaderMap Map<String, String> headerMap);

    /**
     * type, page and limit are all strings, and any that is null is dropped from the query.
     */
    @GET("users/data")
    Call<BaseResponse<List<Student>>> getAllUsers(@HeaderMap Map<String, String> headerMap, @Query("type") String type, @Query("page") String page, @Query("limit") String limit);

    /**
     * The int group id becomes the last path segment.
     */
    @GET("get/members/group/{id}")
    Call<BaseResponse<GetGroupMemberResponse>> getGroupMembers(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) int groupId);

    /**
     * The reply is parsed as a raw BaseResponse, not read as a streamed body.
     */
    @GET("download/user/profile/{user_name}")
    Call<BaseResponse> downloadInvoice(@HeaderMap Map<String, String> headerMap, @Path(value = "user_name", encoded = true) String userName);

    /**
     * Same payload type as getDateReportOld but a different path.
     */
    @GET("student/subject_report_data/data")
    Call<BaseResponse<GetReportDataResponseLatest>> getDateReport(@HeaderMap Map<String, String> headerMap);

    @GET("student/subject_report/data")
    Call<BaseResponse<GetReportDataResponseLatest>> getDateReportOld(@HeaderMap Map<String, String> headerMap);

    /**
     * class_id is sent twice, once in the path from id and once as a query value from classId, and
     * the two are set independently.
     */
    @GET("all/staff/{class_id}")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRoomsTeacherApi(@HeaderMap Map<String, String> headerMap, @Path(value = "class_id", encoded = true) String id, @Query("type") String type, @Query("class_id") String classId, @Query("department_id") String departId, @Query("section_id") String section);

    @GET("messages/students/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRooms(@HeaderMap Map<String, String> headerMap, @Query("type") String type);
    /**
     * Same path as getMessagesRooms with three extra filters, each dropped when null.
     */
    @GET("messages/students/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getNormalStaffMessagesRoomsApi(@HeaderMap Map<String, String> headerMap, @Query("type") String type, @Query("class_id") String classId, @Query("department_id") String departId, @Query("section_id") String section);

    @GET("messages/daily/contacts/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getDailyCommunication(@HeaderMap Map<String, String> headerMap);

    @GET("messages/medical/contacts/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMedicalMessages(@HeaderMap Map<String, String> headerMap);

    /**
     * The path id is filled from the userName argument.
     */
    @GET("get/messages/medical/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getMedicalMessagesById(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String userName, @Query("page") String page, @Query("limit") String limit);


    @GET("timetable/exam")
    Call<BaseResponse<List<GetExamTimetableResponse>>> getExamTimetable(@HeaderMap Map<String, String> headerMap);


    @GET("timetable/class")
    Call<BaseResponse<List<GetClassTimetableResponse>>> getClassTimetable(@HeaderMap Map<String, String> headerMap);


    @GET("timetable/assessment")
    Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> getContinuesAssessmentTimetable(@HeaderMap Map<String, String> headerMap);


    @GET("student/profile")
    Call<BaseResponse<GetProfileResponse>> getProfil(@HeaderMap Map<String, String> headerMap);

    @GET("student/profile/data")
    Call<BaseResponse<GetEditProfilepageResponse>> showdatainEditProfile(@HeaderMap Map<String, String> headerMap);

    @GET("absent/notes")
    Call<BaseResponse<List<GetAbsentNoteResponse>>> getAbsentNoteByClassdepartment(@HeaderMap Map<String, String> headerMap,
                                                                                   @Query("class_id") String class_id, @Query("section_id") String section_id,
                                                                                   @Query("department_id") String department_id);


    /**
     * A single month_year value selects which month's events are returned.
     */
    @GET("calender-events")
    Call<BaseResponse<List<GetCalendarEventsResponse>>> getCalendarEvents(@HeaderMap Map<String, String> headerMap, @Query("month_year") String monthYear);

    @GET("bus/routes")
    Call<BaseResponse<List<GetBusRoutesResponse>>> getBusRoutes(@HeaderMap Map<String, String> headerMap);


    /**
     * user_id is a primitive int, so it is always sent, even as 0, while null strings among the
     * others are dropped.
     */
    @POST("user/gate/attendance")
    Call<BaseResponse> markUserAttendance(@HeaderMap Map<String, String> headerMap, @Query("finger") String finger, @Query("finger_print") String fingerPrint, @Query("status") String status, @Query("message") String message, @Query("user_type") String user_type, @Query("user_id") int user_id);

    @GET("messages/notifications")
    Call<BaseResponse<List<NotificationResponse>>> getNotification(@HeaderMap Map<String, String> headerMap);

    @GET("fee/school_fee_list")
    Call<BaseResponse<NewGetSchoolFeeResponse>> getNewSchoolFee(@HeaderMap Map<String, String> headerMap, @Query("session_id") String sessionId);

    @POST
    Call<BaseResponse> createGroup(@HeaderMap Map<String, String> headerMap, @Url String endUrl, @Body GroupRequest groupRequest);

    @GET("messages/group")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getGroups(@HeaderMap Map<String, String> headerMap);

    @HTTP(path = "messages/group/{group_id}", method = "DELETE", hasBody = true)
    Call<BaseResponse> deleteGroup(@HeaderMap Map<String, String> headerMap, @Body GroupRequest groupRequest, @Path(value = "group_id", encoded = true) String groupId);

    @GET("get/messages/group/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getGroupMessage(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String receiver_id);

    /**
     * The group id is the path segment; message and attachment go as query parameters.
     */
    @POST("send/messages/group/{id}")
    Call<BaseResponse> sendGroupMessage(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) String receiver_id, @Query("message") String message, @Query("attachment") String attachment);

    /**
     * The int receiver id is written as decimal text, so 15 targets send/messages/daily/15.
     */
    @POST("send/messages/daily/{id}")
    Call<BaseResponse> sendNormalDailyMessagesById(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) int receiver_id, @Query("message") String message, @Query("attachment") String id);

    /**
     * Parsed directly into FeeSymbol; the post/currency method shares this exact query shape.
     */
    @GET("pre/currency")
    Call<FeeSymbol> getFeeSymbolPre(@HeaderMap Map<String, String> headerMap, @Query("user_name") String userName);


    @GET("post/currency")
    Call<FeeSymbol> getFeeSymbolPost(@HeaderMap Map<String, String> headerMap, @Query("user_name") String userName);

    @GET("school/profile")
    Call<BaseResponse<GetSchoolProfileResponse>> getSchoolProfile(@HeaderMap Map<String, String> headerMap);


    @GET("report/midterm")
    Call<BaseResponse<GetStudentReportResultResponse>> getResultForAllCa(@HeaderMap Map<String, String> headerMap, @Query("session") String session, @Query("term") String term);

    /**
     * Overloaded with the version that adds student; all parameters are Strings, so Java chooses
     * between them by argument count alone.
     */
    @GET("report/term")
    Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(@HeaderMap Map<String, String> headerMap, @Query("session") String session, @Query("term") String term);

    @GET("report/term")
    Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(@HeaderMap Map<String, String> headerMap, @Query("student") String student, @Query("session") String session, @Query("term") String term);

    /**
     * Query values follow the parameter order: session, student, term.
     */
    @GET("report/midterm")
    Call<BaseResponse<GetStudentReportResultResponse>> getMidTermReport(@HeaderMap Map<String, String> headerMap, @Query("session") String session,@Query("student") String student, @Query("term") String term);
    @GET("report/ca")
    Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(@HeaderMap Map<String, String> headerMap, @Query("session") String session, @Query("term") String term, @Query("ca") String ca);

    /**
     * Adds student before the other values; otherwise the same as the four-argument getCaResult.
     */
    @GET("report/ca")
    Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(@HeaderMap Map<String, String> headerMap, @Query("student") String student, @Query("session") String session, @Query("term") String term, @Query("ca") String ca);

    @GET("report/results/data")
    Call<BaseResponse<List<GetSubjectDataResponse>>> getSubjectsByStudent(@HeaderMap Map<String, String> headerMap, @Query("student_id") String student_id, @Query("session_id") String session_id, @Query("term_id") String term_id);

    @GET("report/session")
    Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(@HeaderMap Map<String, String> headerMap, @Query("session") String session);

    /**
     * Adds the student filter to the session-only overload.
     */
    @GET("report/session")
    Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(@HeaderMap Map<String, String> headerMap, @Query("session") String session, @Query("student") String student);

    /**
     * The payload is the Student matched by the submitted fingerprint data.
     */
    @POST("check/finger/print")
    Call<BaseResponse<Student>> sendAttendanceFingerPrint(@HeaderMap Map<String, String> headerMap, @Query("finger") String finger, @Query("finger_print") String fingerPrint);

    @PUT("teacher/profile")
    Call<BaseResponse<UpdatedTeacherProfileresponse>> updateProfile(@HeaderMap Map<String, String> headerMap, @Body StaffEditProfileModel staffEditProfileModel);

    /**
     * termId is a primitive int, so it is always sent, and 0 appears as term_id=0 rather than
     * being omitted.
     */
    @GET("eys/report")
    Call<GetEyeReportresponse> getEyeReport(@HeaderMap Map<String, String> headerMap, @Query("session_id") String session, @Query("term_id") int termId);

    /**
     * Retrofit throws IllegalArgumentException if this Integer path value is null, whereas a null
     * Integer query value is simply omitted.
     */
    @GET("states/{id}")
    Call<BaseResponse<List<StateData>>> getState(@HeaderMap Map<String, String> headerMap, @Path(value = "id", encoded = true) Integer id);

    @GET("students")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudents(@HeaderMap Map<String, String > headerMap);

    /**
     * class_id comes from the parameter named type; the section and department Integers are
     * dropped when null, so the server then gets only the class filter.
     */
    @GET("students")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentsByclassdepartmentsection(@HeaderMap Map<String, String > headerMap,
                                                                                      @Query("class_id") String type,
                                                                                      @Query("section_id") Integer section_id,
                                                                                      @Query("department_id") Integer department_id);

    @POST("report/entry")
    Call<BaseResponse> addReport(@HeaderMap Map<String, String> headerMap, @Body AddReportRequest addReportRequest);

    /**
     * A separate path and body type from addReport.
     */
    @POST("advance/report/entry")
    Call<BaseResponse> reportEntrySubject(@HeaderMap Map<String, String> headerMap, @Body AddReportRequestSubject addReportRequestSubject);

    @GET("attendance/student")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendances(@HeaderMap Map<String, String > headerMap, @Query("date") String date);

    @GET("teacher/profile/data")
    Call<BaseResponse<GetTeacherProfileResponse>> getProfile(@HeaderMap Map<String, String > headerMap);


    /**
     * Same attendance/student path as getStudentAttendances, with class, section, department and
     * type filters added.
     */
    @GET("attendance/student")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendancesByclassdepartment(@HeaderMap Map<String, String > headerMap,
                                                                                         @Query("date") String date,
                                                                                         @Query("class_id") String class_id,
                                                                                         @Query("section_id") String section_id,
                                                                                         @Query("department_id") String department_id,
                                                                                         @Query("type") String type);


    @GET("analytics")
    Call<BaseResponse<GetAnalyticDataResponse>> getAnalyticsData(@HeaderMap Map<String, String > headerMap,
                                                                 @Query("date") String date,
                                                                 @Query("session_id") String sessionId,
                                                                 @Query("term_id") String termId);
    /**
     * The Attendance object is serialized as the JSON body.
     */
    @POST("attendance/staff")
    Call<BaseResponse> addStaffAttendance(@HeaderMap Map<String, String > headerMap, @Body Attendance attendance);


    @POST("attendance/student")
    Call<BaseResponse> addStudentAttendance(@HeaderMap Map<String, String > headerMap, @Body StudentAttendanceRequest attendance);


    /**
     * Read as a bare TwoWayCommunicationResponse without the BaseResponse wrapper.
     */
    @GET("two/way/communication")
    Call<TwoWayCommunicationResponse> twoWayCommunication(@HeaderMap Map<String, String > headerMap);


    /**
     * Same path as getStudentByClassSectionDepartment, but the query names are class, section and
     * department rather than the _id forms.
     */
    @GET("student/report/data")
    Call<BaseResponse<GetClassDataResponse>> getStudentsByClassForPrincipal(@HeaderMap Map<String, String > headerMap,
                                                                            @Query("class") String type,
                                                                            @Query("section") String section,
                                                                            @Query("department") String department,
                                                                            @Query("session_id") String sessionId);

    @GET("student/report/data")
    Call<BaseResponse<GetClassDataResponse>>  getStudentByClassSectionDepartment(@HeaderMap Map<String, String > headerMap,
                                                                                 @Query("class_id") String classid,
                                                                                 @Query("section_id") String section_id,
                                                                                 @Query("department_id") String department_id,
                                                                                 @Query("session_id") String sessionid);

    @GET("session_term_status")
    Call<BaseResponse<SessionTermstatus>>  getCurrentsessiontermStatus(@HeaderMap Map<String, String > headerMap);

    /**
     * Takes headers only and returns the current term and session payload.
     */
    @GET("current-session-term")
    Call<BaseResponse<CurrentTermSessionResponse>>  getCurrentsessionterm(@HeaderMap Map<String, String > headerMap);


    /**
     * The element type is the nested Student class of GetReportDataResponseLatest.
     */
    @GET("subject/students")
    Call<BaseResponse<List<GetReportDataResponseLatest.Student>>>  getStudentsBySubject(@HeaderMap Map<String, String > headerMap,
                                                                                          @Query("subject_id") String subject,
                                                                                          @Query("session_id") String sessionid,
                                                                                          @Query("term_id") String term_id,
                                                                                          @Query("section_id") String section_id
                                                                                          );
    @Multipart
    @POST("upload/files")
    Call<GetUploadAssignmentResponse> uploadAssignment(@HeaderMap Map<String, String> headerMap, @Part MultipartBody.Part file);

    /**
     * A POST whose JSON body carries the filters, returning a list of subjects.
     */
    @POST("register/subjects")
    Call<BaseResponse<List<GetSubjectsForRegResponse>>>  getSubjectBasedOn(@HeaderMap Map<String, String > headerMap,@Body RequestSubjectBasedOn requestSubjectBasedOn);


    /**
     * The fixed type=daily in the annotation is kept and the filters are appended after it, for
     * example ?type=daily&class_id=3 when the other two are null.
     */
    @GET("messages/students/users?type=daily")
    Call<BaseResponse<List<GetStudentsForChatResponse>>> getStudentForChatTeacherapi(@HeaderMap Map<String, String> headerMap, @Query("class_id") String classId, @Query("section_id") String section, @Query("department_id") String depart);
    /**
     * The AddCommentToRequest type is sent as this POST's body and is also read back as
     * getCommentAndRatings' payload.
     */
    @POST("report/ratings")
    Call<BaseResponse> submitCommentAndRatings(@HeaderMap Map<String, String > headerMap,@Body AddCommentToRequest addCommentRequest);


    /**
     * Session, term and student select which stored comment and ratings are returned.
     */
    @GET("report/ratings/data")
    Call<BaseResponse<AddCommentToRequest>> getCommentAndRatings(@HeaderMap Map<String, String > headerMap,
                                                                 @Query("session_id") String session,
                                                                 @Query("term_id") String termId,
                                                                 @Query("student_id") String studentId);

}
