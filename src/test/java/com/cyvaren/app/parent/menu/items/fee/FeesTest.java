/*
 * Robolectric test for the fees screen's All Fees, Make Payments and Fees Status pages. It also
 * provides two static helpers that FeeRulesTest reuses: openFees signs in the seeded parent and
 * follows the home menu to the fees, and list waits until a fee list has been filled. The test
 * checks each term's card and then reaches the status page through the tab that lies over the
 * status button.
 */
package com.cyvaren.app.parent.menu.items.fee;

import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FeesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // PayActivity.currency is static and persists between tests in the same JVM; without this
        // reset, a later wait for ₦ could pass before this test's own load.
        PayActivity.currency = null;
    }

    /**
     * Returns as soon as the fees activity is open; callers wait for the data they need.
     */
    static Activity openFees(StubServer server) throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_fees);
        return AppRun.open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Waits for the RecyclerView to exist and hold exactly two children, which matches the two
     * seeded terms; a list with any other count never meets the condition.
     */
    static RecyclerView list(Activity activity, int id) throws InterruptedException {
        AppRun.waitUntil(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getChildCount() == 2);
        return activity.findViewById(id);
    }

    @Test
    public void feesListShowsEachTermWithItsPaymentState() throws Exception {
        Activity fees = openFees(server);
        assertEquals("School Type: Secondary", text(fees.getWindow().getDecorView(), R.id.school_type_field));
        // a first visit opens Make Payments, where the fee cards are
        assertEquals(1, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView cards = list(fees, R.id.fees_list);
        // The first card is an unpaid First Term and the second a paid Third Term.
        View first = cards.getChildAt(0), second = cards.getChildAt(1);
        assertEquals("First Term", text(first, R.id.term_id));
        assertEquals("Pay", text(first, R.id.tv_fee));
        // Only an unpaid term shows an outstanding amount.
        assertEquals(View.VISIBLE, first.findViewById(R.id.outstanding_amount).getVisibility());
        assertEquals("Third Term", text(second, R.id.term_id));
        assertEquals("Paid", text(second, R.id.tv_fee));
        assertEquals(View.GONE, second.findViewById(R.id.outstanding_amount).getVisibility());

        // a tap on the Fees Status button reaches the tab laid over it, which turns the page
        View statusButton = fees.findViewById(R.id.notification_tab);
        // Passing the grandparent as the root lets the touch hit whatever view lies on top at that
        // point, rather than calling the button directly.
        AppRun.tap((ViewGroup) statusButton.getParent().getParent(), statusButton);
        // Page 2 of the outer pager is Fees Status.
        AppRun.waitUntil(() -> ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem() == 2);
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));
        RecyclerView status = list(fees, R.id.fees_status_list);
        // Amounts get their ₦ prefix only after the currency arrives, so this waits for that text
        // before reading values.
        AppRun.waitUntil(() -> text(status.getChildAt(0), R.id.textView42).startsWith("₦"));
        assertEquals("Not Paid", text(status.getChildAt(0), R.id.status_icon));
        assertEquals("₦ 62,500", text(status.getChildAt(0), R.id.textView42));
        assertEquals("Paid", text(status.getChildAt(1), R.id.status_icon));
        // A paid term shows " - ", with its spaces, instead of an amount.
        assertEquals(" - ", text(status.getChildAt(1), R.id.textView42));
    }
}
