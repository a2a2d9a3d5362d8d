package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FeeRulesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** Signs out, as the home's Logout does, so that the next sign-in gets a fresh answer. */
    private static void signOut() {
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).logOut();
    }

    private static TabLayout paymentTabs(Activity fees) throws InterruptedException {
        AppRun.waitUntil(() -> fees.findViewById(R.id.tabAttendancePager) != null);
        return (TabLayout) ((View) fees.findViewById(R.id.tabAttendancePager).getParent()).findViewById(R.id.tabLayout);
    }

    @Test
    public void theIctSubscriptionPageShowsOnlyWithAnActiveSubscription() throws Exception {
        TabLayout tabs = paymentTabs(FeesTest.openFees(server));
        assertEquals(View.GONE, tabs.getVisibility());

        signOut();
        AppRun.seedUser(server, "ada.parent").addProperty("is_subscription_active", true);
        tabs = paymentTabs(FeesTest.openFees(server));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("ICT Subscription", tabs.getTabAt(1).getText().toString());

        signOut();
        AppRun.seedUser(server, "ada.parent").addProperty("subscription_mode", "online");
        tabs = paymentTabs(FeesTest.openFees(server));
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void aReturningParentLandsOnAllFeesWithoutHelp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", true).commit();
        Activity fees = FeesTest.openFees(server);
        assertEquals(0, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, fees.findViewById(R.id.textHelp).getVisibility());
        AppRun.waitUntil(() -> ((android.view.ViewGroup) fees.findViewById(R.id.all_fee_list)).getChildCount() == 2);
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));

        // a first visit lands on Make Payments, with help offered
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE)
                .edit().putBoolean("student_fee_icon", false).commit();
        signOut();
        Activity again = FeesTest.openFees(server);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, again.findViewById(R.id.textHelp).getVisibility());
    }
}
