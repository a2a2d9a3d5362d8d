/*
 * Robolectric tests drive student registration against a StubServer: the entry form opened from
 * sign-in, the review fragment, the fee's payment screen, and the server's handling of a paid
 * registration. Helpers type into the entry, wait for a given fragment class to be on top in
 * android.R.id.content, and walk from the entry through the review to a loaded fee. Some tests
 * skip the form and build the review by filling the static
 * RegistrationStudentActivity.registrationStudentModel in code. Server routes and the
 * registration_settings object in server.state are rewritten per test to force errors, other
 * gateway types and refusals.
 */
package com.cyvaren.app.auth.student;

import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.parent.menu.items.fee.FeePaymentTest;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Compared exactly with the latest toast, so its spacing and comma must match the app's text
     * character for character.
     */
    private static final String NO_EMAIL = "Your email is required for payment , please go to  your biodata form and give email";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /** Opens the registration from the sign-in screen's Register button, its choices loaded. */
    private RegistrationStudentActivity openEntry() throws Exception {
        // setup() runs create, start and resume, so the Register button is live when clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // The intent the click started is opened through AppRun; the cast fails if Register starts
        // any other screen.
        RegistrationStudentActivity entry = (RegistrationStudentActivity) AppRun.open(shadowOf(login).getNextStartedActivity());
        // Both conditions are waited for together, so a test starts typing only once next is
        // enabled and the LGA spinner has entries.
        AppRun.waitUntil(() -> entry.findViewById(R.id.next).isEnabled() && ((Spinner) entry.findViewById(R.id.lga)).getCount() > 0);
        return entry;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void choose(Activity a, int id, int position) throws InterruptedException {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Settling after setSelection lets work triggered by the selection finish, such as the
        // state spinner emptying when the country changes.
        AppRun.settle();
    }

    /** Types a student and the first parent block (the mother's with both parents); household as the spinner lists it. */
    private static void student(Activity a, String firstName, String userName, int household) throws InterruptedException {
        type(a, R.id.first_name, firstName);
        type(a, R.id.last_name, "Adeyemi");
        type(a, R.id.gender, "Female");
        type(a, R.id.dob, "2014-03-02");
        type(a, R.id.user_name, userName);
        // household is a spinner position: in these tests 1 is the mother, 2 both parents and 3 a
        // guardian.
        choose(a, R.id.stay_with, household);
        type(a, R.id.parent_first_name, "Bisi");
        type(a, R.id.parent_last_name, "Adeyemi");
        type(a, R.id.parent_phone, "0803 111 2222");
    }

    /** The view of the step on top, once it is of the class given. */
    private static View top(RegistrationStudentActivity a, Class<? extends Fragment> step) throws InterruptedException {
        AppRun.waitUntil(() -> {
            // Matching the exact class rather than instanceof, and requiring a view, means a
            // fragment not yet inflated is not taken.
            Fragment f = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
            return f != null && f.getClass() == step && f.getView() != null;
        });
        // The fragment is looked up again after the wait; the one seen inside the lambda is not
        // kept.
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /** From the filled entry through the review to the fee's payment screen, its fee loaded. */
    private static View payment(RegistrationStudentActivity a) throws InterruptedException {
        a.findViewById(R.id.next).performClick();
        // With the default registration settings the review's next button leads straight to the
        // payment fragment.
        top(a, ShowDetailsFragment.class).findViewById(R.id.next_btn).performClick();
        View payment = top(a, RemitaPaymentFragment.class);
        // An empty fee field means the fee request has not answered yet.
        AppRun.waitUntil(() -> text(payment, R.id.fee).length() > 0);
        return payment;
    }

    @Test
    public void theReviewShowsEachHouseholdAsEnteredAndBackKeepsTheEntry() throws Exception {
        RegistrationStudentActivity a = openEntry();
        // Position 2 is the both-parents household, so the mother's block and the father's second
        // block are both filled.
        student(a, "Kemi", "kemi.adeyemi", 2);
        type(a, R.id.parent_email, "bisi@example.com");
        type(a, R.id.second_first_name, "Tayo");
        type(a, R.id.second_last_name, "Adeyemi");
        type(a, R.id.second_phone, "0805 333 4444");
        // Position 1 of each spinner is chosen; the review below checks which names these map to
        // in the server's lists.
        choose(a, R.id.state, 1);
        choose(a, R.id.lga, 1);
        choose(a, R.id.school_class, 1);
        a.findViewById(R.id.next).performClick();
        View review = top(a, ShowDetailsFragment.class);
        assertEquals("Kemi", text(review, R.id.tv_ftname));
        assertEquals("Anambra", text(review, R.id.tv_state));
        assertEquals("Onitsha North", text(review, R.id.tv_lga));
        assertEquals("JSS 2", text(review, R.id.tv_classinformation));
        assertEquals("2026/2027", text(review, R.id.tv_session));
        assertEquals("Mother's Information", text(review, R.id.info_text_one));
        assertEquals("Bisi", text(review, R.id.tv_parent_ftname));
        assertEquals("bisi@example.com", text(review, R.id.tv_parent_email));
        assertEquals("Father's Information", text(review, R.id.info_text_two));
        // With both parents the second block shows and the guardian relation row is gone.
        assertEquals(View.VISIBLE, review.findViewById(R.id.view_bothparent_1).getVisibility());
        assertEquals("Tayo", text(review, R.id.tv_both_ftname));
        assertEquals(View.GONE, review.findViewById(R.id.tbv_relation).getVisibility());

        // Back returns to the entry fragment with its fields and spinner choices intact, so the
        // second student is typed over the same form.
        review.findViewById(R.id.back_buttn).performClick();
        top(a, BioDataFragmentUpdate.class);
        assertEquals("Kemi", ((EditText) a.findViewById(R.id.first_name)).getText().toString());
        assertEquals("Anambra", ((Spinner) a.findViewById(R.id.state)).getSelectedItem());

        // the second student stays with a guardian and comes from outside Nigeria
        student(a, "Musa", "musa.bello", 3);
        type(a, R.id.guardian_relation, "Uncle");
        choose(a, R.id.country, 1);
        // Choosing the second country empties the state spinner, which is waited for before next;
        // the review then hides the state row.
        AppRun.waitUntil(() -> ((Spinner) a.findViewById(R.id.state)).getCount() == 0);
        a.findViewById(R.id.next).performClick();
        View second = top(a, ShowDetailsFragment.class);
        assertEquals("Musa", text(second, R.id.tv_ftname));
        assertEquals("Non Nigerian", text(second, R.id.tv_country));
        assertEquals(View.GONE, second.findViewById(R.id.state_row).getVisibility());
        assertEquals("Guardian's Information", text(second, R.id.info_text_one));
        // The guardian household reuses the first parent block, shows the relation row and hides
        // every second-parent view.
        assertEquals("Bisi", text(second, R.id.tv_parent_ftname));
        assertEquals("Uncle", text(second, R.id.tv_parent_relation));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tbv_relation).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.info_text_two).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.view_bothparent_1).getVisibility());

        // a required field left empty is refused on the entry itself
        a.onBackPressed();
        // onBackPressed leaves the review the same way its back button does.
        top(a, BioDataFragmentUpdate.class);
        // Clearing a required field makes next set an error on it and keep the entry fragment on
        // top.
        type(a, R.id.parent_last_name, "");
        a.findViewById(R.id.next).performClick();
        AppRun.settle();
        assertNotNull(((EditText) a.findViewById(R.id.parent_last_name)).getError());
        top(a, BioDataFragmentUpdate.class);
    }

    @Test
    public void theFeeIsShownAndPayingEndsUnpaidWithNothingRecorded() throws Exception {
        RegistrationStudentActivity a = openEntry();
        // Household 1 is the mother, so the email typed next is the one the payment reads.
        student(a, "Kemi", "kemi.adeyemi", 1);
        type(a, R.id.parent_email, "bisi@example.com");
        View payment = payment(a);
        // The fee is shown as the naira sign, a space and the amount from the server.
        assertEquals("₦ 5000", text(payment, R.id.fee));
        assertEquals("Registration fee 2026/2027", text(payment, R.id.title));
        assertTrue(text(payment, R.id.des).contains("form and interview"));

        // Pay ends here with a not-completed toast; after it no transaction lookup, no
        // registration post and no stored registration may follow.
        payment.findViewById(R.id.button).performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Payment not completed"));
        AppRun.settle();
        assertFalse(server.requests.contains("GET store/transaction"));
        assertFalse(server.requests.contains("POST register"));
        assertEquals(0, server.state.getAsJsonArray("registrations").size());
    }

    @Test
    public void aParentWithNoEmailIsToldItIsRequired() throws Exception {
        RegistrationStudentActivity a = openEntry();
        // The guardian household with no email typed leaves the payment without an email, which
        // pay refuses with NO_EMAIL.
        student(a, "Musa", "musa.bello", 3);
        type(a, R.id.guardian_relation, "Uncle");
        payment(a).findViewById(R.id.button).performClick();
        AppRun.settle();
        assertEquals(NO_EMAIL, ShadowToast.getTextOfLatestToast());
    }

    /** A student staying with the mother pays the fee, a payment the gateway confirmed; the answer's dialog is up. */
    private RegistrationStudentActivity payConfirmed(String firstName, String userName, String reference) throws Exception {
        // The server is told the reference is confirmed for 5000 before the app asks, so its
        // transaction check succeeds.
        FeePaymentTest.confirmAtGateway(server, reference, 5000);
        RegistrationStudentActivity a = openEntry();
        student(a, firstName, userName, 1);
        type(a, R.id.parent_email, "bisi@example.com");
        // The payment screen is left open with its fee loaded, ready for the completion callback.
        payment(a);
        ((RemitaPaymentFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).onPaymentCompleted(FeePaymentTest.paid(reference, "5000"));
        // The payment fragment's completion callback is invoked directly with a paid result for
        // the reference; the dialog that follows tells success from refusal by its title.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return a;
    }

    @Test
    public void aConfirmedPaymentRegistersTheStudentAndDownloadsTheProfile() throws Exception {
        RegistrationStudentActivity a = payConfirmed("Kemi", "kemi.adeyemi", "RRR-5");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Successful", shadowOf(done).getTitle().toString());
        JsonObject registered = server.state.getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertEquals("kemi.adeyemi", registered.get("userName").getAsString());
        assertEquals("Bisi", registered.get("motherFirstName").getAsString());
        // The confirmed fee transaction is marked applied by the registration.
        assertTrue(server.state.getAsJsonArray("fee_transactions").get(0).getAsJsonObject().get("applied").getAsBoolean());

        // Dismissing the success dialog brings up a second dialog, told apart from the first by
        // identity, whose download button fetches the profile.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != done && ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_download).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The viewer intent is started from the application context, so the application's shadow,
        // not the activity's, holds it.
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File pdf = new File(Environment.getExternalStorageDirectory(), "SCCA/FeeReceipt/feeReceipt.pdf");
        // The file is read as ISO-8859-1 so every byte maps to one char and the plain text inside
        // the PDF can be searched.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Registration: Kemi Adeyemi"));
    }

    @Test
    public void aRegistrationTheServerRefusesShowsItsMessageAndReturnsToSignIn() throws Exception {
        // An existing account's user name is reused, so the server refuses the registration
        // although the payment was confirmed.
        RegistrationStudentActivity a = payConfirmed("Ada", "ada.parent", "RRR-6");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration Error", shadowOf(refused).getTitle().toString());
        assertEquals("The user name ada.parent is already taken", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested bitwise; with it the registration screens are cleared, so back cannot
        // return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, server.state.getAsJsonArray("registrations").size());
    }

    /**
     * Builds a list option with a fixed id of 4 and the given name, enough for the review to show
     * it.
     */
    private static RegisterData.Option option(String name) {
        RegisterData.Option option = new RegisterData.Option();
        option.id = 4;
        option.name = name;
        return option;
    }

    /** A registration whose model is filled in code, showing its review. */
    private static RegistrationStudentActivity review(String household) throws InterruptedException {
        // The activity is built directly and its static model filled in code, so only the fields
        // set here reach the review.
        RegistrationStudentActivity a = Robolectric.buildActivity(RegistrationStudentActivity.class).setup().get();
        RegistrationStudentModel model = RegistrationStudentActivity.registrationStudentModel;
        model.userName = "kemi.adeyemi";
        model.sessionId = 4;
        // household is the model's stayWith value as text, such as father or mother.
        model.stayWith = household;
        model.selectedClass = option("JSS 1");
        model.selectedSession = option("2026/2027");
        model.fatherFirstName = "Tayo";
        model.motherFirstName = "Bisi";
        model.motherEmail = "bisi@example.com";
        // getFragment is given a new review fragment, which top() then waits for.
        a.getFragment(new ShowDetailsFragment());
        top(a, ShowDetailsFragment.class);
        return a;
    }

    @Test
    public void aSingleParentFillsTheFirstBlockAndTheSecondStaysHidden() throws Exception {
        for (String household : new String[]{"father", "mother"}) {
            View review = top(review(household), ShowDetailsFragment.class);
            // The father heading differs from the mother's in its apostrophe, so both texts are
            // compared exactly.
            assertEquals(household.equals("father") ? "Fathers' Information" : "Mother's Information", text(review, R.id.info_text_one));
            assertEquals(household.equals("father") ? "Tayo" : "Bisi", text(review, R.id.tv_parent_ftname));
            for (int id : new int[]{R.id.info_text_two, R.id.view_bothparent_1, R.id.view_bothparent_6, R.id.tbv_relation}) {
                // The household is passed as the assertion message, naming which pass of the loop
                // failed.
                assertEquals(household, View.GONE, review.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void theSchoolsGatewayTypePicksThePaymentScreen() throws Exception {
        JsonObject settings = server.state.getAsJsonObject("registration_settings");
        // With active_type both, next opens a gateway choice instead of a payment screen.
        settings.addProperty("active_type", "both");
        RegistrationStudentActivity a = review("mother");
        a.findViewById(R.id.next_btn).performClick();
        View choice = top(a, PaymentGateWaySelectionFragment.class);
        assertEquals("Choose how to pay the registration fee", text(choice, R.id.gateway_title));
        choice.findViewById(R.id.gateway_remita).performClick();
        top(a, RemitaPaymentFragment.class);
        // Back from the payment returns to the choice, where the other gateway opens
        // RegistrationFeePay with the same fee.
        a.onBackPressed();
        top(a, PaymentGateWaySelectionFragment.class).findViewById(R.id.gateway_other).performClick();
        View other = top(a, RegistrationFeePay.class);
        AppRun.waitUntil(() -> "₦ 5000".equals(text(other, R.id.fee)));

        // any other type goes to RegistrationFeePay straight away
        settings.addProperty("active_type", "School bank gateway");
        // The setting is changed in the server's state, and a fresh review shows that any other
        // type skips the choice.
        RegistrationStudentActivity b = review("mother");
        b.findViewById(R.id.next_btn).performClick();
        top(b, RegistrationFeePay.class);
    }

    @Test
    public void theCurrencyAndFeeErrorsAreShownAndPayWaitsForAFee() throws Exception {
        // openRoute returns the current handlers, kept so they can be put back after the failures.
        StubServer.Route currency = server.openRoute("GET", "pre/currency"), fee = server.openRoute("GET", "registration/fee");
        JsonObject settings = server.state.getAsJsonObject("registration_settings");
        // A 503 for the currency keeps the review on top, with the server's message as a toast.
        server.openRoute("GET", "pre/currency", call -> StubServer.fail(503, "The currency is not set"));
        RegistrationStudentActivity a = review("mother");
        a.findViewById(R.id.next_btn).performClick();
        AppRun.waitUntil(() -> "The currency is not set".equals(ShadowToast.getTextOfLatestToast()));
        top(a, ShowDetailsFragment.class);

        // the session has no fee (HTTP 404): its message shows and Pay starts no payment
        server.openRoute("GET", "pre/currency", currency);
        // An empty fees array in the settings gives this session no fee.
        settings.add("fees", new JsonArray());
        a.findViewById(R.id.next_btn).performClick();
        View payment = top(a, RemitaPaymentFragment.class);
        AppRun.waitUntil(() -> "No registration fee for this session".equals(ShadowToast.getTextOfLatestToast()));
        // Pressing pay then only repeats the no-fee toast; no payment begins.
        payment.findViewById(R.id.button).performClick();
        AppRun.settle();
        assertEquals("No registration fee for this session", ShadowToast.getTextOfLatestToast());

        // the fee's answer is a page, not JSON: the call fails and the progress goes
        server.openRoute("GET", "registration/fee", call -> "fee".equals(call.param("type")) ? StubServer.page(200, "<html>Bad gateway</html>") : fee.handle(call));
        // Only fee requests whose type param is fee get the HTML page; others go to the saved
        // handler.
        a.onBackPressed();
        top(a, ShowDetailsFragment.class).findViewById(R.id.next_btn).performClick();
        top(a, RemitaPaymentFragment.class);
        AppRun.settle();
        // The failed parse must still dismiss the shared progress dialog in ShowDialog.
        assertFalse(ShowDialog.progressHUD.isShowing());
    }

    @Test
    public void anErrorPageAfterPayingShowsItsStatusAndALeftReviewDoesNotCrash() throws Exception {
        // The transaction check answers with a 502 HTML page; the toast then starts with its
        // status code.
        server.openRoute("GET", "store/transaction", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        RegistrationStudentActivity a = openEntry();
        student(a, "Kemi", "kemi.adeyemi", 1);
        type(a, R.id.parent_email, "bisi@example.com");
        payment(a);
        ((RemitaPaymentFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).onPaymentCompleted(FeePaymentTest.paid("RRR-7", "5000"));
        AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("502"));

        // a review that posts the registration itself is left before the answer
        RegistrationStudentActivity b = review("mother");
        // The test passes if leaving the review right after next, before the answer, throws
        // nothing while the register post still reaches the server.
        RegistrationStudentActivity.active = false;
        b.findViewById(R.id.next_btn).performClick();
        b.onBackPressed();
        AppRun.settle();
        assertTrue(server.requests.contains("POST register"));
    }
}
