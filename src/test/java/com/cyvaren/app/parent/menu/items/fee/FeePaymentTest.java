package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.paymentsdk.data.PaymentResponse;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.Gson;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FeePaymentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        PayActivity.currency = null;
        PayActivity.onlinepayFlag = false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the first term's items from its Pay button and returns the popup's view. */
    private View openItems(Activity fees) throws Exception {
        RecyclerView cards = FeesTest.list(fees, R.id.fees_list);
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));
        cards.getChildAt(0).findViewById(R.id.tv_fee).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView items = popup.findViewById(R.id.fee_items);
        AppRun.waitUntil(() -> items.getChildCount() == 3);
        return popup;
    }

    /** Pays the whole first term: from the items to the payment screen, with its profile loaded. */
    private FragmentActivity openPayment() throws Exception {
        Activity fees = FeesTest.openFees(server);
        openItems(fees).findViewById(R.id.pay_button).performClick();
        FragmentActivity pay = (FragmentActivity) AppRun.open(shadowOf(fees).getNextStartedActivity());
        AppRun.waitUntil(() -> server.requests.contains("GET student/profile"));
        AppRun.settle();
        return pay;
    }

    private JsonObject firstTermStatus() {
        for (Object e : server.state.getAsJsonArray("fees")) {
            JsonObject fee = (JsonObject) e;
            if (fee.get("id").getAsInt() == 7) return fee;
        }
        throw new AssertionError();
    }

    @Test
    public void feeItemsTotalFollowsTheOptionalItemsChosen() throws Exception {
        View popup = openItems(FeesTest.openFees(server));
        RecyclerView items = popup.findViewById(R.id.fee_items);
        View bus = items.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("School bus", text(bus, R.id.textView42));
        assertEquals("₦ 12,500", text(bus, R.id.textView41));
        assertEquals("₦ 62,500", text(popup, R.id.fee_total));
        // the required tuition is always in and can't be unchecked; the bus is optional
        assertFalse(((CheckBox) items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_item)).isEnabled());
        bus.findViewById(R.id.checkbox_item).performClick();
        assertEquals("₦ 50,000", text(popup, R.id.fee_total));
    }

    @Test
    public void startingAPaymentEndsUnpaidAndRecordsNothing() throws Exception {
        FragmentActivity pay = openPayment();
        assertEquals("₦ 62,500", text(pay.getWindow().getDecorView(), R.id.fee));
        pay.findViewById(R.id.button).performClick();
        PopupWindow emailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText email = emailPopup.getContentView().findViewById(R.id.ed_email);
        assertEquals("emeka.okafor@example.com", email.getText().toString());
        emailPopup.getContentView().findViewById(R.id.rcpt_submit).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Payment not completed"));
        AppRun.settle();
        assertFalse(server.requests.contains("GET store/transaction"));
        assertEquals(0, server.state.getAsJsonArray("fee_transactions").size());
        assertEquals(0, firstTermStatus().getAsJsonArray("items").get(0).getAsJsonObject().get("paid").getAsInt());
    }

    /** What the gateway answers for a completed payment (built here: the stand-in never completes one). */
    private static PaymentResponse paid(String reference, String amount) {
        return new Gson().fromJson("{\"responseCode\":\"00\",\"paymentResponseData\":{\"paymentReference\":\""
                + reference + "\",\"amount\":\"" + amount + "\"}}", PaymentResponse.class);
    }

    private static RemitaFeePaymentFragment payment(FragmentActivity pay) {
        return (RemitaFeePaymentFragment) pay.getSupportFragmentManager().findFragmentById(R.id.fee_container);
    }

    @Test
    public void aPaymentTheGatewayNeverConfirmedChangesNoFee() throws Exception {
        FragmentActivity pay = openPayment();
        payment(pay).onPaymentCompleted(paid("FORGED-1", "62500"));
        AppRun.waitUntil(() -> "The gateway has not confirmed this payment".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        assertFalse(server.requests.contains("POST fee/7"));
        JsonArray transactions = server.state.getAsJsonArray("fee_transactions");
        assertEquals(1, transactions.size());
        assertFalse(transactions.get(0).getAsJsonObject().get("confirmed").getAsBoolean());
        assertEquals(0, firstTermStatus().getAsJsonArray("items").get(0).getAsJsonObject().get("paid").getAsInt());
    }

    @Test
    public void aConfirmedPaymentIsRecordedAndPaysTheChosenItems() throws Exception {
        JsonObject confirmed = new JsonObject();
        confirmed.addProperty("reference", "RRR-1");
        confirmed.addProperty("amount", 62500);
        server.state.getAsJsonArray("gateway_payments").add(confirmed);
        FragmentActivity pay = openPayment();
        payment(pay).onPaymentCompleted(paid("RRR-1", "62500"));
        AppRun.waitUntil(() -> server.requests.contains("POST fee/7") && PayActivity.onlinepayFlag);
        JsonObject transaction = server.state.getAsJsonArray("fee_transactions").get(0).getAsJsonObject();
        assertEquals("701", transaction.get("student_fee_id").getAsString());
        assertTrue(transaction.get("applied").getAsBoolean());
        for (Object item : firstTermStatus().getAsJsonArray("items")) {
            JsonObject i = (JsonObject) item;
            assertEquals(i.get("amount").getAsInt(), i.get("paid").getAsInt());
        }

        // closing the success popup opens the fees again on Fees Status, where the fee now shows Paid
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        done.findViewById(R.id.tv_close).performClick();
        Activity fees = AppRun.open(shadowOf(pay).getNextStartedActivity());
        assertEquals(2, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, fees.findViewById(R.id.textHelp).getVisibility());
        assertEquals(16f, ((TextView) fees.findViewById(R.id.notification_tab)).getTextSize() / fees.getResources().getDisplayMetrics().scaledDensity, 0.01);
        RecyclerView status = FeesTest.list(fees, R.id.fees_status_list);
        AppRun.waitUntil(() -> "Paid".equals(text(status.getChildAt(0), R.id.status_icon)));
        assertEquals(" - ", text(status.getChildAt(0), R.id.textView42));
    }
}
