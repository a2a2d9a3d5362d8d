/*
 * Runs a Remita inline fee or subscription payment and records it with the server. The screen
 * shows the payable amount and fetches the student profile in the background, so a parent email
 * can be prefilled. Tapping the button opens an email popup, and a valid email starts the payment
 * through the RemitaInlinePaymentSDK singleton, with this fragment as its listener. On completion,
 * insertTransaction posts the payment reference and then branches. Fee payments go to addFee, and
 * subscription payments (set from the "subscription" argument) go to storeSubscription. Amount,
 * currency, fee ids and fee items come from static fields on PayActivity, FeesInfoFragment and
 * Constants, which must be filled before this fragment opens.
 */
package com.cyvaren.app.paymentsdk.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.fee.FeesInfoFragment;
import com.cyvaren.app.parent.menu.items.fee.PayActivity;
import com.cyvaren.app.parent.menu.items.fee.StoreSubscription;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.paymentsdk.core.RemitaInlinePaymentSDK;
import com.cyvaren.app.paymentsdk.data.PaymentResponse;
import com.cyvaren.app.paymentsdk.data.PaymentResponseData;
import com.cyvaren.app.paymentsdk.listener.RemitaGatewayPaymentResponseListener;
import com.cyvaren.app.paymentsdk.util.JsonUtil;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemitaFeePaymentFragment extends Fragment implements RemitaGatewayPaymentResponseListener {

    Button button;
    /**
     * Filled by the button handler from the first parent in the profile; keeps its previous value,
     * null at first, while no profile has loaded.
     */
    String email;
    private TextView tv_fee;
    SharedPreferenceManager manager;
    RelativeLayout studentFeeContainer;
    /**
     * Set only when the profile request returns an ok body; stays null on errors, no connection or
     * logout.
     */
    private GetProfileResponse profileResponse;
    String phone;
    /** Set when the ICT subscription, not a fee, is paid. */
    private StoreSubscription subscription;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_remita_fee_payment, container, false);

        button = view.findViewById(R.id.button);
        manager = new SharedPreferenceManager(getContext());
        studentFeeContainer = view.findViewById(R.id.student_fee_container);
        tv_fee = view.findViewById(R.id.fee);
        // A missing arguments bundle or a missing "subscription" key leaves this null, which
        // selects the tuition-fee path in insertTransaction.
        subscription = getArguments() == null ? null : (StoreSubscription) getArguments().getSerializable("subscription");

        // The profile request is asynchronous, so a tap before it answers finds profileResponse
        // still null; setData needs no network and fills the amount at once.
        getSudentProfile();
        setData();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first parent is used: "father", "mother" and "guardian" all take that
                // parent's email, and any other relation clears it to "". With no profile or no
                // parents, email is left as it was.
                if (profileResponse != null && !profileResponse.getParents().isEmpty() && profileResponse.getParents().get(0).getRelation() != null) {
                    if (profileResponse.getParents().get(0).getRelation().equals("father")) {
                        email = profileResponse.getParents().get(0).getEmail();
                    } else if (profileResponse.getParents().get(0).getRelation().equals("mother")) {
                        email = profileResponse.getParents().get(0).email;
                    } else if (profileResponse.getParents().get(0).getRelation().equals("guardian")) {
                        email = profileResponse.getParents().get(0).email;
                    } else {
                        email = "";
                    }

                }
                // Both outcomes open the popup with this email prefilled, where the user can
                // correct it; the check that gates payment runs on submit.
                if (email != null && emailValidator(email)) {
                        showPopup(email);

                    } else {
                        showPopup(email);
                    }
            }
        });




        return view;
    }

    private void showPopup( String email) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.email_popup, null, false);
        // A focusable, full-screen popup on a transparent background, so the email layout draws
        // its own backdrop.
        PopupWindow popupInfo = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupInfo.setAnimationStyle(R.style.MyAniam);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        TextView tv_submit = popupView.findViewById(R.id.rcpt_submit);
        // The back action only dismisses the popup; no payment is started.
        TextView tv_back = popupView.findViewById(R.id.make_payment);
        EditText ed_email = popupView.findViewById(R.id.ed_email);
        ed_email.setText(email);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is never null, so emailValidator cannot be handed null here.
                String enteredEmail = ed_email.getText().toString().trim();
                if (emailValidator(enteredEmail)) {
                    popupInfo.dismiss();
                    // The fee container is hidden before the payment UI opens, so the amount view
                    // is gone when the user returns.
                    closFragment();

                    String publicKey = Constants.PUBLIC_KEY_REMITA;
                    String currency = PayActivity.currency;
                    // The stored user info is expected to hold a LoginResponse; its names and
                    // phone number are passed to the payment as customer details.
                    String firstName = ((LoginResponse) manager.getUserInfo().getData()).getFirstName();
                    String lastName = ((LoginResponse) manager.getUserInfo().getData()).getLastName();
                    phone = ((LoginResponse) manager.getUserInfo().getData()).getPhoneNo();
                    // The order id is the current time in milliseconds, written as decimal text.
                    String orderId = String.valueOf(new Date().getTime());


                    RemitaInlinePaymentSDK inlinePaymentSDK = RemitaInlinePaymentSDK.getInstance();
                    // The SDK is a shared singleton, so registering here makes this fragment the
                    // receiver of the next completed payment.
                    inlinePaymentSDK.setRemitaGatewayPaymentResponseListener(RemitaFeePaymentFragment.this::onPaymentCompleted);
                    String publicKeyUrl = "https://remitademo.net";


                    // The amount is rounded HALF_UP to two places, then trailing zeros are dropped
                    // and the result is written without an exponent. For example, 2000 becomes
                    // 2000.00 and then "2000", while 1250.5 becomes 1250.50 and then "1250.5".
                    inlinePaymentSDK.initiatePayment(getActivity(),
                            publicKeyUrl, publicKey,
                            enteredEmail,
                            BigDecimal.valueOf(PayActivity.payableFee).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), currency,
                            firstName, lastName, "", phone,
                            orderId, "fee");

                } else {
                    // An invalid email leaves the popup open with a toast, so the user can edit
                    // and submit again.
                    Toast.makeText(getContext().getApplicationContext(), "Use valid Email", Toast.LENGTH_SHORT).show();
                }
            }
        });
        try {
            // The popup anchors to the fragment's root view. A BadTokenException, thrown when that
            // window is not attached, is caught so the tap does nothing instead of crashing.
            popupInfo.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 17);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void closFragment() {
        studentFeeContainer.setVisibility(View.GONE);
    }

    public void getSudentProfile() {
        // Shows the progress dialog; each callback hides it before anything else.
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse<GetProfileResponse>> call = APIClient.getClient().create(ApiInterface.class).getProfil(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Hiding comes first so the dialog is not left up; the rest needs an attached
                // activity for toasts and logout.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Each answer is either no-connection, ok or logout. A body that is none
                        // of these is ignored without a message.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            profileResponse = response.body().getData();
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // On a non-2xx HTTP status, BaseResponse.error builds a response from the
                    // error reply, and its message is shown.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }


    /**
     * Formats the amount with the default locale's grouping; in an English locale, 25000 is shown
     * as "25,000" after the currency text.
     */
    void setData() {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        tv_fee.setText(PayActivity.currency +" "+numberFormat.format(PayActivity.payableFee));

    }


    /**
     * Invoked by the SDK through the listener registered in showPopup; the response is logged and
     * shown as JSON.
     */
    @Override
    public void onPaymentCompleted(PaymentResponse data) {

        Log.d("Response: ", JsonUtil.toJson(data));

       Toast.makeText(getActivity().getApplicationContext(), JsonUtil.toJson(data), Toast.LENGTH_LONG).show();

       // Only a response that carries payment data is recorded; otherwise the flow stops after the
       // toast.
       if(data.getPaymentResponseData() != null) {
           insertTransaction(data.getPaymentResponseData());
       }
    }

    /**
     * Posts the fee payment once the transaction is stored. Amount and outstanding balance come
     * from PayActivity, the items come from Constants.staticArrayList, and the target fee is
     * FeesInfoFragment.feeID.
     */
    private void addFee() {
        ShowDialog.progressHUD.hideDialog();
        Addfee addfee = new Addfee();
        // The fee is turned into a float by way of its string form.
        addfee.paidAmount = Float.parseFloat(String.valueOf(PayActivity.payableFee));
        addfee.outstanding_amount = PayActivity.outstandingAmount;
        addfee.type = "online";
        // The default item list is cleared before the shared static list replaces it.
        addfee.items.clear();
        ArrayList<Addfee.Item> arrayList = new ArrayList<>();


        addfee.setItems(Constants.staticArrayList);


        SharedPreferenceManager manager = new SharedPreferenceManager(CyvaRenApp.get());
        LoginResponse response = manager.getUserInfo().getData();
        int userId = response.getId();


        new ShowDialog(getActivity()).show(true);
        String data = new Gson().toJson(addfee);
        Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call = APIClient.getClient().create(ApiInterface.class).addfee(Constants.getHeaders(), addfee, FeesInfoFragment.feeID);
        call.enqueue(new Callback<BaseResponse<GetSchoolFeeResponse.StudentFee>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Response<BaseResponse<GetSchoolFeeResponse.StudentFee>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            showPopupSuccess(response.body().getData());
                            // The static flag is true after an ok answer and false after a
                            // non-logout rejection. HTTP errors and failures leave it unchanged.
                            PayActivity.onlinepayFlag = true;
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            PayActivity.onlinepayFlag = false;
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error", false);
                            }
                        }
                    }
                }
                else {
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the gateway's payment reference and amount along with the user name and public key.
     * Tuition payments carry the student fee id and subscription payments carry null. An ok answer
     * leads on to addFee or storeSubscription.
     */
    private void insertTransaction(PaymentResponseData data) {
       String transactionid = data.getPaymentReference(); String amount = data.getAmount();
        LoginResponse response = manager.getUserInfo().getData();
        String name = response.getUserName(); String publicKey = Constants.PUBLIC_KEY_REMITA;
        new ShowDialog(getActivity()).show(true);

        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class).addTransaction(Constants.getHeaders(),
                transactionid, name, publicKey, subscription == null ? "tuition" : "subscription",
                subscription == null ? FeesInfoFragment.student_fee_id : null, amount, "remita");
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                // A transaction the server recorded still goes on to be stored after the screen
                // is gone; any other late answer is dropped.
                if (getActivity() == null && !(response.isSuccessful() && response.body() != null && response.body().isOk())) return;

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // The argument chosen in onCreateView decides whether a subscription
                            // or a fee is recorded next.
                            if (subscription != null) storeSubscription(transactionid);
                            else addFee();

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error", false);
                            }
                        }
                    }
                }
                else {
                    // A non-2xx status is shown as a toast, and neither follow-up call is made.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /** Records the subscription the confirmed payment paid; the alert then leaves the payment. */
    private void storeSubscription(String reference) {
        // The payment reference is stored on the subscription before it is sent, so the server
        // receives the reference this payment confirmed.
        subscription.reference_id = reference;
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).storeSubscription(Constants.getHeaders(), subscription).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // With no parsed body, the response built from the error reply is used, so logout
                // and the message are still handled.
                BaseResponse body = response.body() != null ? response.body() : BaseResponse.error(response);
                if (body.isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    // Success passes finishOnOk=true, so OK in the alert leaves the payment
                    // screen; an error only closes the alert.
                    alertView(body.getMessage(), body.isOk() ? "Success" : "Error", body.isOk());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a non-cancelable success dialog whose close action moves to the receipts view. The
     * download action is hidden but still wired to the fee's PDF link.
     */
    public void showPopupSuccess(GetSchoolFeeResponse.StudentFee transaction) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_payment_success, null);
        final PopupWindow popupWindow = new PopupWindow(dialogView);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Back and outside taps cannot dismiss it, so the close button is the way out.
        alertDialog.setCancelable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button button_download = dialogView.findViewById(R.id.button_download);
        Button close = dialogView.findViewById(R.id.tv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FeeActivity with "movetoReciept" set, then finishes the current activity.
                getActivity().startActivity(new Intent(getActivity(), FeeActivity.class).putExtra("movetoReciept", true));
                alertDialog.dismiss();
                getActivity().finish();
            }
        });
        button_download.setVisibility(View.GONE);
        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                // The SCCA folder under external storage is created first if it does not yet
                // exist.
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/SCCA");
                if (!folder.exists())
                    folder.mkdirs();
                FileDownloader download = new FileDownloader(getActivity());
                download.downloadFile(transaction.pdfLink, "FeeReceipt", "feeReceipt", "fee");
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Shows a titled message with one OK button; only when finishOnOk is true does OK also leave
     * the screen.
     */
    private void alertView(String message, String title, final boolean finishOnOk){


        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(getActivity()).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(finishOnOk){
                    // A stored origin of "report" finishes the activity outright; any other origin
                    // goes through onBackPressed.
                    if (new SharedPreferenceManager(getActivity().getApplicationContext()).getFromwhere().equals("report")) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                    else {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                }
                else dialog.dismiss();
            }
        });

        alert.show();

    }
}
