/*
 * Drives the parent app's fee and ICT subscription payments under Robolectric against a
 * StubServer, checking the totals shown, the amount handed to RemitaInlinePaymentSDK and what the
 * server ends up storing. Each test seeds or edits server.state, opens Fees through
 * FeesTest.openFees, then goes from an items popup or subscription rows into the payment screen.
 * From there it either submits the email popup, which ends in a "Payment not completed" toast, or
 * calls onPaymentCompleted on the RemitaFeePaymentFragment directly with a response built by paid.
 * Only confirmAtGateway adds gateway_payments entries, and the tests expect fees to be marked paid
 * only after such a confirmation. PayActivity's static currency and onlinepayFlag are shared by
 * all tests, so setUp clears them before each.
 */
package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.paymentsdk.core.RemitaInlinePaymentSDK;
import com.cyvaren.app.paymentsdk.data.PaymentResponse;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A tall 400 by 1200 dp screen; rows are read through getChildAt, which only reaches rows the
 * RecyclerView has laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FeePaymentTest {

    /**
     * Replaced before every test; tests read its requests log as "METHOD path" strings and edit
     * its state JSON directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // These statics outlive a test, so they are cleared here; otherwise the waits for currency
        // to become "₦" would pass at once on the previous test's value.
        PayActivity.currency = null;
        PayActivity.onlinepayFlag = false;
    }

    /**
     * The id must name a TextView or a subclass such as the EditText ed_email; an id missing from
     * view makes findViewById return null and this throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the first term's items from its Pay button and returns the popup's view. */
    private View openItems(Activity fees) throws Exception {
        RecyclerView cards = FeesTest.list(fees, R.id.fees_list);
        // The Pay button is clicked only once the fees' currency has loaded.
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));
        // Child 0 is the first term's card, and its tv_fee acts as its Pay button.
        cards.getChildAt(0).findViewById(R.id.tv_fee).performClick();
        // The items open in a PopupWindow, found as the latest one the shadow application
        // recorded.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView items = popup.findViewById(R.id.fee_items);
        // Three rows: adapter position 1 shows the fee's items[0] (tuition, 50,000) and position 2
        // shows items[1] (school bus, 12,500), as the other tests' edits show.
        AppRun.waitUntil(() -> items.getChildCount() == 3);
        return popup;
    }

    /** Pays the whole first term: from the items to the payment screen, with its profile loaded. */
    private FragmentActivity openPayment() throws Exception {
        Activity fees = FeesTest.openFees(server);
        openItems(fees).findViewById(R.id.pay_button).performClick();
        // Pay only records an intent; AppRun.open launches it, and the cast lets payment() reach
        // the fragment manager.
        FragmentActivity pay = (FragmentActivity) AppRun.open(shadowOf(fees).getNextStartedActivity());
        // The profile answer fills the email popup, so later steps wait for that request before
        // going on.
        AppRun.waitUntil(() -> server.requests.contains("GET student/profile"));
        AppRun.settle();
        return pay;
    }

    /**
     * Returns fee id 7, the first term paid in these tests. Gson hands back the live object, so
     * edits made through it change server.state itself. Throws AssertionError when no fee has that
     * id.
     */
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
        // Total with both rows checked: 50,000 + 12,500 = 62,500.
        assertEquals("₦ 62,500", text(popup, R.id.fee_total));
        // the required tuition is always in and can't be unchecked; the bus is optional
        assertFalse(((CheckBox) items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_item)).isEnabled());
        // The bus row starts checked, so one click removes it: 62,500 − 12,500 = 50,000.
        bus.findViewById(R.id.checkbox_item).performClick();
        assertEquals("₦ 50,000", text(popup, R.id.fee_total));
    }

    @Test
    public void aPaidItemShowsUncheckedAndOutOfTheTotal() throws Exception {
        // items[0] is marked paid in full before Fees loads, so the total counts only the bus:
        // 62,500 − 50,000 = 12,500.
        firstTermStatus().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("paid", 50000);
        View popup = openItems(FeesTest.openFees(server));
        CheckBox tuition = ((RecyclerView) popup.findViewById(R.id.fee_items)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_item);
        // Passes only if the box is neither checked nor enabled.
        assertFalse(tuition.isChecked() || tuition.isEnabled());
        assertEquals("₦ 12,500", text(popup, R.id.fee_total));
    }

    @Test
    public void startingAPaymentEndsUnpaidAndRecordsNothing() throws Exception {
        FragmentActivity pay = openPayment();
        assertEquals("₦ 62,500", text(pay.getWindow().getDecorView(), R.id.fee));
        // This button opens the email popup.
        pay.findViewById(R.id.button).performClick();
        PopupWindow emailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText email = emailPopup.getContentView().findViewById(R.id.ed_email);
        assertEquals("emeka.okafor@example.com", email.getText().toString());
        // Submitting with the prefilled address starts the gateway, which here ends with the
        // not-completed toast.
        emailPopup.getContentView().findViewById(R.id.rcpt_submit).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Payment not completed"));
        AppRun.settle();
        // The gateway receives the total with no sign or separators: "₦ 62,500" becomes "62500".
        assertEquals("62500", RemitaInlinePaymentSDK.getInstance().amount);
        // With no completion there is no transaction lookup, no fee_transactions entry and no
        // change to items[0].paid.
        assertFalse(server.requests.contains("GET store/transaction"));
        assertEquals(0, server.state.getAsJsonArray("fee_transactions").size());
        assertEquals(0, firstTermStatus().getAsJsonArray("items").get(0).getAsJsonObject().get("paid").getAsInt());
    }

    @Test
    public void aWrongEmailCanBePutRightAndAFractionalFeeIsAskedAsShown() throws Exception {
        // The bus becomes 12,500.5, so the total is 50,000 + 12,500.5 = 62,500.5, shown with its
        // one decimal.
        firstTermStatus().getAsJsonArray("items").get(1).getAsJsonObject().addProperty("amount", 12500.5);
        FragmentActivity pay = openPayment();
        assertEquals("₦ 62,500.5", text(pay.getWindow().getDecorView(), R.id.fee));
        pay.findViewById(R.id.button).performClick();
        PopupWindow emailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText email = emailPopup.getContentView().findViewById(R.id.ed_email);
        email.setText("emeka.okafor@example");
        emailPopup.getContentView().findViewById(R.id.rcpt_submit).performClick();
        // The bad address is refused with a toast; the popup and the fee container both stay
        // visible.
        assertEquals("Use valid Email", ShadowToast.getTextOfLatestToast());
        assertTrue(emailPopup.isShowing());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.student_fee_container).getVisibility());
        email.setText("emeka.okafor@example.com");
        emailPopup.getContentView().findViewById(R.id.rcpt_submit).performClick();
        // A corrected address is accepted and closes the popup.
        assertFalse(emailPopup.isShowing());
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Payment not completed"));
        // the gateway is asked for the fee shown, which a confirmed payment records as paid
        assertEquals("62500.5", RemitaInlinePaymentSDK.getInstance().amount);
    }

    @Test
    public void failedAnswersLeaveThePaymentUsable() throws Exception {
        // Keeps the normal handler so it can be put back for the last step.
        StubServer.Route transaction = server.route("GET", "store/transaction");
        // the profile's answer is a proxy's page: the progress goes and Pay offers an empty address
        Activity fees = FeesTest.openFees(server);
        // Routed after Fees has opened, so only the payment screen's profile request gets the HTML
        // page.
        server.route("GET", "student/profile", call -> StubServer.page(200, "<html>Bad gateway</html>"));
        openItems(fees).findViewById(R.id.pay_button).performClick();
        FragmentActivity pay = (FragmentActivity) AppRun.open(shadowOf(fees).getNextStartedActivity());
        AppRun.settle();
        // The progress indicator must be hidden even though the profile answer could not be used.
        assertFalse(ShowDialog.progressHUD.isShowing());
        pay.findViewById(R.id.button).performClick();
        PopupWindow emailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("", text(emailPopup.getContentView(), R.id.ed_email));

        // recording the payment meets an error page, then a page where an answer should be
        server.route("GET", "store/transaction", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        // The completion callback is called straight away; with the 502 page the error toast
        // begins with the status code.
        payment(pay).onPaymentCompleted(paid("RRR-1", "62500"));
        AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("502"));
        // Second attempt: status 200 but an HTML body; only the hidden progress is checked
        // afterwards.
        server.route("GET", "store/transaction", call -> StubServer.page(200, "<html>Bad gateway</html>"));
        payment(pay).onPaymentCompleted(paid("RRR-1", "62500"));
        AppRun.settle();
        assertFalse(ShowDialog.progressHUD.isShowing());

        // the payment screen is gone when the answer comes
        server.route("GET", "store/transaction", transaction);
        // The completion is sent, then the fragment is removed with commitNow before settle lets
        // the answer arrive. There is no assert: the test passes if nothing throws.
        RemitaFeePaymentFragment gone = payment(pay);
        gone.onPaymentCompleted(paid("RRR-1", "62500"));
        pay.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        AppRun.settle();
    }

    /** The gateway confirms a payment of this reference and amount (only test code does: its stand-in never does). */
    public static void confirmAtGateway(StubServer server, String reference, int amount) {
        // Adds a {reference, amount} entry to gateway_payments; amount is an int, so a fractional
        // amount can't be confirmed this way.
        JsonObject confirmed = new JsonObject();
        confirmed.addProperty("reference", reference);
        confirmed.addProperty("amount", amount);
        server.state.getAsJsonArray("gateway_payments").add(confirmed);
    }

    /** What the payment gateway answers for a completed payment (built here: the gateway stand-in never completes one). */
    public static PaymentResponse paid(String reference, String amount) {
        // Reference and amount are pasted into the JSON text unescaped, so they must not contain
        // quotes or backslashes.
        return new Gson().fromJson("{\"responseCode\":\"00\",\"paymentResponseData\":{\"paymentReference\":\""
                + reference + "\",\"amount\":\"" + amount + "\"}}", PaymentResponse.class);
    }

    public static RemitaFeePaymentFragment payment(FragmentActivity pay) {
        // Returns null if fee_container holds no fragment, and throws ClassCastException if it
        // holds another type.
        return (RemitaFeePaymentFragment) pay.getSupportFragmentManager().findFragmentById(R.id.fee_container);
    }

    @Test
    public void aPaymentTheGatewayNeverConfirmedChangesNoFee() throws Exception {
        FragmentActivity pay = openPayment();
        // No gateway_payments entry matches this reference, so the app's check fails and shows the
        // not-confirmed toast.
        payment(pay).onPaymentCompleted(paid("FORGED-1", "62500"));
        AppRun.waitUntil(() -> "The gateway has not confirmed this payment".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        // The transaction is still stored, marked unconfirmed, but fee 7 is never posted and
        // items[0].paid stays 0.
        assertFalse(server.requests.contains("POST fee/7"));
        JsonArray transactions = server.state.getAsJsonArray("fee_transactions");
        assertEquals(1, transactions.size());
        assertFalse(transactions.get(0).getAsJsonObject().get("confirmed").getAsBoolean());
        assertEquals(0, firstTermStatus().getAsJsonArray("items").get(0).getAsJsonObject().get("paid").getAsInt());
    }

    @Test
    public void aConfirmedPaymentIsRecordedAndPaysTheChosenItems() throws Exception {
        // Confirmed first, with the same reference and amount that the completion below reports.
        confirmAtGateway(server, "RRR-1", 62500);
        FragmentActivity pay = openPayment();
        payment(pay).onPaymentCompleted(paid("RRR-1", "62500"));
        // onlinepayFlag was reset in setUp, so here it can only be true from this payment.
        AppRun.waitUntil(() -> server.requests.contains("POST fee/7") && PayActivity.onlinepayFlag);
        JsonObject transaction = server.state.getAsJsonArray("fee_transactions").get(0).getAsJsonObject();
        // The transaction is tied to student fee 701 and marked applied.
        assertEquals("701", transaction.get("student_fee_id").getAsString());
        assertTrue(transaction.get("applied").getAsBoolean());
        // Every item, tuition and bus alike, ends with paid equal to its amount.
        for (Object item : firstTermStatus().getAsJsonArray("items")) {
            JsonObject i = (JsonObject) item;
            assertEquals(i.get("amount").getAsInt(), i.get("paid").getAsInt());
        }

        // closing the success popup opens the fees again on Fees Status, where the fee now shows Paid
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        done.findViewById(R.id.tv_close).performClick();
        Activity fees = AppRun.open(shadowOf(pay).getNextStartedActivity());
        // Page index 2 is the Fees Status tab.
        assertEquals(2, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, fees.findViewById(R.id.textHelp).getVisibility());
        // getTextSize is in pixels; dividing by scaledDensity gives sp, expected to be 16 within
        // 0.01.
        assertEquals(16f, ((TextView) fees.findViewById(R.id.notification_tab)).getTextSize() / fees.getResources().getDisplayMetrics().scaledDensity, 0.01);
        RecyclerView status = FeesTest.list(fees, R.id.fees_status_list);
        // The status list reloads after the payment, so the test waits until the first row reads
        // Paid.
        AppRun.waitUntil(() -> "Paid".equals(text(status.getChildAt(0), R.id.status_icon)));
        assertEquals(" - ", text(status.getChildAt(0), R.id.textView42));
    }

    /** The rows of the ICT Subscription page, once the server's rows show. */
    public static RecyclerView subscriptionRows(Activity fees, int rows) throws InterruptedException {
        // Checks that the list exists before casting it, and waits for exactly the expected number
        // of rows.
        AppRun.waitUntil(() -> fees.findViewById(R.id.subscription_list) != null
                && ((RecyclerView) fees.findViewById(R.id.subscription_list)).getChildCount() == rows);
        return fees.findViewById(R.id.subscription_list);
    }

    /** Fees from the menu, its ICT Subscription tab chosen (the seed's subscription is active). */
    private Activity openSubscription(int rows) throws Exception {
        Activity fees = FeesTest.openFees(server);
        // The TabLayout is reached through the pager's parent; tab index 1 is ICT Subscription.
        AppRun.waitUntil(() -> fees.findViewById(R.id.tabAttendancePager) != null);
        ((TabLayout) ((View) fees.findViewById(R.id.tabAttendancePager).getParent()).findViewById(R.id.tabLayout)).getTabAt(1).select();
        subscriptionRows(fees, rows);
        AppRun.waitUntil(() -> "₦".equals(PayActivity.currency));
        return fees;
    }

    private static void check(RecyclerView rows, int position) {
        // Each click toggles the row's checkbox, so two clicks on one row leave it unchecked.
        rows.getChildAt(position).findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void payingChosenTermsOfTheSubscriptionEndsUnpaid() throws Exception {
        Activity fees = openSubscription(3);
        RecyclerView rows = subscriptionRows(fees, 3);
        assertEquals("First Term", text(rows.getChildAt(0), R.id.subscription_name));
        // First Term is already paid, so it reads Paid and its checkbox is invisible.
        assertEquals("Paid", text(rows.getChildAt(0), R.id.text_fee));
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        assertTrue(text(rows.getChildAt(1), R.id.text_fee).endsWith(" 2,500"));
        // An unpaid row has no receipt to download.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.downloadIcon).getVisibility());

        // nothing chosen: nothing to pay
        fees.findViewById(R.id.pay_button).performClick();
        assertEquals("Choose the terms to pay", ShadowToast.getTextOfLatestToast());
        // Rows 1 and 2 are checked, then row 2 is unchecked again, so only row 1's 2,500 is paid.
        check(rows, 1);
        check(rows, 2);
        check(rows, 2);
        fees.findViewById(R.id.pay_button).performClick();
        AppRun.waitUntil(() -> server.requests.contains("GET student/profile"));
        AppRun.settle();
        // The payment view appears inside the Fees activity itself, so the fee is read from its
        // own window.
        assertEquals("₦ 2,500", text(fees.getWindow().getDecorView(), R.id.fee));
        fees.findViewById(R.id.button).performClick();
        PopupWindow emailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        emailPopup.getContentView().findViewById(R.id.rcpt_submit).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Payment not completed"));
        AppRun.settle();
        // The payment ends unpaid: no transaction lookup, no subscription post, and term 1 of the
        // first report card stays unpaid.
        assertFalse(server.requests.contains("GET store/transaction"));
        assertFalse(server.requests.contains("POST store/subscriptions"));
        assertFalse(server.state.getAsJsonArray("report_cards").get(0).getAsJsonObject().getAsJsonObject("subscription")
                .getAsJsonArray("terms").get(1).getAsJsonObject().get("paid").getAsBoolean());
    }

    @Test
    public void aPaidSubscriptionRowsReceiptDownloads() throws Exception {
        RecyclerView rows = subscriptionRows(openSubscription(3), 3);
        // Only the paid row shows the download icon.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.downloadIcon).getVisibility());
        rows.getChildAt(0).findViewById(R.id.downloadIcon).performClick();
        Application app = RuntimeEnvironment.getApplication();
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The receipt opens with ACTION_VIEW; the last segment of its data is the file name under
        // SCCA/FeeReceipt in external storage.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File pdf = new File(Environment.getExternalStorageDirectory(), "SCCA/FeeReceipt/" + view.getData().getLastPathSegment());
        // ISO-8859-1 maps every byte to one character, so the PDF's binary parts decode without
        // error and its plain text can be searched.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.contains("ICT subscription receipt: First Term") && content.contains("Paid: 2500"));
    }

    @Test
    public void aSessionSubscriptionIsPaidByItsAmountAndThePaymentReturnsToFees() throws Exception {
        // With the type set to session, the subscription shows as one row instead of one row per
        // term.
        server.state.getAsJsonArray("report_cards").get(0).getAsJsonObject().getAsJsonObject("subscription").addProperty("type", "session");
        Activity fees = openSubscription(1);
        RecyclerView rows = subscriptionRows(fees, 1);
        View session = rows.getChildAt(0);
        assertEquals("2026/2027", text(session, R.id.subscription_name));
        // A session row can't be chosen and there is no Pay button; clicking the fee text starts
        // the payment.
        assertEquals(View.GONE, session.findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.GONE, fees.findViewById(R.id.pay_button).getVisibility());
        session.findViewById(R.id.text_fee).performClick();
        AppRun.waitUntil(() -> server.requests.contains("GET student/profile"));
        AppRun.settle();
        // The whole session amount, 6,000, is asked in one payment.
        assertEquals("₦ 6,000", text(fees.getWindow().getDecorView(), R.id.fee));

        // Confirmed with the same reference and amount the completion reports.
        confirmAtGateway(server, "RRR-6", 6000);
        payment((FragmentActivity) fees).onPaymentCompleted(paid("RRR-6", "6000"));
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your ICT subscription is paid", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // opened from the menu, the alert returns to Fees, where the session now shows Paid
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> fees.findViewById(R.id.subscription_list) != null);
        // The return happens within the same Fees activity, which is not finishing.
        assertFalse(fees.isFinishing());
        RecyclerView again = subscriptionRows(fees, 1);
        // The rows reload after the alert, so the test waits until the session reads Paid.
        AppRun.waitUntil(() -> "Paid".equals(text(again.getChildAt(0), R.id.text_fee)));
    }
}
