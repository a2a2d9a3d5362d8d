/*
 * Shows the registration fee for the student being registered, takes that fee through an in-app
 * payment gateway, then records the payment and submits the registration. Data flows from a fee
 * lookup made when the view is created, to the pay button, which hands the fee and a parent's or
 * guardian's contact to the payment SDK. The result arrives at onPaymentCompleted, which chains
 * server calls: insertTransaction, then registration, then, once the user confirms,
 * downloadInvoice, whose popup starts the receipt download. Every step reads the static
 * registration model held by RegistrationStudentActivity, so that model must be filled before this
 * fragment is shown. getFeeDetails, insertTransaction, registration and downloadInvoice each show
 * a progress dialog before queuing their call and hide it in both callbacks.
 */
package com.cyvaren.app.paymentsdk.module;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.paymentsdk.core.RemitaInlinePaymentSDK;
import com.cyvaren.app.paymentsdk.data.PaymentResponse;
import com.cyvaren.app.paymentsdk.data.PaymentResponseData;
import com.cyvaren.app.paymentsdk.listener.RemitaGatewayPaymentResponseListener;
import com.cyvaren.app.paymentsdk.util.JsonUtil;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;
import com.google.gson.Gson;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemitaPaymentFragment extends Fragment implements RemitaGatewayPaymentResponseListener {


    Button button;
    private TextView title, description,tv_fee;
    /**
     * Contact email and phone of the payer, filled by the click handler just before payment
     * starts.
     */
    String email , phone;

    /**
     * Fee fetched by getFeeDetails. It stays null until a successful response arrives, and the pay
     * button does nothing while it is null.
     */
    GetRegistrationFee registrationFee;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.remita_activity_main, container, false);

        button = view.findViewById(R.id.button);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.des);
        tv_fee = view.findViewById(R.id.fee);

         // The lookup starts only after the views are bound, because setData writes into them when
         // the response arrives.
         getFeeDetails();






        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (registrationFee == null) return;

                // The contact is chosen in the order father, mother, guardian. The first non-null
                // email wins, and the phone is taken from that same person whatever its value.
                if (RegistrationStudentActivity.registrationStudentModel.fatherEmail != null) {
                    try {
                        email= RegistrationStudentActivity.registrationStudentModel.fatherEmail;
                        phone = RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo;


                    } catch (Exception e) {

                        Toast.makeText(getContext().getApplicationContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else if (RegistrationStudentActivity.registrationStudentModel.motherEmail != null) {

                    try {
                        email= RegistrationStudentActivity.registrationStudentModel.motherEmail;
                        phone = RegistrationStudentActivity.registrationStudentModel.motherPhoneNo;

                    } catch (Exception e) {

                        Toast.makeText(getContext().getApplicationContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else if (RegistrationStudentActivity.registrationStudentModel.guardianEmail != null) {
                    try {
                        email= RegistrationStudentActivity.registrationStudentModel.guardianEmail;
                        phone = RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo;
                    } catch (Exception e) {
                        Toast.makeText(getContext().getApplicationContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // With no email from any of the three, payment is refused and the user is
                    // pointed back to the biodata form by a message only.
                    Toast.makeText(getContext().getApplicationContext(), "Your email is required for payment , please go to  your biodata form and give email", Toast.LENGTH_SHORT).show();
                    return;
                }






                String currency = RegistrationStudentActivity.registrationStudentModel.currencyString;
                String firstName = RegistrationStudentActivity.registrationStudentModel.firstName;
                String lastName = RegistrationStudentActivity.registrationStudentModel.lastName;
                // The order id is the current time in milliseconds as a decimal string; for
                // example, 123456789 ms gives "123456789".
                String orderId = String.valueOf(new Date().getTime());
                String merchantId = "QzAwMDAxNjMwNzl8NDA4NDEyMjQ0MHw0ODZkYTZkOTE4NTVhNzMzZmIzZTM5MTU2ZDBjZDYxY2Y4MzY4ODQ1NzRkYzIyOTI2OWQzMTU1M2NlNzdkNGZkZGIyNjI1MzA1ZjZkNzkzYzM2NTE4NzUxNTI0OWVjYjAxODUyNGZmYTM3NjY3M2IwZWNjYTU3OWEwYjE5NGMyNQ==";
                String rrr = "";
                String apiKey = "https://remitademo.net";
                RemitaInlinePaymentSDK remitaSDK = RemitaInlinePaymentSDK.getInstance();
                // The listener is set on the instance from getInstance before initiatePayment, so
                // the result is delivered to this fragment's onPaymentCompleted.
                remitaSDK.setRemitaGatewayPaymentResponseListener(RemitaPaymentFragment.this::onPaymentCompleted);

                // The amount is the fee string from the fetched fee data, while the currency and
                // names come from the registration model.
                remitaSDK.initiatePayment(
                        getActivity(),
                        apiKey,
                        merchantId,
                        email,
                        registrationFee.getData().getFee(),
                        currency,
                        firstName,
                        lastName,
                        rrr,
                        phone,
                        orderId,
                        "registration fee"
                );
            }
        });

        return  view;
    }


    /**
     * Requests the fee item for the current user name and session id, with "fee" as the item type,
     * and fills the header views on success.
     */
    public  void getFeeDetails( ){
        new ShowDialog(getActivity()).show(true);
        Call<GetRegistrationFee> call = APIClient.getClient().create(ApiInterface.class)
                .getRegistrationFeeDetails(Constants.getHeaders(),    RegistrationStudentActivity.registrationStudentModel.userName,"fee", String.valueOf(RegistrationStudentActivity.registrationStudentModel.sessionId));
        call.enqueue(new Callback<GetRegistrationFee>() {
            @Override
            public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {

                new ShowDialog(getActivity()).hide(true);
                // A response that arrives after the fragment has left its activity is dropped
                // here, before any view or context is touched.
                if (getActivity() == null) return;

                // A status code of 1 counts as failure, and any other code with a body counts as
                // success. Without a body, the message is read from the error body through
                // BaseResponse.error.
                if (response.body() != null && response.body().getStatusCode() != 1){

                    // The field is assigned before setData is called, because setData reads the
                    // fee through this field rather than its parameter, and the pay button checks
                    // it too.
                    registrationFee = response.body();
                    setData(registrationFee);

                }else {
                    Toast.makeText(getContext().getApplicationContext(), ""+(response.body() != null ? response.body().getMessage() : BaseResponse.error(response).getMessage()) , Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                // Network or conversion failures show the throwable's message as a toast.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage() , Toast.LENGTH_SHORT).show();


            }
        });


    }

    /**
     * Each of title, description and fee is written only when non-null, so a missing value leaves
     * the layout's text in place.
     */
    @SuppressLint("SetTextI18n")
    void setData(GetRegistrationFee registrationFee)
    {
        if (registrationFee.getData().getTitle() !=null){
            title.setText(""+registrationFee.getData().getTitle());

        }
        if (registrationFee.getData().getDescription() !=null){
            // The description is parsed as HTML, so markup from the server is rendered as styled
            // text.
            description.setText(Html.fromHtml(""+registrationFee.getData().getDescription()));

        }

        if (registrationFee.getData().getFee() !=null){
            final NumberFormat formatter = NumberFormat.getNumberInstance();
            String currency = RegistrationStudentActivity.registrationStudentModel.currencyString;

            // Shown as the currency, a space, then the raw fee string; for currency "NGN" and fee
            // "5000" the text is "NGN 5000".
            tv_fee.setText(  currency +" "+this.registrationFee.getData().getFee());

        }
    }

    private void feeBusinessDetail(){
        ServerApi.getRegistrationFeeDetails(getActivity(),    RegistrationStudentActivity.registrationStudentModel.userName, RegistrationStudentActivity.registrationStudentModel.sessionId,"business_account",new ServerApi.OnFinishedListener<GetRegistrationFeeBusiness>() {
            @Override
            public void onFinishedListener(GetRegistrationFeeBusiness responseBody) {
                if (getActivity() == null) return;



                if (responseBody.getStatusCode() == 1){

                    Toast.makeText(getContext().getApplicationContext(), ""+responseBody.getMessage(), Toast.LENGTH_SHORT).show();
                }



            }

        });

    }

    /**
     * Gateway callback. The whole response is logged and shown as JSON, and only a response that
     * carries payment data goes on to be recorded; otherwise the flow stops here.
     */
    @Override
    public void onPaymentCompleted(PaymentResponse response) {
        Log.d("Response: ", JsonUtil.toJson(response) );
        Toast.makeText(getActivity().getApplicationContext(), JsonUtil.toJson(response) , Toast.LENGTH_LONG).show();
        if (response.getPaymentResponseData() != null) {



            insertTransaction(response.getPaymentResponseData());

        }
    }

    /**
     * Asks the server for the invoice of the current user name. An ok body opens the success popup
     * with its download link, and a not-ok body with a message shows an error alert. A non-success
     * HTTP code shows the message from the parsed error body.
     */
    public void downloadInvoice() {

        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class)
                .downloadInvoice(Constants.getHeaders(),  RegistrationStudentActivity.registrationStudentModel.userName);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {

                    if (response.body() != null ) {

                        // A not-ok body whose message is empty ends here silently.
                        if (response.body().isOk()) {
                            showPopupSuccess(response.body());


                        } else if (!TextUtils.isEmpty(response.body().getMessage()))
                            alertView(response.body().getMessage(), "Error");
                    }
                } else {

                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();


            }
        });

    }

    /**
     * Records the gateway payment with the server: the gateway's reference and amount, the user
     * name as registration number, the configured public key, and fixed fee-name and gateway
     * labels. Only an ok reply moves on to registration, and the same payment data is passed
     * along.
     */
    private void insertTransaction(PaymentResponseData paymentResponseData) {
        String refNo = paymentResponseData.getPaymentReference();
        String regNo = RegistrationStudentActivity.registrationStudentModel.userName;
        String key = Constants.PUBLIC_KEY_REMITA;
        String feeName = "registration";
        // The amount comes from the gateway's reply, not from the fetched fee, so the record
        // carries the amount the gateway reported.
        String fee = paymentResponseData.getAmount();
        String paymentGateway = "remita";
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class)
                .addRegisterationTransaction(Constants.getHeaders(),refNo,regNo,key,feeName, fee, paymentGateway);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {

                    if (response.body() != null ) {

                        if (response.body().isOk()) {

                            registration( paymentResponseData);


                        } else if (!TextUtils.isEmpty(response.body().getMessage()))
                            alertView(response.body().getMessage(), "Error");
                    }
                } else {

                    // For a non-2xx reply Retrofit gives no body, so the message is read from the
                    // error body instead.
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();


            }
        });


    }


    /**
     * A plain alert with the given title and message and a single OK button that only dismisses
     * it. It is used for server messages on not-ok replies.
     */
    private void alertView( String message , String title ) {

        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(getActivity() )
                .create();
        alert.setTitle(title);

        alert.setMessage(message);

        alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        alert.show();
    }
    /**
     * Shows the payment-success layout inside an AlertDialog whose download button fetches the
     * receipt from the response's download link.
     */
    public void showPopupSuccess(BaseResponse baseResponse) {


        AlertDialog  dialog = new AlertDialog.Builder(getActivity()).create();

        View dialogView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);

        final PopupWindow popupWindow = new PopupWindow(
                dialogView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        // Together with the hidden close button, making the dialog non-cancelable leaves the
        // download button as the only way to close it.
        dialog.setCancelable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));


        Button button_download;


        Button tv_close;


        button_download = dialogView
                .findViewById(R.id.button_download);





        tv_close =  dialogView.findViewById(R.id.tv_close);


        button_download.setVisibility(View.VISIBLE);

        tv_close.setVisibility(View.GONE);
        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes first, so it no longer covers the screen while the download
                // runs.
                dialog.dismiss();

                String fullPath = baseResponse.getDownload_link();
                // An SCCA folder under external storage is created if it is absent before the
                // downloader runs; mkdirs also creates any missing parent folders.
                String SCCA_path = Environment.getExternalStorageDirectory()+"/"+"SCCA";
                File dir = new File(SCCA_path);
                if(dir.exists() == false)
                {
                    dir.mkdirs();
                }
                FileDownloader fileDownloader=new FileDownloader(getActivity());
                // The download is handed to FileDownloader with the response's link and fixed
                // receipt labels.
                fileDownloader.downloadFile(fullPath,"FeeReceipt" , "feeReceipt","registration");

            }
        });









        dialog.setView(dialogView);
        dialog.show();
    }



    /**
     * Submits the whole static registration model, with headers that carry no token, once the
     * payment has been recorded.
     */
    public void registration(PaymentResponseData paymentResponseData) {




        new ShowDialog(getActivity()).show(true);
        String json = new Gson().toJson(RegistrationStudentActivity.registrationStudentModel);
        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class)
                .registration(Constants.getHeadersWithoutToken(),RegistrationStudentActivity.registrationStudentModel);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    if (response.body() != null ) {

                        if (response.body().isOk()) {
                            // The model is saved to shared preferences before the dialog appears,
                            // so it is stored even if the user never presses OK.
                            saveStudentData(RegistrationStudentActivity.registrationStudentModel);

                            // The dialog cannot be cancelled, so the only way out is OK, which
                            // then fetches the invoice.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Payment Successful")
                                    .setMessage("Your registration is being processed and the information provided is subject to approval")

                                    .setCancelable(false)

                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();


                                            downloadInvoice();



                                        }
                                    })


                                    .show();


                        } else {

                            // A not-ok reply shows the server's message, and its OK restarts the
                            // app at the login screen.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())

                                    .setCancelable(false)

                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @SuppressLint("UseRequireInsteadOfGet")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent =  new Intent(getActivity(), LoginActivity.class);
                                            // NEW_TASK together with CLEAR_TASK empties the task's
                                            // back stack, so pressing back does not return to the
                                            // registration screens.
                                            intent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            dialog.dismiss();

                                        }
                                    })


                                    .show();


                        }
                    }
                } else {

                    // A non-success HTTP code shows the message from the parsed error body, and no
                    // dialog is shown.
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();


            }
        });

    }


    /**
     * Persists the model through SharedPreferenceManager using the application context; this needs
     * the fragment to still be attached to an activity.
     */
    private void saveStudentData( RegistrationStudentModel registrationStudentModel) {
        new SharedPreferenceManager(getActivity().getApplicationContext()).saveStudentRegistrationData(registrationStudentModel);
    }
}
