/*
 * Uploads locally saved attendance records to the gate attendance endpoint and removes each one
 * the server accepts. syncAttendance reads all pending records on an IO thread, only when the
 * security preference is on, and hands them to logAttendace. That method posts them one after
 * another through saveAttenDance and deletes those marked logged. A record that is not accepted
 * stays in the table for the next call.
 */
package com.cyvaren.app.security;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class AttendanceSync {

    private static final String TAG = "AttendanceSync";
    private static final String SERVER_URL = "https://attendance-host.example";
    private Context context;
    private AttendanceDao attendanceDao;
    public AttendanceSync(Context context) {
        attendanceDao = StudentDatabase.getDatabase(context.getApplicationContext()).getAttendanceDao();
        this.context = context;
    }

    public void syncAttendance() {

        SharedPreferenceManager prefsManager = new SharedPreferenceManager(this.context);
        // With the security preference off, nothing is read or sent.
        if (!prefsManager.isSecurity()) {
            return;
        }
        Log.i(TAG, "SYNC_STARTED");
        // The DAO read runs on an IO scheduler and the list is delivered on the main thread; a
        // failed read is dropped by the empty error handler.
        Observable.fromCallable(() -> {
            List<Attendance> attendances = attendanceDao.getAttendances();
            Log.i(TAG, "Pending Attendances" + attendances);
            return attendances;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((attendances) -> {
            logAttendace(attendances);
        }, (err) -> {

        });

    }

    private void logAttendace(List<Attendance> attendances) {

        if (attendances == null || attendances.isEmpty() ) {
            return;
        }

        // Each inner observable runs its upload synchronously, so uploads happen one after another
        // on the IO thread, and an exception from any upload ends the stream, leaving later
        // records unsent until the next sync.
        Observable.fromIterable(attendances).flatMap((attendance) -> {
            return Observable.fromCallable(() -> {
                return saveAttenDance(attendance);
            });
        }).map(attendance -> {
            // Deletion runs on the same IO thread right after each upload, keyed by the userId
            // read from the table.
            if (attendance.isLogged) {
                attendanceDao.deleteAttendance(attendance);
            }
            return attendance;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((a) -> {
        }, (err) -> {
            err.printStackTrace();
        });

    }

    @WorkerThread
    private Attendance saveAttenDance(Attendance attendance) {
        SharedPreferenceManager prefsManager = new SharedPreferenceManager(this.context);
        Headers headers = new Headers.Builder()
                .add("authorization", "Bearer " + prefsManager.getAccessToken())
                .add("content-type", "application/json")
                .build();

        // Requires a non-null student; the fingerprint bytes are sent as Base64 text.
        String encodedFingerPrint = Base64.encodeToString(attendance.student.fingerprint, Base64.DEFAULT);
        // The timestamp is sent in whole seconds, e.g. 1500000000999 ms becomes 1500000000.
        FormBody formBody = new FormBody.Builder()
                .add("status", attendance.status)
                .add("student_id", attendance.student.id + "")
                .add("finger", "right")
                .add("unix_date_time", String.valueOf(attendance.timeStamp/1000))
                .add("finger_print", encodedFingerPrint)
                .build();

        HttpUrl url = HttpUrl.parse(SERVER_URL + "/api/gate/attendance/thumb")
                .newBuilder()
                .build();

        String response = new ServerApi().sendPostRequest(context, url.toString(), headers, formBody);
        // A null response, the literal "error" and a reply that is not ok count as failure.
        if (response != null && !response.equals("error") && new Gson().fromJson(response, BaseResponse.class).isOk()) {
            // Only this flag tells logAttendace to delete the row; it is not stored, so a reloaded
            // record starts false.
            attendance.isLogged = true;
        }

        Log.i("GATE_ATTENDANCE", response);
        return attendance;
    }
}
