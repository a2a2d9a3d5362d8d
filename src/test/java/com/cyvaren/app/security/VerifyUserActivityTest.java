/*
 * These Robolectric tests drive the fingerprint kiosk end to end against StubServer. Each test
 * signs in or opens the kiosk, picks a user type and an attendance type on its spinners, places a
 * labelled finger on the reader and clicks capture. It then waits for the server's recorded state
 * or the local Room tables to change. setUp takes a fresh server and empties the database before
 * every test, so no enrolled person or queued attendance carries over. enrol walks an unknown
 * finger through the picker screen, and db runs every Room query off the main thread. attendances
 * and resent read the bodies posted to the two attendance endpoints, and queued reads the local
 * retry queue.
 */
package com.cyvaren.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.suprema.BioMiniFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Each test runs under Robolectric, so activities, toasts, spinners and the main looper are
 * simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyUserActivityTest {

    // Positions of the kiosk's spinners, as VerifyUserActivity lists them.
    private static final int STAFF = 1, STUDENT = 2;
    /**
     * Position 0 on each spinner is the default and counts as not chosen, which is why a capture
     * made without setting both spinners is refused in captureBeforeBothTypesAreChosenIsRefused.
     */
    private static final int CLOCK_IN = 1, CLOCK_OUT = 2, EARLY_CLOCK_OUT = 3;
    /**
     * ERRAND is a position on the message spinner, not the status spinner;
     * clocksInOutAndOutEarlyByAMatchingFinger expects it to be posted as the message "Errand".
     */
    private static final int ERRAND = 3;

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test gives empty posted-attendance arrays, so index-based reads such as
        // attendances().get(0) see only this test's posts.
        server = AppRun.server();
        // The tables are cleared through db because Room refuses main-thread queries.
        db(() -> {
            StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    @Test
    public void clocksInOutAndOutEarlyByAMatchingFinger() throws Exception {
        // The enrolment stores the "grace" template locally, so every later kiosk in the loop
        // matches it without the picker; it also posts one clock-in.
        enrol(kiosk(), STAFF, "grace", "grace", "Grace Eze");
        int[] statuses = {CLOCK_IN, CLOCK_OUT, EARLY_CLOCK_OUT};
        String[] sent = {"clock-in", "clock-out", "early-clock-out"};
        for (int i = 0; i < statuses.length; i++) {
            // A fresh kiosk each round starts with unselected spinners, so one round's status
            // cannot leak into the next.
            VerifyUserActivity kiosk = newKiosk();
            choose(kiosk, STAFF, statuses[i]);
            // Only the early clock-out status shows the message spinner, and a reason must be
            // picked before the capture.
            if (statuses[i] == EARLY_CLOCK_OUT) {
                assertEquals(View.VISIBLE, kiosk.findViewById(R.id.messageSpinner).getVisibility());
                select(kiosk, R.id.messageSpinner, ERRAND);
            }
            // before counts the posts made so far, including enrol's, so the first round waits for
            // size 2 and reads index 1.
            int before = attendances().size();
            capture(kiosk, "grace");
            AppRun.waitUntil(() -> attendances().size() == before + 1);
            JsonObject posted = attendances().get(before).getAsJsonObject();
            assertEquals(602, posted.get("user_id").getAsInt());
            assertEquals("staff", posted.get("user_type").getAsString());
            assertEquals(sent[i], posted.get("status").getAsString());
            // Statuses other than early clock-out post an empty message rather than leaving the
            // field out.
            assertEquals(statuses[i] == EARLY_CLOCK_OUT ? "Errand" : "", posted.get("message").getAsString());
            // The match panel fills in only after the post, so the test waits for the name before
            // it checks the container and the picture.
            AppRun.waitUntil(() -> "Grace Eze".contentEquals(((TextView) kiosk.findViewById(R.id.studentName)).getText()));
            assertEquals(View.VISIBLE, kiosk.findViewById(R.id.matchFoundContainer).getVisibility());
            assertTrue(((ImageView) kiosk.findViewById(R.id.studentPic)).getDrawable() != null);
        }
    }

    @Test
    public void anUnknownFingerIsGivenToThePickedPersonAndMatchesNextTime() throws Exception {
        // Here the kiosk from sign-in is kept and reused after enrolment, unlike the other tests,
        // which open a new one.
        VerifyUserActivity kiosk = kiosk();
        enrol(kiosk, STUDENT, "kemi", "kem", "Kemi Adeyemi");
        // In a fresh server the enrolment's clock-in is the first post, at index 0.
        JsonObject first = attendances().get(0).getAsJsonObject();
        assertEquals(501, first.get("user_id").getAsInt());
        assertEquals("clock-in", first.get("status").getAsString());
        Student kept = db(() -> StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).getStudentDao().getStudent(501));
        assertEquals("Kemi Adeyemi", kept.name);
        // The stored template and the posted finger_print are compared as Base64 DEFAULT text, so
        // the server received exactly the bytes kept in Room.
        assertEquals(first.get("finger_print").getAsString(), Base64.encodeToString(kept.fingerprint, Base64.DEFAULT));

        // The kiosk is ready for the next person: the same finger now matches.
        BioMiniFactory.placeFinger("kemi");
        // No capture click is made: placing the finger alone is enough to produce a second post,
        // because the kiosk is still reading.
        AppRun.waitUntil(() -> attendances().size() == 2);
        JsonObject second = attendances().get(1).getAsJsonObject();
        assertEquals(501, second.get("user_id").getAsInt());
        assertEquals(first.get("finger_print"), second.get("finger_print"));
        // A match reuses the stored person, so the student table still holds a single row after
        // the second post.
        assertEquals(1, db(() -> StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).getStudentDao().getAllStudents()).size());
        // the people the picker was sent are not written to the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Chidi Okafor")));
    }

    @Test
    public void anAttendanceTakenOfflineIsKeptAndSentAtTheNextStart() throws Exception {
        enrol(kiosk(), STUDENT, "kemi-thumb", "kemi", "Kemi Adeyemi"); // a template whose Base64 holds a '+'
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // Pointing the app at an address with no server makes the post fail, so the attendance
        // goes to the local queue instead of the server.
        prefs.setServerAddress("http://127.0.0.1:1/");
        VerifyUserActivity kiosk = newKiosk();
        choose(kiosk, STUDENT, CLOCK_OUT);
        capture(kiosk, "kemi-thumb");
        AppRun.waitUntil(() -> queued().size() == 1);
        Attendance kept = queued().get(0);
        assertEquals(501, kept.student.id);
        assertEquals("clock-out", kept.status);
        // The server still holds only the enrolment's post, so the failed one reached nothing.
        assertEquals(1, attendances().size());

        // The address is restored before the start screen runs, because the queue is resent as
        // part of reaching the kiosk.
        prefs.setServerAddress(server.address());
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A signed-in gate user skips the login form, and the start screen goes straight to the
        // kiosk.
        assertEquals(VerifyUserActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The resend goes to a different endpoint from live posts and empties the queue once the
        // server has accepted it.
        AppRun.waitUntil(() -> resent().size() == 1 && queued().isEmpty());
        JsonObject sent = resent().get(0).getAsJsonObject();
        // The resent body names the person as student_id, not user_id, as a live post does.
        assertEquals(501, sent.get("student_id").getAsInt());
        assertEquals("clock-out", sent.get("status").getAsString());
        // The stored time is in milliseconds and the resent one in whole seconds, so a timeStamp
        // of 5123 is sent as 5.
        assertEquals(kept.timeStamp / 1000, sent.get("unix_date_time").getAsLong());
        // Comparing the whole Base64 string checks that the '+' in this template arrives
        // unchanged.
        assertEquals(Base64.encodeToString(kept.student.fingerprint, Base64.DEFAULT), sent.get("finger_print").getAsString());
    }

    @Test
    public void anErrorPageIsShownAndAnAttendanceTheServerFailsIsKept() throws Exception {
        enrol(kiosk(), STUDENT, "kemi", "kemi", "Kemi Adeyemi");
        // An HTML error page makes the kiosk show the status code and reason phrase as a toast,
        // not the page body.
        server.route("POST", "user/gate/attendance", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        VerifyUserActivity kiosk = newKiosk();
        choose(kiosk, STUDENT, CLOCK_IN);
        capture(kiosk, "kemi");
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));

        // an answer the kiosk can't read sends the attendance again, and a 500 page there keeps it on the phone
        server.route("POST", "user/gate/attendance", call -> StubServer.page(200, ""));
        // The second route answers the resend endpoint with a 500, so the attendance is kept in
        // the queue.
        server.route("POST", "gate/attendance/thumb", call -> StubServer.page(500, "<html>Server error</html>"));
        // The same kiosk is reused, so the spinner choices made before the 502 still hold.
        capture(kiosk, "kemi");
        AppRun.waitUntil(() -> queued().size() == 1);
        assertEquals(501, queued().get(0).student.id);
    }

    /**
     * Two refusals are checked: first with neither spinner set, then with only the status set.
     */
    @Test
    public void captureBeforeBothTypesAreChosenIsRefused() throws Exception {
        VerifyUserActivity kiosk = kiosk();
        capture(kiosk, "kemi");
        assertEquals("Please select User Type and Attendance Type", ShadowToast.getTextOfLatestToast());
        // The toasts are reset so the second check cannot pass on the first refusal's toast.
        ShadowToast.reset();
        select(kiosk, R.id.statusSpinner, CLOCK_IN);
        // The click is made with no finger placed, because the check on the types comes first.
        kiosk.findViewById(R.id.capture).performClick();
        AppRun.settle();
        assertEquals("Please select User Type and Attendance Type", ShadowToast.getTextOfLatestToast());
        // A refused capture neither shows the no-match prompt nor leaves the capture button
        // disabled.
        assertEquals(View.GONE, kiosk.findViewById(R.id.noMatchFound).getVisibility());
        assertTrue(kiosk.findViewById(R.id.capture).isEnabled());
    }

    @Test
    public void aMatchOnAnotherUserTypePostsNothingAndSaysSo() throws Exception {
        // The finger is enrolled as a student, and then a staff clock-in is attempted with it.
        enrol(kiosk(), STUDENT, "kemi", "kemi", "Kemi Adeyemi");
        VerifyUserActivity kiosk = newKiosk();
        choose(kiosk, STAFF, CLOCK_IN);
        capture(kiosk, "kemi");
        AppRun.waitUntil(() -> "This fingerprint belongs to other user".equals(ShadowToast.getTextOfLatestToast()));
        // settle lets any pending work finish, so the count below would catch a late post.
        AppRun.settle();
        assertEquals(1, attendances().size());
        assertEquals(View.GONE, kiosk.findViewById(R.id.matchFoundContainer).getVisibility());
    }

    @Test
    public void anAttendanceTheServerRefusesStaysQueued() throws Exception {
        // Two rows are queued directly; the server accepts one and refuses the other.
        db(() -> {
            AttendanceDao dao = StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAttendanceDao();
            dao.saveAttendance(attendance(501, "clock-in"));
            dao.saveAttendance(attendance(999, "clock-in"));
            return null;
        });
        // Signing in as the gate user starts the resend of the queue.
        AppRun.signIn(server, "gate");
        AppRun.waitUntil(() -> resent().size() == 1);
        // Waiting for one accepted post is not enough, because the refused row must also be
        // processed before the queue is read.
        AppRun.settle();
        List<Attendance> left = queued();
        assertEquals(1, left.size());
        assertEquals(999, left.get(0).student.id);
        assertEquals(501, resent().get(0).getAsJsonObject().get("student_id").getAsInt());
    }

    // The kiosk as the gate user reaches it from the start, with its reader attached.
    private VerifyUserActivity kiosk() throws Exception {
        // The gate user's first screen after sign-in must be the kiosk, or this cast fails.
        Activity home = AppRun.signIn(server, "gate");
        return ready((VerifyUserActivity) home);
    }

    private VerifyUserActivity newKiosk() throws Exception {
        return ready((VerifyUserActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), VerifyUserActivity.class)));
    }

    /**
     * Captures before the reader is open would have nothing to read, so every kiosk helper waits
     * for it and lets the main looper drain.
     */
    private static VerifyUserActivity ready(VerifyUserActivity kiosk) throws Exception {
        AppRun.waitUntil(BioMiniFactory::isReaderOpen);
        AppRun.settle();
        return kiosk;
    }

    /** An unknown finger, picked as the person whose name holds the search text. */
    private void enrol(VerifyUserActivity kiosk, int userType, String finger, String search, String name) throws Exception {
        // A clock-in is chosen so that finishing the enrolment posts one clock-in that callers can
        // count.
        choose(kiosk, userType, CLOCK_IN);
        int before = attendances().size();
        capture(kiosk, finger);
        // The no-match prompt names staff or student by the chosen type.
        AppRun.waitUntil(() -> kiosk.findViewById(R.id.noMatchFound).getVisibility() == View.VISIBLE);
        assertEquals(userType == STAFF ? "No Match Found please select a staff or retry" : "No Match Found please select a student or retry",
                ((TextView) kiosk.findViewById(R.id.noMatchFound)).getText().toString());
        kiosk.findViewById(R.id.selectStudent).performClick();
        // The picker is started for a result and told which type of person to list through the
        // "type" extra.
        Intent pick = shadowOf(kiosk).getNextStartedActivityForResult().intent;
        assertEquals(userType == STAFF ? "staff" : "student", pick.getStringExtra("type"));
        SelectStudentActivity picker = (SelectStudentActivity) AppRun.open(pick);
        ListView list = picker.findViewById(R.id.studentList);
        // The server lists two people of the type; the search text must narrow the list to exactly
        // one.
        AppRun.waitUntil(() -> list.getCount() == 2);
        ((EditText) picker.findViewById(R.id.searchStudent)).setText(search);
        AppRun.waitUntil(() -> list.getCount() == 1);
        assertEquals(name, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the picker's result on its own, so it is handed to the
        // kiosk by hand.
        shadowOf(kiosk).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppRun.waitUntil(() -> attendances().size() == before + 1);
        AppRun.waitUntil(() -> name.contentEquals(((TextView) kiosk.findViewById(R.id.studentName)).getText()));
        // enrol returns only after the person is saved locally, so callers can rely on a later
        // match.
        AppRun.waitUntil(() -> db(() -> StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).getStudentDao().getAllStudents()).size() > 0);
    }

    private static void choose(VerifyUserActivity kiosk, int userType, int status) {
        select(kiosk, R.id.userTypeSpinner, userType);
        select(kiosk, R.id.statusSpinner, status);
    }

    /**
     * Idling the main looper lets the spinner's selection listener run before the next step.
     */
    private static void select(VerifyUserActivity kiosk, int spinner, int position) {
        ((Spinner) kiosk.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The finger is placed before the click, so the reader has a sample when capture starts.
     */
    private static void capture(VerifyUserActivity kiosk, String finger) {
        BioMiniFactory.placeFinger(finger);
        kiosk.findViewById(R.id.capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This builds a queue row directly; the three fingerprint bytes are arbitrary, and the time is
     * now in milliseconds.
     */
    private static Attendance attendance(int id, String status) {
        Attendance attendance = new Attendance();
        attendance.student = new Student();
        attendance.student.id = id;
        attendance.student.fingerprint = new byte[]{1, 2, 3};
        attendance.status = status;
        attendance.timeStamp = System.currentTimeMillis();
        return attendance;
    }

    /**
     * These are the bodies of live attendance posts, kept in order by the server.
     */
    private JsonArray attendances() {
        return server.state.getAsJsonArray("gate_attendances");
    }

    /**
     * These are the bodies of queued attendances sent again after the next start.
     */
    private JsonArray resent() {
        return server.state.getAsJsonArray("gate_thumb_attendances");
    }

    private static List<Attendance> queued() {
        return db(() -> StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAttendanceDao().getAttendances());
    }

    /** Room refuses the main thread, as the app never queries there. */
    private static <T> T db(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
