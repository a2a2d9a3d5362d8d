/*
 * Takes the teacher's and principal's report screens through normal use and recovery against the
 * StubServer. It covers entering CA scores for a subject or for one student, viewing a student's
 * totals, the principal's class filter, restoring class lists in a new process, and error statuses
 * without a body. Helpers open a screen from a home menu item, pick rows from popups, and read
 * stored scores from report_scores by student, subject, term and assessment. A refresh is
 * triggered by turning the spinner on and calling the report fragment's onRefresh. Tests wait for
 * RecyclerView child counts before reading rows.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tall screen lets every row the tests read be laid out and bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ResultsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** Signs the teacher in and opens the report screen behind a teacher-menu item. */
    private Activity openFromMenu(int menuItem) throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(menuItem);
        return AppRun.open(shadowOf(home).getNextStartedActivity());
    }

    /** From the subject picker, opens the entry of the choice whose label is given. */
    private Activity openSubjectEntry(String label) throws Exception {
        Activity picker = openFromMenu(R.id.menu_enter_results_subject);
        AppRun.waitUntil(() -> picker.findViewById(R.id.subjectChoices) != null);
        ListView choices = picker.findViewById(R.id.subjectChoices);
        // The loop keeps the index of the last choice equal to the label. performItemClick gets
        // that index as both position and id.
        int position = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).equals(label)) {
                position = i;
            }
        }
        choices.performItemClick(null, position, position);
        return AppRun.open(shadowOf(picker).getNextStartedActivity());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the score of the record matching all four keys, or null when the upload stored none.
     */
    private Double stored(int studentId, int subjectId, int termId, int caId) {
        for (JsonElement element : server.state.getAsJsonArray("report_scores")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("studentId").getAsInt() == studentId && record.get("subjectId").getAsInt() == subjectId
                    && record.get("termId").getAsInt() == termId && record.get("caId").getAsInt() == caId) {
                return record.get("score").getAsDouble();
            }
        }
        return null;
    }

    @Test
    public void teacherEntersOneSubjectsCaScoresForTheSection() throws Exception {
        Activity entry = openSubjectEntry("Mathematics (JSS 1 A General) - First Term - CA 1");
        RecyclerView list = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> list.getChildCount() == 3);
        // Rows open with their stored CA 1 scores: 8 and 6.5 for the first two students.
        assertEquals("CA 1 Score", text(entry.getWindow().getDecorView(), R.id.textView643));
        assertEquals("Chidi Okafor", text(row(list, 0), R.id.textView64));
        assertEquals("8", text(row(list, 0), R.id.editText3));
        assertEquals("6.5", text(row(list, 1), R.id.editText3));
        ((EditText) row(list, 0).findViewById(R.id.editText3)).setText("7");
        ((EditText) row(list, 2).findViewById(R.id.editText3)).setText("9.5");
        // Row 0 goes from 8 to 7 and row 2 gets 9.5. Row 1 is untouched, yet its 6.5 is uploaded
        // too.
        entry.findViewById(R.id.upload_btn).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report Added".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // All three land at term 1, caId 1 for subject 7.
        assertEquals(7.0, stored(101, 7, 1, 1), 0);
        assertEquals(6.5, stored(102, 7, 1, 1), 0);
        assertEquals(9.5, stored(103, 7, 1, 1), 0);
    }

    @Test
    public void teacherEntersAStudentsScoresFromTheClassList() throws Exception {
        Activity screen = openFromMenu(R.id.menu_enter_results);
        AppRun.waitUntil(() -> screen.findViewById(R.id.recycler) != null);
        RecyclerView students = screen.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> students.getChildCount() == 3);
        assertEquals("Chidi Okafor", text(row(students, 0), R.id.studentName));
        row(students, 0).performClick();
        Activity entry = AppRun.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Chidi Okafor", text(entry.getWindow().getDecorView(), R.id.studentTitle));
        RecyclerView subjects = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> subjects.getChildCount() == 2);
        // The first subject (id 7) shows its stored 8. The empty second subject (id 8) gets 9, and
        // after the save both are stored: 9 new and 8 kept.
        assertEquals("Mathematics", text(row(subjects, 0), R.id.textView64));
        assertEquals("8", text(row(subjects, 0), R.id.editText3));
        assertEquals("", text(row(subjects, 1), R.id.editText3));
        ((EditText) row(subjects, 1).findViewById(R.id.editText3)).setText("9");
        entry.findViewById(R.id.saveBtn).performClick();
        AppRun.waitUntil(() -> "Report Added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9.0, stored(101, 8, 1, 1), 0);
        assertEquals(8.0, stored(101, 7, 1, 1), 0);
    }

    @Test
    public void teacherViewsAStudentsResultWithItsTotals() throws Exception {
        Activity screen = openFromMenu(R.id.menu_view_results);
        AppRun.waitUntil(() -> screen.findViewById(R.id.recycler) != null);
        RecyclerView students = screen.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> students.getChildCount() == 3);
        row(students, 0).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chidi Okafor", shadowOf(dialog).getTitle().toString());
        // Each subject totals the parts it has: Mathematics 8 + 9 = 17, with CA 3 and the exam
        // shown as -, and English only its exam, 48.5.
        assertEquals("Mathematics: CA 1 8, CA 2 9, CA 3 -, Exam -, Total 17\n"
                + "English: CA 1 -, CA 2 -, CA 3 -, Exam 48.5, Total 48.5", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void principalPicksAnyClassAndSeesItsResults() throws Exception {
        Activity screen = openFromMenu(R.id.menu_principal_results);
        AppRun.waitUntil(() -> screen.findViewById(R.id.viewStudentReport) != null);
        AppRun.settle();
        screen.findViewById(R.id.viewStudentReport).performClick();
        // Each filter field opens a pick list; choosing position 1 in all three sets the class to
        // JSS 2.
        View filter = latestPopup().getContentView();
        filter.findViewById(R.id.class_container).performClick();
        pick(1);
        filter.findViewById(R.id.division_container).performClick();
        pick(1);
        filter.findViewById(R.id.department_container).performClick();
        pick(1);
        assertEquals("JSS 2", text(filter, R.id.class_name));
        filter.findViewById(R.id.getReport).performClick();
        RecyclerView students = screen.findViewById(R.id.studentListView);
        // The chosen class lists two students; Sani Musa's Physics total is 9 + 55 = 64.
        AppRun.waitUntil(() -> students.getChildCount() == 2);
        assertEquals("Sani Musa", text(row(students, 0), R.id.studentName));
        assertEquals("Kemi Balogun", text(row(students, 1), R.id.studentName));
        row(students, 0).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Physics: CA 1 9, CA 2 -, CA 3 -, Exam 55, Total 64",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The class lists come back when the system restores them in a new process. */
    @Test
    public void classListsComeBackInANewProcess() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        // Both menus open TeacherReportActivity. Each is rebuilt from the state its first instance
        // saved.
        for (int item : new int[]{R.id.menu_enter_results, R.id.menu_view_results}) {
            shadowOf(home).clickMenuItem(item);
            Intent intent = shadowOf(home).getNextStartedActivity();
            ActivityController<TeacherReportActivity> shown = Robolectric.buildActivity(TeacherReportActivity.class, intent).setup();
            AppRun.waitUntil(() -> shown.get().findViewById(R.id.recycler) != null);
            Bundle saved = new Bundle();
            shown.saveInstanceState(saved);
            // a new process starts with the static fields empty
            EnterResultFragment.studentReportDataItemlist = null;
            ViewResultFragment.studentReportDataItemlist = null;
            Activity restored = Robolectric.buildActivity(TeacherReportActivity.class, intent).setup(saved).get();
            // With both static lists cleared, the three rows must come back through the restored
            // screen itself.
            AppRun.waitUntil(() -> ((RecyclerView) restored.findViewById(R.id.recycler)).getChildCount() == 3);
        }
    }

    /**
     * An error status without a body is told by the status, and a pull to refresh stops its
     * spinner however it ends.
     */
    @Test
    public void anErrorWithoutABodyIsToldByItsStatus() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        // The real data route is kept so each pass can restore it for the next menu.
        StubServer.Route students = server.route("GET", "student/report/data");
        for (int item : new int[]{R.id.menu_enter_results, R.id.menu_view_results}) {
            shadowOf(home).clickMenuItem(item);
            Activity screen = AppRun.open(shadowOf(home).getNextStartedActivity());
            AppRun.waitUntil(() -> screen.findViewById(R.id.recycler) != null
                    && ((RecyclerView) screen.findViewById(R.id.recycler)).getChildCount() == 3);
            // A 502 with an empty body replaces the data route just for this pull.
            server.route("GET", "student/report/data", call -> StubServer.page(502, ""));
            // The toast count taken before the pull makes the wait catch a new toast, not an older
            // one with the same text.
            int toasts = ShadowToast.shownToastCount();
            SwipeRefreshLayout refresh = pull(screen);
            AppRun.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("502 Bad Gateway", ShadowToast.getTextOfLatestToast());
            assertFalse(refresh.isRefreshing());
            server.route("GET", "student/report/data", students);
        }
        // The principal screen's school data fails with 502 as it opens, and the status is shown
        // as a toast.
        server.route("GET", "school/data", call -> StubServer.page(502, ""));
        int shown = ShadowToast.shownToastCount();
        shadowOf(home).clickMenuItem(R.id.menu_principal_results);
        Activity principal = AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() > shown && "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        // The pull, with no class chosen, still stops the spinner and raises the select-all toast.
        assertFalse(pull(principal).isRefreshing());
        assertEquals("Please select all parameters", ShadowToast.getTextOfLatestToast());
    }

    /** Pulls the report screen's list down, as a finger does, to refresh it. */
    private static SwipeRefreshLayout pull(Activity screen) {
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // Turns the spinner on as the gesture would, then calls onRefresh directly on the fragment
        // in reportContainer.
        refresh.setRefreshing(true);
        Object fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.reportContainer);
        // Fragments that do not implement OnRefreshListener are cast to
        // ViewResultPrincipalFragment, which has an onRefresh of its own.
        if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        } else {
            ((ViewResultPrincipalFragment) fragment).onRefresh();
        }
        return refresh;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the row at a position of the pick list that popped up last. */
    private static void pick(int position) throws InterruptedException {
        PopupWindow popup = latestPopup();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        // Waits until the list has a child at the position before tapping it.
        AppRun.waitUntil(() -> list.getChildCount() > position);
        AppRun.tap(list, list.getChildAt(position));
        // Waits for the popup to close so the next pick reads the popup the next field opens.
        AppRun.waitUntil(() -> !popup.isShowing());
    }
}
