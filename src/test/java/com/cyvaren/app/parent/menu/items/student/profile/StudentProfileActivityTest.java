/*
 * Tests the student profile screen end to end under Robolectric, against a stub server that setUp
 * assigns before each test. Each test signs in a parent account and opens the profile from the
 * home menu. It waits for the pager and its first page to fill, then reads view text by id. Some
 * tests change the stub's in-memory state before the screen loads, to reach other branches: a
 * non-Nigerian student with only a guardian, and a parent with no linked student. Downloads are
 * checked through the VIEW intent the app starts and the PDF it writes under external storage.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StudentProfileActivityTest {

    /**
     * Reassigned before each test; tests edit its state field before signing in so the screen
     * loads the changed data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /**
     * The profile data arrives asynchronously, so this waits until the pager has an adapter and
     * the first page's textView71 exists; asserting earlier would read empty or missing views.
     */
    private Activity openProfile() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_student_profile);
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        ViewPager pager = profile.findViewById(R.id.profile_pager);
        AppRun.waitUntil(() -> pager.getAdapter() != null && profile.findViewById(R.id.textView71) != null);
        return profile;
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if no
     * view with that id is in the hierarchy yet.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsBioDataParentsAndSchoolAndDownloadsThePdf() throws Exception {
        Activity profile = openProfile();
        TabLayout tabs = profile.findViewById(R.id.profile_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Parents", tabs.getTabAt(1).getText().toString());

        assertEquals("Anambra", text(profile, R.id.textView71));
        assertEquals("13", text(profile, R.id.age_value));
        assertEquals("O+", text(profile, R.id.textView_bg));
        // The LGA field is visible for the default fixture; the non-Nigerian test below expects it
        // hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lga_field_one).getVisibility());
        assertEquals("Emeka Okafor", text(profile, R.id.textView90));
        assertEquals("Ada Okafor", text(profile, R.id.textView98));

        ((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(2);
        // A ViewPager by default only keeps pages next to the current one, so the third page's
        // views may not exist until it is selected; hence the wait.
        AppRun.waitUntil(() -> profile.findViewById(R.id.textView88) != null);
        assertEquals("CSS/2021/0457", text(profile, R.id.textView88));
        assertEquals("Tunde Bello", text(profile, R.id.textView79));
        assertEquals("Press Club", text(profile, R.id.textView80));

        ((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(0);
        // Returning to page 0 and settling makes sure download_profile is attached and laid out
        // before the click.
        AppRun.settle();
        profile.findViewById(R.id.download_profile).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The download finishes asynchronously; peek waits without consuming the intent, and the
        // next line takes it.
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.cyvaren.scca.provider", view.getData().getAuthority());
        // The saved file is located by the last path segment of the content URI, under the profile
        // download folder in external storage.
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "SCCA/profile/" + view.getData().getLastPathSegment());
        // ISO_8859_1 maps every byte to one char, so binary PDF content decodes without errors and
        // can be searched as text.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-") && content.contains("Student profile: Chidi Okafor"));
    }

    @Test
    public void aDownloadThatEndsAfterTheParentLeftStillOpensThePdf() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_student_profile);
        // Built with an ActivityController instead of AppRun.open so the test can drive the
        // activity through pause, stop and destroy.
        ActivityController<StudentProfileActivity> profile = Robolectric.buildActivity(StudentProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppRun.waitUntil(() -> profile.get().findViewById(R.id.textView71) != null);
        profile.get().findViewById(R.id.download_profile).performClick();
        // The activity is destroyed while the download is still running; the test then expects a
        // toast starting "Path to file" and an activity started from the application.
        profile.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Path to file"));
    }

    @Test
    public void nonNigerianHidesLgaAndStateAndALoneGuardianFillsTheSecondSection() throws Exception {
        // The first entry of student_profiles is the student the profile screen shows.
        JsonObject student = server.state.getAsJsonArray("student_profiles").get(0).getAsJsonObject();
        student.getAsJsonObject("bioData").addProperty("country", "Non Nigerian");
        JsonArray parents = new JsonArray();
        parents.add(new JsonParser().parse("{\"relation\":\"guardian\",\"name\":\"Ngozi Eze\",\"phone\":\"0809\","
                + "\"email\":\"ngozi@example.com\",\"address\":\"Yaba\",\"avatar\":\"\"}"));
        // Replaces the parents array with a single guardian entry, so no father or mother record
        // exists.
        student.add("parents", parents);

        Activity profile = openProfile();
        assertEquals(View.GONE, profile.findViewById(R.id.lga_field_one).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.state_field_one).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.father_container).getVisibility());
        // With only a guardian, the second section is retitled and filled with the guardian's
        // details while the father section is hidden.
        assertEquals("Guardian's Information", text(profile, R.id.textView874));
        assertEquals("Ngozi Eze", text(profile, R.id.textView98));
    }

    @Test
    public void parentWithoutAStudentIsToldSo() throws Exception {
        // An empty profile list makes the screen show a toast and leave the pager without an
        // adapter.
        server.state.add("student_profiles", new JsonArray());
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_student_profile);
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No student is linked to this account", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ViewPager) profile.findViewById(R.id.profile_pager)).getAdapter());
    }
}
