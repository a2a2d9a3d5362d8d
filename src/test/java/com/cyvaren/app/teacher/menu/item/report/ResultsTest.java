package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Double stored(int studentId, int subjectId, int termId, int caId) {
        for (JsonElement element : server.state.getAsJsonArray("report_scores")) {
            JsonObject s = element.getAsJsonObject();
            if (s.get("studentId").getAsInt() == studentId && s.get("subjectId").getAsInt() == subjectId
                    && s.get("termId").getAsInt() == termId && s.get("caId").getAsInt() == caId) {
                return s.get("score").getAsDouble();
            }
        }
        return null;
    }

    @Test
    public void teacherEntersOneSubjectsCaScoresForTheSection() throws Exception {
        Activity entry = openSubjectEntry("Mathematics (JSS 1 A General) - First Term - CA 1");
        RecyclerView list = entry.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("CA 1 Score", text(entry.getWindow().getDecorView(), R.id.textView643));
        assertEquals("Chidi Okafor", text(row(list, 0), R.id.textView64));
        assertEquals("8", text(row(list, 0), R.id.editText3));
        assertEquals("6.5", text(row(list, 1), R.id.editText3));
        ((EditText) row(list, 0).findViewById(R.id.editText3)).setText("7");
        ((EditText) row(list, 2).findViewById(R.id.editText3)).setText("9.5");
        entry.findViewById(R.id.upload_btn).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report Added".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(7.0, stored(101, 7, 1, 1), 0);
        assertEquals(6.5, stored(102, 7, 1, 1), 0);
        assertEquals(9.5, stored(103, 7, 1, 1), 0);
    }
}
