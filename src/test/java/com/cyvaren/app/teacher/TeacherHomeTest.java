/*
 * These Robolectric tests cover the teacher home and the screens reached from its menu, run
 * against StubServer and signed in as a teacher or a nurse. home signs in and waits for the school
 * header. staffTabs switches the same activity to the staff tab layout through the menu. opened
 * follows the view intent started after a download to the file written under external storage, and
 * assertTabs checks tab titles in order. The tests cover the header, tabs and chat device
 * registration, downloading and viewing the transfer letter, error pages, the one-time guide, a
 * session ended by the server, logout success and failure, and a profile answer that arrives after
 * the layout changed.
 */
package com.cyvaren.app.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    private Activity home() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        // The header is filled from the school profile, so waiting for it means later steps run
        // after that load.
        AppRun.waitUntil(() -> "Cyvaren Secondary School".equals(text(home, R.id.textView8)));
        return home;
    }

    /** The home switched by its menu to the staff tabs (profile, transfer letter). */
    private static Activity staffTabs(Activity home) throws Exception {
        // The switch rebuilds the screen, so the wait needs both the TabLayout container and a
        // header filled again.
        shadowOf(home).clickMenuItem(R.id.menu_staff_tabs);
        AppRun.waitUntil(() -> home.findViewById(R.id.tab_container) instanceof TabLayout
                && "Cyvaren Secondary School".equals(text(home, R.id.textView8)));
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File opened(String folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The view intent starts only after the download, so the test waits for it before taking
        // it.
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's provider authority; the last path segment is the
        // file name, which is joined to the folder under external storage.
        assertEquals("com.cyvaren.scca.provider", view.getData().getAuthority());
        return new File(android.os.Environment.getExternalStorageDirectory(), folder + view.getData().getLastPathSegment());
    }

    private static void assertTabs(TabLayout tabs, String... titles) {
        // The count is checked first, so a missing or extra tab fails before any title is
        // compared.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void homeShowsTheSchoolHeaderAndTheTabsAndRegistersTheDevice() throws Exception {
        Activity home = home();
        assertEquals("4 Adeola Street, Ikeja, Lagos", text(home, R.id.class_field));
        assertTabs(home.findViewById(R.id.tabLayout), "Notification", "Attendance", "Chat");
        assertEquals("Cyvaren Secondary School", new SharedPreferenceManager(home).getSchoolInfo().getSchoolName());
        // After sign-in the device is registered for chat under the key "21" in the server's
        // chat_devices.
        AppRun.waitUntil(() -> server.state.has("chat_devices") && server.state.getAsJsonObject("chat_devices").has("21"));

        // on a wide window, a tap on each button reaches the tab laid over it, which turns the page
        ViewGroup row = (ViewGroup) home.findViewById(R.id.tabLayout).getParent();
        AppRun.tap(row, home.findViewById(R.id.messages_tab));
        // The messages button leads to page 2 of the pager.
        AppRun.waitUntil(() -> ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem() == 2);
        AppRun.tap(row, home.findViewById(R.id.assigment_tab));
        AppRun.waitUntil(() -> home.findViewById(R.id.attendance_list) != null
                && ((ListView) home.findViewById(R.id.attendance_list)).getAdapter().getCount() == 3);
        // Each attendance row joins name, state and date with two spaces.
        assertEquals("Chidi Okafor  present  2026-12-15", ((ListView) home.findViewById(R.id.attendance_list)).getAdapter().getItem(0));
        // The selected tab's label turns black while the others stay white.
        assertEquals(Color.BLACK, ((TextView) home.findViewById(R.id.assigment_tab)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.notification_tab)).getCurrentTextColor());

        home.findViewById(R.id.textVersionTeacher).performClick();
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("ABCS", ((TextView) info.findViewById(R.id.app_name)).getText().toString());
        assertEquals("176", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
        // The build date reads as two-digit day and month and a four-digit year, followed by more
        // text.
        assertTrue(((TextView) info.findViewById(R.id.app_date)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4} .*"));
        info.findViewById(R.id.cancel_popup).performClick();
        assertFalse(info.isShowing());

        Activity staff = staffTabs(home);
        // The staff layout has four tabs, where the teacher layout has three.
        assertTabs(staff.findViewById(R.id.tab_container), "Notification", "Profile", "Transfer Letter", "Chat");
    }

    @Test
    public void transferLetterTabDownloadsTheLetterAndOpensIt() throws Exception {
        Activity home = staffTabs(home());
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The transfer page is built only when the pager reaches it, so the null check comes
        // before the visibility check.
        AppRun.waitUntil(() -> home.findViewById(R.id.transferLayout) != null
                && home.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        assertEquals("To: Tunde Bello", text(home, R.id.transferLetterTo));
        assertEquals("Transferred to: Government College, Ikorodu", text(home, R.id.transferSchool));
        home.findViewById(R.id.downloadLetter).performClick();
        // The letter is saved in the transfer folder under its id as a PDF.
        File pdf = opened("SCCA/Transfer/");
        assertEquals("7001.pdf", pdf.getName());
        // ISO_8859_1 maps each byte to one character, so the PDF's binary bytes can be searched as
        // text.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-") && content.contains("To: Government College, Ikorodu"));
        // Once the file exists, the button's label changes from download to view.
        AppRun.waitUntil(() -> "View Letter".equals(text(home, R.id.downloadLetter)));
    }

    @Test
    public void transferLetterScreenFromTheMenuShowsTheLetterAndOpensTheDownload() throws Exception {
        Activity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_transfer_letter);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TransferLetterActivity.class.getName(), intent.getComponent().getClassName());
        Activity letter = AppRun.open(intent);
        AppRun.waitUntil(() -> letter.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        assertEquals("Tunde Bello", text(letter, R.id.user_name_field));
        assertEquals("Teaching", text(letter, R.id.class_field));
        assertEquals("2026-12-01", text(letter, R.id.transferDate));
        assertEquals("Cyvaren Secondary School", text(letter, R.id.transferSchool));
        assertEquals("Government College, Ikorodu", text(letter, R.id.transferTOO));
        letter.findViewById(R.id.downloadIcon).performClick();
        // The icon is disabled while the download runs and enabled again when it ends.
        assertFalse(letter.findViewById(R.id.downloadIcon).isEnabled());
        File pdf = opened("SCCA/Transfer/");
        AppRun.waitUntil(() -> letter.findViewById(R.id.downloadIcon).isEnabled());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Transfer letter"));
        AppRun.waitUntil(() -> "View Letter".equals(text(letter, R.id.downloadText)));
    }

    @Test
    public void staffWithoutALetterIsToldThereIsNone() throws Exception {
        // The nurse has no letter on the server, so the screen shows the no-letter text instead of
        // the letter.
        Activity home = AppRun.signIn(server, "ngozi.nurse");
        shadowOf(home).clickMenuItem(R.id.menu_transfer_letter);
        Activity letter = AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> letter.findViewById(R.id.noLetterAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, letter.findViewById(R.id.transferLayout).getVisibility());
    }

    /** A letter refused with an error page shows no letter, in the tab and on the menu's screen. */
    @Test
    public void aLetterRefusedWithAnErrorPageShowsNone() throws Exception {
        // The letter route is replaced before sign-in, so both the tab and the menu screen get the
        // 502 page.
        server.route("GET", "transfer/letter", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        Activity home = staffTabs(home());
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppRun.waitUntil(() -> home.findViewById(R.id.noLetterAdded) != null
                && home.findViewById(R.id.noLetterAdded).getVisibility() == View.VISIBLE);
        shadowOf(home).clickMenuItem(R.id.menu_transfer_letter);
        Activity letter = AppRun.open(shadowOf(home).getNextStartedActivity());
        // The menu's screen reports the status as a toast and still shows the no-letter text.
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, letter.findViewById(R.id.noLetterAdded).getVisibility());
    }

    @Test
    public void theGuideIsShownOnceAndItsCalendarStepStartsTheHomesTour() throws Exception {
        Activity home = home();
        // The guide appears after a delay, so two seconds of main-looper time are run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SharedPreferences shown = home.getSharedPreferences("APP_TARTGET", 0);
        AppRun.tapGuide(home, home.findViewById(R.id.welcome));
        AppRun.tapGuide(home, home.findViewById(androidx.appcompat.R.id.action_bar));
        // Each step shown is recorded in this preferences file, so two taps leave two entries.
        assertEquals(2, shown.getAll().size());
        // The third step, on the calendar, hands over to the home fragment's own tour.
        AppRun.tapGuide(home, home.findViewById(R.id.home_container));
        // the home fragment's own tour follows: the notification tab, then the attendance tab
        assertNotNull(AppRun.guide(home.getWindow().getDecorView()));
        AppRun.tapGuide(home, home.findViewById(R.id.notification_tab));
        AppRun.tapGuide(home, home.findViewById(R.id.assigment_tab));
        assertNull(AppRun.guide(home.getWindow().getDecorView()));
        assertTrue(shown.getBoolean("teacher_home_calendar", false) && shown.getBoolean("teacher_attendance_icon_icon", false));

        // Reopening the home finds every step recorded, so no guide is shown again.
        Activity again = AppRun.open(new Intent(home, BaseTeacherActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(AppRun.guide(again.getWindow().getDecorView()));
    }

    @Test
    public void aSessionTheServerEndedSignsTheUserOut() throws Exception {
        Activity home = home();
        // The server drops the current token, so the next authenticated request, made by the
        // layout switch, is rejected.
        server.dropToken(new SharedPreferenceManager(home).getAccessToken());
        shadowOf(home).clickMenuItem(R.id.menu_staff_tabs);
        AppRun.waitUntil(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the sign-in screen the only one left, so Back cannot return to the
        // ended session.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored user is cleared when the session ends.
        assertNull(new SharedPreferenceManager(home).getUserInfo());
    }

    @Test
    public void logoutFromTheHomeEndsTheSessionOnTheServerAndOpensTheSignIn() throws Exception {
        Activity home = home();
        home.findViewById(R.id.logout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Answering no only closes the popup; no logout request is sent.
        popup.getContentView().findViewById(R.id.no_field).performClick();
        assertFalse(popup.isShowing());
        assertFalse(server.requests.contains("DELETE logout"));

        home.findViewById(R.id.logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes_field).performClick();
        AppRun.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Only a confirmed logout sends the request, then clears the stored user and school.
        assertTrue(server.requests.contains("DELETE logout"));
        assertNull(new SharedPreferenceManager(home).getUserInfo());
        assertNull(new SharedPreferenceManager(home).getSchoolInfo());
    }

    /**
     * This opens the logout popup and answers yes.
     */
    private static void confirmLogout(Activity home) {
        home.findViewById(R.id.logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes_field).performClick();
    }

    @Test
    public void aLogoutThatFailsSaysWhyAndLeavesTheHomeUsable() throws Exception {
        Activity home = home();
        server.route("DELETE", "logout", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        confirmLogout(home);
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));

        // an answer that is no JSON at all fails the request
        ShadowToast.reset();
        // A 200 answer whose body is an HTML page still fails, because the body is not JSON.
        server.route("DELETE", "logout", call -> StubServer.page(200, "<html>Signed out</html>"));
        confirmLogout(home);
        // The test checks only that exactly one toast is shown, not its text.
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // The progress overlay shown for the request is hidden again after the failure.
        assertFalse(ShowDialog.progressHUD.isShowing());

        ShadowToast.reset();
        server.route("DELETE", "logout", call -> StubServer.page(502, ""));
        // The logout also fails from the staff layout, where an empty 502 body still gives the
        // status toast.
        confirmLogout(staffTabs(home));
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed logout nothing new is started, and the user stays signed in.
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertNotNull(new SharedPreferenceManager(home).getUserInfo());
    }

    @Test
    public void homesLeftBeforeTheSchoolProfileAnswersAreLeftAloneAndTheNewOneSaysWhatFailed() throws Exception {
        // The latch holds the profile answer until the home has been switched twice, so the answer
        // arrives for layouts already left.
        CountDownLatch swapped = new CountDownLatch(1);
        server.route("GET", "school/profile", call -> {
            // The wait is capped at five seconds, so the test cannot hang if the latch is never
            // released.
            swapped.await(5, TimeUnit.SECONDS);
            return StubServer.page(502, "<html>Bad gateway</html>");
        });
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(R.id.menu_staff_tabs);
        shadowOf(home).clickMenuItem(R.id.menu_attendance_home);
        swapped.countDown();
        // Only one toast is expected from the layouts already left; settle lets the others finish
        // before the reset.
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        ShadowToast.reset();
        // A new layout asks for the profile again and reports its own failure, and the home is not
        // closed.
        shadowOf(home).clickMenuItem(R.id.menu_staff_tabs);
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());
    }
}
