/*
 * Robolectric tests that drive the teacher's profile-edit flow against the in-process stub server
 * and check both what the screen reports and what the server's JSON state holds afterwards. Each
 * test signs in, opens the home's staff tabs, picks the Profile page and launches the edit
 * activity through openEdit. It then walks the edit screen's three ViewPager pages with page and
 * step. page looks a page up by the "page" argument of the child fragments. step clicks Next and
 * waits until the pager has reached the target page and its view exists. storedProfile reads the
 * first teacher_profiles entry of the server state.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaffEditProfileTest {

    /**
     * Set in setUp from AppRun.server(); the tests read its state and replace one of its routes.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** From the home's Profile tab, the edit screen opened with the fetched profile. */
    private Activity openEdit(Activity[] home) throws Exception {
        // home[0] receives the signed-in home activity, while the return value is the edit
        // activity with page 0 already built.
        home[0] = AppRun.signIn(server, "tunde.teacher");
        Activity teacherHome = home[0];
        shadowOf(teacherHome).clickMenuItem(R.id.menu_staff_tabs);
        // The Profile page (item 1) is selected only once the TabLayout is present.
        AppRun.waitUntil(() -> teacherHome.findViewById(R.id.tab_container) instanceof com.google.android.material.tabs.TabLayout);
        ((ViewPager) teacherHome.findViewById(R.id.view_pager)).setCurrentItem(1);
        // An enabled edit button is the sign that the profile has been fetched; the staff_type
        // check confirms the fetched data was bound.
        AppRun.waitUntil(() -> teacherHome.findViewById(R.id.edit_profile_btn) != null && teacherHome.findViewById(R.id.edit_profile_btn).isEnabled());
        assertEquals("Teaching", ((TextView) teacherHome.findViewById(R.id.staff_type)).getText().toString());
        teacherHome.findViewById(R.id.edit_profile_btn).performClick();
        // Under Robolectric the click only records the intent, so it is taken here and the
        // activity is started through AppRun.open.
        Intent intent = shadowOf(teacherHome).getNextStartedActivity();
        assertEquals(StaffEditProfileActivity.class.getName(), intent.getComponent().getClassName());
        Activity edit = AppRun.open(intent);
        AppRun.waitUntil(() -> page(edit, 0) != null);
        return edit;
    }

    private static View page(Activity edit, int number) {
        // The pages are child fragments of the fragment hosted at android.R.id.content, and each
        // one carries its index in the "page" argument.
        Fragment host = ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            // Fragments with no view yet are skipped, so null means the page is not built yet;
            // callers wait on this.
            if (fragment.getView() != null && fragment.requireArguments().getInt("page") == number) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void step(Activity edit, int from, int to) throws InterruptedException {
        page(edit, from).findViewById(R.id.next_btn).performClick();
        // Both conditions are needed, because the pager's current item can change before the
        // target fragment's view exists.
        AppRun.waitUntil(() -> ((ViewPager) edit.findViewById(R.id.view_pager)).getCurrentItem() == to && page(edit, to) != null);
    }

    /**
     * Assumes the signed-in teacher's profile is the first entry of teacher_profiles.
     */
    private JsonObject storedProfile() {
        return server.state.getAsJsonArray("teacher_profiles").get(0).getAsJsonObject();
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndTheScreenClosesWithOk() throws Exception {
        Activity[] home = new Activity[1];
        Activity edit = openEdit(home);
        assertEquals("Tunde Bello", ((TextView) edit.findViewById(R.id.textView8)).getText().toString());
        assertEquals("9 Allen Avenue, Ikeja", ((TextView) edit.findViewById(R.id.textView31)).getText().toString());
        // Page 0's first field holds bioData.phoneNo, prefilled from the fetched profile.
        EditText phone = page(edit, 0).findViewById(R.id.first_field);
        assertEquals("08031234567", phone.getText().toString());
        phone.setText("08030000001");
        step(edit, 0, 1);
        step(edit, 1, 2);
        ((EditText) page(edit, 2).findViewById(R.id.first_field)).setText("08120000002");
        // Next on the last page submits the profile, and success is shown as an alert dialog.
        page(edit, 2).findViewById(R.id.next_btn).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Information updated.", shadowOf(done).getMessage().toString());

        JsonObject stored = storedProfile();
        assertEquals("08030000001", stored.getAsJsonObject("bioData").get("phoneNo").getAsString());
        assertEquals("08120000002", stored.getAsJsonObject("nextOfKin").get("phone").getAsString());
        // Designation and countryId were never touched on screen but must still be on the server
        // after the save.
        assertEquals("Class teacher", stored.getAsJsonObject("school").get("designation").getAsString());
        assertEquals("160", stored.getAsJsonObject("bioData").get("countryId").getAsString());

        // The dialog's positive button finishes the edit screen with RESULT_OK.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void pagesStepBackAndARejectedEditIsReportedAndNotSaved() throws Exception {
        Activity[] home = new Activity[1];
        Activity edit = openEdit(home);
        ((EditText) page(edit, 0).findViewById(R.id.first_field)).setText("");
        step(edit, 0, 1);
        // Previous must take the pager back one page; the steps that follow check that moving
        // forward still works afterwards.
        page(edit, 1).findViewById(R.id.previous_btn).performClick();
        AppRun.waitUntil(() -> ((ViewPager) edit.findViewById(R.id.view_pager)).getCurrentItem() == 0);
        step(edit, 0, 1);
        step(edit, 1, 2);
        page(edit, 2).findViewById(R.id.previous_btn).performClick();
        AppRun.waitUntil(() -> ((ViewPager) edit.findViewById(R.id.view_pager)).getCurrentItem() == 1);
        step(edit, 1, 2);
        page(edit, 2).findViewById(R.id.next_btn).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's validation message is shown as a toast, the stored phone keeps its old
        // value and the screen stays open.
        assertEquals("The phoneNo field is required.", ShadowToast.getTextOfLatestToast());
        assertEquals("08031234567", storedProfile().getAsJsonObject("bioData").get("phoneNo").getAsString());
        assertTrue(!edit.isFinishing());

        // a refusal with no body is told by its status
        server.route("PUT", "teacher/profile", call -> StubServer.page(502, ""));
        page(edit, 2).findViewById(R.id.next_btn).performClick();
        // Waits for this exact text, because the earlier toast stays the latest one until the new
        // toast appears.
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
    }
}
