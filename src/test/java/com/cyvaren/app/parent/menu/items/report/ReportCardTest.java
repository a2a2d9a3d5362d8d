/*
 * Robolectric tests for the report card flow: the session list, a session's primary/secondary and
 * early-years pages, a term's CA picker, the CA, mid-term and term reports, PDF downloads, and the
 * subscription check that sends the parent to the ICT Subscription page of the fees. The helpers
 * chain navigation: openReports, a tap on a session, terms, openTerm and next, each waiting for
 * rows or for a started activity before returning. Tests change subscription() in server.state
 * before or after a list loads, to test a refusal by the app and a refusal by the server.
 */
package com.cyvaren.app.parent.menu.items.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.fee.FeePaymentTest;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ReportCardTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // a parent who has seen the fee tour (its first run shows the fee page)
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", true).commit();
    }

    /** The report card as the parent opens it from the home's menu, with its sessions loaded. */
    private Activity openReports(int sessions) throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_report_card);
        Activity reports = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView list = reports.findViewById(R.id.recycler);
        // The caller's count must match the rows the server sends, or the wait never succeeds.
        AppRun.waitUntil(() -> list.getChildCount() == sessions);
        return reports;
    }

    /** Taps a row of a list, as a finger would. */
    private static void tap(RecyclerView list, int position) {
        // The layout manager maps the adapter position to the row view that is currently laid out.
        AppRun.tap(list, list.getLayoutManager().findViewByPosition(position));
    }

    private static Activity next(Activity from) throws Exception {
        // Peeking waits without consuming the intent; getNextStartedActivity then consumes it, so
        // a later call sees the following start.
        AppRun.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.open(shadowOf(from).getNextStartedActivity());
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is assumed to be a TextView; any other view fails the cast.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The list of terms on a page (0: primary and secondary, 1: early years) of a session. */
    private static RecyclerView terms(Activity session, int page) {
        // The session screen's fragment hosts both pages as child fragments; neither is assumed to
        // come first in the fragment list.
        Fragment type = ((AppCompatActivity) session).getSupportFragmentManager().findFragmentById(R.id.reportcard_container);
        for (Fragment child : type.getChildFragmentManager().getFragments()) {
            // Equality of the two booleans picks the match: page 0 wants a SelectReportFragment,
            // and any other page number wants the first child that is not one.
            if ((page == 0) == (child instanceof SelectReportFragment)) {
                return child.getView().findViewById(R.id.reportcard_terms);
            }
        }
        // Reached when no child matches, for example before the pages are created.
        throw new AssertionError("no page " + page);
    }

    /** A term of 2026/2027 (0: First, 3 CAs; 1: Second, 1 CA), as the parent reaches its report picker. */
    private Activity openTerm(Activity reports, int position, int cas) throws Exception {
        // Always taps row 0, which is 2026/2027 in the seeded session list.
        tap(reports.findViewById(R.id.recycler), 0);
        Activity session = next(reports);
        RecyclerView terms = terms(session, 0);
        AppRun.waitUntil(() -> terms.getChildCount() == 2);
        terms.getChildAt(position).performClick();
        Activity term = next(session);
        RecyclerView list = term.findViewById(R.id.recycler_view);
        // cas is the number of CAs the chosen term has: 3 for First Term, 1 for Second.
        AppRun.waitUntil(() -> list.getChildCount() == cas);
        return term;
    }

    private Activity openFirstTerm() throws Exception {
        // Two sessions, then First Term with its three CAs.
        return openTerm(openReports(2), 0, 3);
    }

    private static Activity waitForRows(Activity report, int rows) throws Exception {
        ViewGroup list = report.findViewById(R.id.reportcard_rows);
        AppRun.waitUntil(() -> list.getChildCount() == rows);
        return report;
    }

    @Test
    public void sessionsAndTheirReportTypesShow() throws Exception {
        Activity reports = openReports(2);
        RecyclerView list = reports.findViewById(R.id.recycler);
        // The newest session is listed first.
        assertEquals(List.of("2026/2027", "2025/2026"), texts(list));

        // 2025/2026 has both reports: both tabs show; 2026/2027 has only the exam report: no tabs
        tap(list, 1);
        Activity both = next(reports);
        TabLayout tabs = both.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Pri & Sec Report", tabs.getTabAt(0).getText().toString());
        assertEquals("Early Years Report", tabs.getTabAt(1).getText().toString());
        RecyclerView eys = terms(both, 1);
        AppRun.waitUntil(() -> eys.getChildCount() == 1);
        // The early-years page lists its single term along with its readiness.
        assertEquals("Third Term - Ready", ((TextView) eys.getChildAt(0)).getText().toString());

        tap(list, 0);
        Activity examOnly = next(reports);
        assertEquals(View.GONE, examOnly.findViewById(R.id.tabLayout).getVisibility());
        // With the tabs hidden, the inner pager stays on page 0.
        assertEquals(0, ((ViewPager) examOnly.findViewById(R.id.tabAttendancePager)).getCurrentItem());
        RecyclerView terms = terms(examOnly, 0);
        AppRun.waitUntil(() -> terms.getChildCount() == 2);
        assertEquals(List.of("First Term", "Second Term"), texts(terms));
    }

    @Test
    public void caReportShowsItsSubjectsAndTheMidTermAveragesThem() throws Exception {
        Activity term = openFirstTerm();
        RecyclerView cas = term.findViewById(R.id.recycler_view);
        assertEquals(List.of("CA 1 - Ready", "CA 2 - Ready", "CA 3 - Not Ready"), texts(cas));
        // The term field joins the term name and readiness with "- ", with no space before the
        // dash.
        assertEquals("First Term- Ready", ((TextView) term.findViewById(R.id.term_field)).getText().toString());

        cas.getChildAt(0).performClick();
        Activity ca = waitForRows(next(term), 4);
        assertEquals("CA 1, First Term", ((TextView) ca.findViewById(R.id.reportcard_title)).getText().toString());
        // Every subject in CA 1, with its percentage.
        assertEquals(List.of("Mathematics: 60.0%", "English Language: 70.0%", "Basic Science: 80.0%", "Agricultural Science: 60.0%"),
                texts(ca.findViewById(R.id.reportcard_rows)));

        // the mid-term report merges the ready CAs (CA 3 is not ready): each subject is averaged
        // over the CAs that assessed it (Agricultural Science only in CA 1)
        term.findViewById(R.id.session_report).performClick();
        assertTrue(term.findViewById(R.id.session_report).isSelected());
        Activity full = waitForRows(next(term), 4);
        AppRun.settle();
        // Mathematics, for example, is 60 in CA 1 and 65 averaged, so CA 2 gave 70: (60 + 70) / 2
        // = 65.
        assertEquals(List.of("Agricultural Science: 60.0%", "Mathematics: 65.0%", "English Language: 65.0%", "Basic Science: 85.0%"),
                texts(full.findViewById(R.id.reportcard_rows)));
        // The mid-term report offers no download.
        assertFalse(full.findViewById(R.id.reportcard_download).isEnabled());
        // Fixes the number of CA fetches across the single CA report and the mid-term merge, so
        // any extra or missing call fails the test.
        assertEquals(4, server.requests.stream().filter(r -> r.equals("GET report/ca")).count());
    }

    @Test
    public void termReportDownloadsAndOpens() throws Exception {
        Activity term = openFirstTerm();
        term.findViewById(R.id.term_field).performClick();
        Activity report = waitForRows(next(term), 4);
        View download = report.findViewById(R.id.reportcard_download);
        // Waits for the button to become enabled before clicking it.
        AppRun.waitUntil(download::isEnabled);
        download.performClick();

        Application app = RuntimeEnvironment.getApplication();
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through this provider authority.
        assertEquals("com.cyvaren.scca.provider", view.getData().getAuthority());
        File pdf = new File(Environment.getExternalStorageDirectory(), "SCCA/Reports/" + view.getData().getLastPathSegment());
        // ISO_8859_1 maps each byte to one character, so the binary PDF decodes without error and
        // its text markers can be searched.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-") && content.contains("Term report: First Term") && content.contains("Mathematics: 71%"));
    }

    @Test
    public void earlyYearsReportDownloadsAndOpens() throws Exception {
        Activity reports = openReports(2);
        tap(reports.findViewById(R.id.recycler), 1);
        Activity session = next(reports);
        RecyclerView eys = terms(session, 1);
        AppRun.waitUntil(() -> eys.getChildCount() == 1);
        // An early-years term goes straight to a download, with no report screen in between.
        eys.getChildAt(0).performClick();

        Application app = RuntimeEnvironment.getApplication();
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        File pdf = new File(Environment.getExternalStorageDirectory(), "SCCA/Reports/" + view.getData().getLastPathSegment());
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.contains("Early years report: Third Term") && content.contains("Physical development: secure"));
    }

    private JsonObject subscription() {
        // The first report card's subscription, shared with server.state, so changes affect the
        // next fetch.
        return server.state.getAsJsonArray("report_cards").get(0).getAsJsonObject().getAsJsonObject("subscription");
    }

    /** Fees as a refused report opens it: Make Payments on the ICT Subscription page. */
    private static Activity fees(Activity from) throws Exception {
        Activity fees = next(from);
        // Outer page 1 is Make Payments.
        assertEquals(1, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        AppRun.waitUntil(() -> fees.findViewById(R.id.tabAttendancePager) != null);
        // Inner page 1 is the ICT Subscription page.
        assertEquals(1, ((ViewPager) fees.findViewById(R.id.tabAttendancePager)).getCurrentItem());
        return fees;
    }

    @Test
    public void aLapsedSubscriptionLeadsEveryReportToTheIctSubscriptionPage() throws Exception {
        subscription().addProperty("active", false);
        Activity reports = openReports(2);
        tap(reports.findViewById(R.id.recycler), 1);
        Activity session = next(reports);
        // Checks both pages of 2025/2026, each of which holds one term.
        for (int page = 0; page < 2; page++) {
            RecyclerView terms = terms(session, page);
            AppRun.waitUntil(() -> terms.getChildCount() == 1);
            // Reset, so the latest toast comes from this click.
            ShadowToast.reset();
            terms.getChildAt(0).performClick();
            AppRun.settle();
            assertEquals("Your report subscription is not active. Pay the subscription fee to open this report.", ShadowToast.getTextOfLatestToast());
            // Consumes the fees activity that the refused tap started from the session screen.
            Activity fees = fees(session);
            // the page is the only one: the lapsed subscription hides the tabs
            assertEquals(View.GONE, ((View) fees.findViewById(R.id.tabAttendancePager).getParent()).findViewById(R.id.tabLayout).getVisibility());
            RecyclerView rows = FeePaymentTest.subscriptionRows(fees, 3);
            assertEquals("Second Term", AppRun.text(rows.getChildAt(1), R.id.subscription_name));
            // The second row is Second Term, with an amount ending in " 2,500".
            assertTrue(AppRun.text(rows.getChildAt(1), R.id.text_fee).endsWith(" 2,500"));
        }
        // nor does the server hand the report out
        assertFalse(server.requests.contains("GET eys/report"));
    }

    @Test
    public void aSubscriptionThatLapsesAfterTheListLoadedIsRefusedByTheServer() throws Exception {
        Activity term = openFirstTerm();
        // The subscription lapses after the list has loaded, so the app still opens the report and
        // the server refuses it.
        subscription().addProperty("active", false);
        term.findViewById(R.id.term_field).performClick();
        Activity report = next(term);
        // The server's refusal toast differs from the app's longer message.
        AppRun.waitUntil(() -> "Your report subscription is not active".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) report.findViewById(R.id.reportcard_rows)).getChildCount());
        // The report screen closes itself and opens the fees on the subscription page.
        assertTrue(report.isFinishing());
        fees(report);
    }

    @Test
    public void aConfirmedSubscriptionPaymentIsStoredAndTheReportThenOpens() throws Exception {
        subscription().addProperty("active", false);
        Activity reports = openReports(2);
        tap(reports.findViewById(R.id.recycler), 0);
        Activity session = next(reports);
        RecyclerView terms = terms(session, 0);
        AppRun.waitUntil(() -> terms.getChildCount() == 2);
        terms.getChildAt(0).performClick();
        Activity fees = fees(session);
        RecyclerView rows = FeePaymentTest.subscriptionRows(fees, 3);
        // Selects Second Term, the row whose terms entry (index 1) is checked below.
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        fees.findViewById(R.id.pay_button).performClick();
        // Waits until the server has seen a student/profile request before completing the payment.
        AppRun.waitUntil(() -> server.requests.contains("GET student/profile"));
        AppRun.settle();

        // a payment the gateway never confirmed stores nothing
        FeePaymentTest.payment((FragmentActivity) fees).onPaymentCompleted(FeePaymentTest.paid("FORGED-8", "2500"));
        AppRun.waitUntil(() -> "The gateway has not confirmed this payment".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a subscription store request nor the active flag may result from it.
        assertFalse(server.requests.contains("POST store/subscriptions") || subscription().get("active").getAsBoolean());

        // Registers RRR-8 for 2500, so the next completion with that reference verifies.
        FeePaymentTest.confirmAtGateway(server, "RRR-8", 2500);
        FeePaymentTest.payment((FragmentActivity) fees).onPaymentCompleted(FeePaymentTest.paid("RRR-8", "2500"));
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The second stored transaction is the one this payment created.
        JsonObject transaction = server.state.getAsJsonArray("fee_transactions").get(1).getAsJsonObject();
        assertEquals("subscription", transaction.get("type").getAsString());
        assertTrue(transaction.get("applied").getAsBoolean());
        assertTrue(subscription().getAsJsonArray("terms").get(1).getAsJsonObject().get("paid").getAsBoolean());
        assertTrue(subscription().get("active").getAsBoolean());

        // the alert returns to the report card, whose refreshed list now opens the term report
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(fees::isFinishing);
        SwipeRefreshLayout refresh = reports.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        ((StudentReportFragment) ((AppCompatActivity) reports).getSupportFragmentManager().findFragmentById(R.id.reportcard_container)).onRefresh();
        AppRun.waitUntil(() -> !refresh.isRefreshing());
        // a while after the first tap on the session (not a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same route that was refused above now opens the term report.
        Activity term = openTerm(reports, 0, 3);
        term.findViewById(R.id.term_field).performClick();
        waitForRows(next(term), 4);
    }

    @Test
    public void notReadyReportsDoNotOpen() throws Exception {
        Activity reports = openReports(2);
        Activity first = openTerm(reports, 0, 3);
        RecyclerView cas = first.findViewById(R.id.recycler_view);
        // Position 2 is CA 3, which is not ready.
        cas.getChildAt(2).performClick();
        AppRun.settle();
        assertNull(shadowOf(first).getNextStartedActivity());
        // A report that is not ready does not even take the selected state.
        assertFalse(cas.getChildAt(2).isSelected());

        Activity second = openTerm(reports, 1, 1);
        assertEquals("Second Term- Not Ready", ((TextView) second.findViewById(R.id.term_field)).getText().toString());
        // For Second Term, both the term report and the mid-term report are not ready.
        assertEquals("Mid Term Report- Not Ready", ((TextView) second.findViewById(R.id.session_report)).getText().toString());
        second.findViewById(R.id.term_field).performClick();
        second.findViewById(R.id.session_report).performClick();
        AppRun.settle();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void midTermWithTheServerUnreachableSaysNoInternetOnce() throws Exception {
        Activity term = openFirstTerm();
        // the school's server goes away (nothing listens on port 1)
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setServerAddress("http://127.0.0.1:1/");
        term.findViewById(R.id.session_report).performClick();
        Activity full = next(term);
        AppRun.waitUntil(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        // The mid-term's failed fetches together show one toast, not one each.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ((ViewGroup) full.findViewById(R.id.reportcard_rows)).getChildCount());
    }

    @Test
    public void aReportListAnsweredByAnErrorPageSaysSo() throws Exception {
        // The error route is set before the reports open, so the first list load fails.
        server.route("GET", "student/reports/new", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_report_card);
        AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aParentWithoutReportsIsToldSoAndAnEmptyRefreshShowsNoInfo() throws Exception {
        // The original array is kept so it can be restored below.
        JsonArray cards = server.state.getAsJsonArray("report_cards");
        // An empty array means no student is linked to the account.
        server.state.add("report_cards", new JsonArray());
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_report_card);
        Activity reports = AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> "No student is linked to this account".equals(ShadowToast.getTextOfLatestToast()));

        // the card comes back with no sessions yet: a pull to refresh shows "no report"
        cards.get(0).getAsJsonObject().add("sessions", new JsonArray());
        // Puts the original card back, now with an empty sessions array.
        server.state.add("report_cards", cards);
        StudentReportFragment fragment = (StudentReportFragment) ((AppCompatActivity) reports).getSupportFragmentManager()
                .findFragmentById(R.id.reportcard_container);
        fragment.onRefresh();
        AppRun.waitUntil(() -> reports.findViewById(R.id.noinfotext).getVisibility() == View.VISIBLE);
        // The list is hidden while the no-info text shows.
        assertEquals(View.GONE, reports.findViewById(R.id.recycler).getVisibility());
    }
}
