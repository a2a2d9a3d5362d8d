/*
 * Checks the score-entry rules of the teacher's report screens against the StubServer. It covers
 * entering one subject's scores for a section, entering one student's scores per subject, and the
 * principal's report filter. Tests type into the rows' score fields and read back the toasts, row
 * colours and dialogs. They then check server.requests to see whether an upload was sent, and the
 * report_scores and report_disabled arrays to see what was stored. The exam stores at caId 0 and
 * CA 1 at caId 1, as the exam and CA tests show.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall screen gives each list the height to lay out every row the tests reach through
 * findViewHolderForAdapterPosition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ResultRulesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /**
     * Signs the teacher in, taps a home menu item and opens the screen it starts.
     */
    private Activity openFromMenu(int menuItem) throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(menuItem);
        return AppRun.open(shadowOf(home).getNextStartedActivity());
    }

    private static View row(RecyclerView list, int position) {
        // Throws if no view holder is bound at that position, so callers wait for the rows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText score(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.editText3);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string while no alert dialog exists, so waitUntil can poll it with
        // startsWith or equals.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Scans report_scores for the term 1 record of the student, subject and assessment. Null means
     * nothing was stored for it.
     */
    private Double stored(int studentId, int subjectId, int caId) {
        for (JsonElement element : server.state.getAsJsonArray("report_scores")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("studentId").getAsInt() == studentId && record.get("subjectId").getAsInt() == subjectId
                    && record.get("termId").getAsInt() == 1 && record.get("caId").getAsInt() == caId) {
                return record.get("score").getAsDouble();
            }
        }
        return null;
    }

    /**
     * The exam entry for a subject: a score over the subject's total is not kept, a student taking
     * the subject without a score blocks the upload and is marked red, and one switched off (with
     * no exam score yet) goes up as not taking it.
     */
    @Test
    public void subjectExamNeedsAScoreFromEveryStudentTakingIt() throws Exception {
        Activity picker = openFromMenu(R.id.menu_enter_results_subject);
        AppRun.waitUntil(() -> picker.findViewById(R.id.subjectChoices) != null);
        ListView choices = picker.findViewById(R.id.subjectChoices);
        assertEquals("Mathematics (JSS 1 A General) - First Term - Exam", choices.getItemAtPosition(0));
        choices.performItemClick(null, 0, 0);
        Activity entry = AppRun.open(shadowOf(picker).getNextStartedActivity());
        RecyclerView list = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("FIRST TERM Exam Score", text(entry.getWindow().getDecorView(), R.id.textView643));
        // 75 is over the exam's 70 maximum, so a toast warns and row 0 is left without a score.
        score(list, 0).setText("75");
        assertEquals("Maximum allowed score is 70", ShadowToast.getTextOfLatestToast());
        score(list, 1).setText("55");
        entry.findViewById(R.id.upload_btn).performClick();
        // Rows 0 (rejected score) and 2 (never filled) are marked red, and no upload request goes
        // out.
        AppRun.waitUntil(() -> latestDialogMessage().startsWith("Complete score entry"));
        assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.textView64)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) row(list, 2).findViewById(R.id.textView64)).getCurrentTextColor());
        assertTrue(!server.requests.contains("POST advance/report/entry"));

        score(list, 0).setText("60");
        ((Switch) row(list, 2).findViewById(R.id.subjectSwitch)).performClick();
        assertEquals("Student not taking subject", text(row(list, 2), R.id.disable_txt));
        entry.findViewById(R.id.upload_btn).performClick();
        AppRun.waitUntil(() -> "Report Added".equals(latestDialogMessage()));
        // Stored: 60 and 55 at caId 0 for students 101 and 102. Student 103 gets no score but
        // heads report_disabled.
        assertEquals(60.0, stored(101, 7, 0), 0);
        assertEquals(55.0, stored(102, 7, 0), 0);
        assertNull(stored(103, 7, 0));
        assertEquals(103, server.state.getAsJsonArray("report_disabled").get(0).getAsJsonObject().get("studentId").getAsInt());
    }

    /**
     * A student's CA entry warns of the CA limit and does not send an out-of-range score; the exam
     * choice shows the stored exam scores and asks for the missing one before sending.
     */
    @Test
    public void studentEntryKeepsScoresInRange() throws Exception {
        Activity screen = openFromMenu(R.id.menu_enter_results);
        AppRun.waitUntil(() -> screen.findViewById(R.id.recycler) != null);
        RecyclerView students = screen.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> students.getChildCount() == 3);
        row(students, 0).performClick();
        Activity entry = AppRun.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView subjects = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> subjects.getChildCount() == 2);
        // Subject row 1 is a CA field capped at 10. After 15 is refused, saving reports incomplete
        // scores.
        score(subjects, 1).setText("15");
        assertEquals("Maximum allowed score is 10", ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.saveBtn).performClick();
        assertEquals(entry.getString(R.string.complete_scores), ShadowToast.getTextOfLatestToast());
        AppRun.settle();
        // Neither a request nor a stored score follows the refused save.
        assertTrue(!server.requests.contains("POST report/entry"));
        assertNull(stored(101, 8, 1));

        ((RadioButton) entry.findViewById(R.id.examChoice)).performClick();
        // Picking the exam reloads the rows. The wait holds until row 1 shows its stored exam
        // score of 48.5, which marks the reload as done.
        AppRun.waitUntil(() -> subjects.findViewHolderForAdapterPosition(0) != null && subjects.findViewHolderForAdapterPosition(1) != null
                && "48.5".equals(text(row(subjects, 1), R.id.editText3)));
        assertEquals("", text(row(subjects, 0), R.id.editText3));
        // 71 is over the exam cap of 70. Clearing it leaves row 0 empty for the save.
        score(subjects, 0).setText("71");
        assertEquals("Maximum allowed score is 70", ShadowToast.getTextOfLatestToast());
        score(subjects, 0).setText("");
        int sent = server.requests.size();
        entry.findViewById(R.id.saveBtn).performClick();
        assertEquals(entry.getString(R.string.complete_scores), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> subjects.findViewHolderForAdapterPosition(0) != null);
        // The refused save marks row 0 red, and the request count taken before the click does not
        // move.
        assertEquals(Color.RED, ((TextView) row(subjects, 0).findViewById(R.id.textView64)).getCurrentTextColor());
        AppRun.settle();
        assertEquals(sent, server.requests.size());
    }

    /**
     * A student switched off goes up as not taking the subject when the server sent no CA entries
     * for the students, and the upload's progress dialog closes when the answer is in.
     */
    @Test
    public void switchedOffStudentWithoutCaEntriesGoesUp() throws Exception {
        ListView choices = subjectChoices();
        assertEquals("Mathematics (JSS 1 A General) - First Term - CA 1", choices.getItemAtPosition(1));
        JsonArray cas = server.state.getAsJsonArray("report_cas");
        // report_cas is emptied only while the entry screen loads and is then put back, so the
        // screen loads with no CA entries.
        server.state.add("report_cas", new JsonArray());
        RecyclerView list = entry(choices, 1);
        server.state.add("report_cas", cas);
        // Rows 0 and 1 get CA scores within the cap, and row 2 is switched off.
        score(list, 0).setText("7");
        score(list, 1).setText("9");
        ((Switch) row(list, 2).findViewById(R.id.subjectSwitch)).performClick();
        upload(list);
        AppRun.waitUntil(() -> "Report Added".equals(latestDialogMessage()));
        // Student 101's score is stored at term 1, caId 1.
        assertEquals(7.0, stored(101, 7, 1), 0);
        assertEquals(103, server.state.getAsJsonArray("report_disabled").get(0).getAsJsonObject().get("studentId").getAsInt());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD && d.isShowing()));
    }

    /** A score typed for a student before they are switched off is not sent as an exam score. */
    @Test
    public void scoreTypedBeforeSwitchingOffIsNotSent() throws Exception {
        RecyclerView rows = entry(subjectChoices(), 0);
        // Row 2 gets 50 before its switch goes off; the upload then stores nothing for student
        // 103, while 101 keeps 60 at caId 0.
        score(rows, 2).setText("50");
        ((Switch) row(rows, 2).findViewById(R.id.subjectSwitch)).performClick();
        score(rows, 0).setText("60");
        score(rows, 1).setText("55");
        upload(rows);
        AppRun.waitUntil(() -> "Report Added".equals(latestDialogMessage()));
        assertEquals(60.0, stored(101, 7, 0), 0);
        assertNull(stored(103, 7, 0));
    }

    /**
     * Opens the subject picker and returns its list once it is in the layout.
     */
    private ListView subjectChoices() throws Exception {
        Activity picker = openFromMenu(R.id.menu_enter_results_subject);
        AppRun.waitUntil(() -> picker.findViewById(R.id.subjectChoices) != null);
        return picker.findViewById(R.id.subjectChoices);
    }

    /** Opens the entry of the subject choice at a position and waits for its three students. */
    private static RecyclerView entry(ListView choices, int position) throws Exception {
        choices.performItemClick(null, position, position);
        // The list's context is the picker activity, so that activity's shadow holds the entry
        // intent.
        Activity entry = AppRun.open(shadowOf((Activity) choices.getContext()).getNextStartedActivity());
        RecyclerView list = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> list.getChildCount() == 3);
        return list;
    }

    private static void upload(RecyclerView list) {
        // Reaches the upload button through the list's root view, since the helper gets no
        // activity.
        list.getRootView().findViewById(R.id.upload_btn).performClick();
    }

    /** The principal's report needs a class, a division and a department. */
    @Test
    public void principalMustPickClassDivisionAndDepartment() throws Exception {
        Activity screen = openFromMenu(R.id.menu_principal_results);
        AppRun.waitUntil(() -> screen.findViewById(R.id.viewStudentReport) != null);
        // Asks for the report with nothing chosen in the filter: a toast refuses it and the
        // student data is never fetched.
        screen.findViewById(R.id.viewStudentReport).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.getReport).performClick();
        assertEquals("Please select all parameters", ShadowToast.getTextOfLatestToast());
        AppRun.settle();
        assertTrue(!server.requests.contains("GET student/report/data"));
    }
}
