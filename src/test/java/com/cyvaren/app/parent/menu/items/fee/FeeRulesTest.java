/*
 * Robolectric tests for the fees screen's rules: when the ICT Subscription tab shows, which page a
 * returning or first-time parent lands on, how a menu visit clears a report origin, and how the
 * first-visit help tour steps through the subscription. Each scenario changes server.state or the
 * "APP_TARTGET" preferences before signing in, then opens the fees through FeesTest.openFees. The
 * subscription JsonObject is the element held inside server.state, so addProperty on it changes
 * what the stub serves on the next fetch. Tests that run several scenarios call signOut between
 * them.
 */
package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FeeRulesTest {

    /**
     * Obtained again before each test; tests change its state directly to shape each scenario.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** Signs out, as the home's Logout does, so that the next sign-in gets a fresh answer. */
    private static void signOut() {
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).logOut();
    }

    /**
     * Searches for tabLayout inside the inner pager's parent, so it finds the tab row that sits
     * beside that pager rather than another view with the same id.
     */
    private static TabLayout paymentTabs(Activity fees) throws InterruptedException {
        // The inner pager may not exist yet when the activity opens, so findViewById could still
        // return null.
        AppRun.waitUntil(() -> fees.findViewById(R.id.tabAttendancePager) != null);
        return ((View) fees.findViewById(R.id.tabAttendancePager).getParent()).findViewById(R.id.tabLayout);
    }

    @Test
    public void theIctSubscriptionPageShowsOnlyWithAnActiveSubscription() throws Exception {
        // The first report card's subscription; changing it here changes the next sign-in's
        // answer.
        JsonObject subscription = server.state.getAsJsonArray("report_cards").get(0).getAsJsonObject().getAsJsonObject("subscription");
        subscription.addProperty("active", false);
        TabLayout tabs = paymentTabs(FeesTest.openFees(server));
        // With an inactive subscription the tab row is hidden entirely, not just the second tab.
        assertEquals(View.GONE, tabs.getVisibility());

        signOut();
        subscription.addProperty("active", true);
        tabs = paymentTabs(FeesTest.openFees(server));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Index 1 is the subscription page; index 0 is the regular payments page.
        assertEquals("ICT Subscription", tabs.getTabAt(1).getText().toString());

        signOut();
        // The subscription is still active here, yet an online subscription_mode on the user hides
        // the tabs as well.
        AppRun.seedUser(server, "ada.parent").addProperty("subscription_mode", "online");
        tabs = paymentTabs(FeesTest.openFees(server));
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void aReturningParentLandsOnAllFeesWithoutHelp() throws Exception {
        // Marks the fee tour as already seen, so the outer pager opens on page 0 (All Fees) with
        // no help text.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", true).commit();
        Activity fees = FeesTest.openFees(server);
        assertEquals(0, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, fees.findViewById(R.id.textHelp).getVisibility());
        // Two rows, one per seeded term.
        AppRun.waitUntil(() -> ((ViewGroup) fees.findViewById(R.id.all_fee_list)).getChildCount() == 2);
        // Waits for the static currency to become ₦, so the fee load has finished before the flag
        // is reset below.
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));

        // a first visit lands on Make Payments, with help offered
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", false).commit();
        signOut();
        Activity again = FeesTest.openFees(server);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, again.findViewById(R.id.textHelp).getVisibility());
    }

    @Test
    public void feesFromTheMenuForgetThatAReportSentTheParentThere() throws Exception {
        // Leaves a report origin in preferences; a menu visit must land on page 0 anyway and reset
        // the origin.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setFromwhere("report");
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", true).commit();
        Activity fees = FeesTest.openFees(server);
        assertEquals(0, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        // The origin is cleared to an empty string, not kept for a later visit.
        assertEquals("", new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getFromwhere());
    }

    @Test
    public void leavingTheFeesBeforeTheFirstVisitsTourStartsCrashesNothing() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_fees);
        // Built with an ActivityController rather than AppRun.open, so the test can drive pause,
        // stop and destroy itself.
        ActivityController<FeeActivity> fees = Robolectric.buildActivity(FeeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // the tour waits a second after the fees show; the parent leaves before it starts
        FeesTest.list(fees.get(), R.id.fees_list);
        // The teardown happens before the looper advances, so the tour's one-second delay has not
        // yet run.
        fees.pause().stop().destroy();
        // Advancing two seconds runs any delayed tour callback against the destroyed activity; the
        // test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A first visit's tour, once the fees and the subscription rows show; what its steps stored. */
    private Map<String, ?> firstTour(Activity fees, int rows, boolean subscriptionStep) throws Exception {
        // Waits for the two fee cards and the expected number of subscription rows, because the
        // tour points at views in both lists.
        FeesTest.list(fees, R.id.fees_list);
        FeePaymentTest.subscriptionRows(fees, rows);
        // Two seconds is past the tour's one-second delay, so the first step is showing when the
        // guide is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first step always targets the fee card's tv_fee button, which the adapter holds as a
        // static view.
        AppRun.tapGuide(fees, FeesInfoAdapter.MyViewHolder.tv_fee);
        if (subscriptionStep) {
            // Before its step, the subscription step moves the inner pager to page 1.
            assertEquals(1, ((ViewPager) fees.findViewById(R.id.tabAttendancePager)).getCurrentItem());
            // A term subscription shows checkboxes, which the step targets; otherwise it targets
            // the amount text_fee.
            AppRun.tapGuide(fees, NewFeesInfoAdapter.checkbox.getVisibility() == View.VISIBLE ? NewFeesInfoAdapter.checkbox : NewFeesInfoAdapter.text_fee);
        }
        // Returns every "APP_TARTGET" flag, so the caller can see which steps were recorded.
        return fees.getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void theHelpTourFollowsTheSubscription() throws Exception {
        // by term: the fee, then a term's checkbox
        Map<String, ?> shown = firstTour(FeesTest.openFees(server), 3, true);
        // A term-based subscription records the checklist step; the session flag stays false.
        assertEquals(true, shown.get("subscription_check_list"));
        assertEquals(false, shown.get("subscription_fee_icon_for_session"));

        // by session: the fee, then the session's amount
        signOut();
        JsonObject subscription = server.state.getAsJsonArray("report_cards").get(0).getAsJsonObject().getAsJsonObject("subscription");
        // Switching to a session subscription leaves one row, and the tour records the session
        // step instead.
        subscription.addProperty("type", "session");
        // The previous tour stored student_fee_icon as true; resetting it makes the next opening
        // count as a first visit again.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).edit().putBoolean("student_fee_icon", false).commit();
        shown = firstTour(FeesTest.openFees(server), 1, true);
        assertEquals(true, shown.get("subscription_fee_icon_for_session"));
        assertEquals(false, shown.get("subscription_check_list"));

        // lapsed, sent from a report: the fee only, then back to the subscription page
        signOut();
        subscription.addProperty("active", false);
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).edit().putBoolean("student_fee_icon", false).commit();
        Activity home = AppRun.signIn(server, "ada.parent");
        // Opens the fees as a report does, which sends the parent to the subscription page.
        FeeActivity.openForReport(home);
        Activity fees = AppRun.open(shadowOf(home).getNextStartedActivity());
        // With a lapsed subscription there is no subscription step; only the fee step runs.
        shown = firstTour(fees, 1, false);
        assertEquals(true, shown.get("student_fee_icon"));
        // No guide remains on the window after the single step.
        assertNull(AppRun.guide(fees.getWindow().getDecorView()));
        // The inner pager ends on page 1, the subscription page that the report asked for.
        assertEquals(1, ((ViewPager) fees.findViewById(R.id.tabAttendancePager)).getCurrentItem());
    }
}
