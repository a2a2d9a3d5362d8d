/*
 * Loads the student's subscription rows into NewFeesInfoAdapter, which calls back here to pay or
 * to fetch a receipt. Paying fills a StoreSubscription plus the static PayActivity.payableFee and
 * pushes RemitaFeePaymentFragment onto the fee container's back stack. A receipt request returns a
 * link that FileDownloader saves under FeeReceipt and opens. The payment type chosen in
 * onCreateView is reused by both callbacks.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.GetSubscriptionFeeBusiness.Subscription;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "ICT Subscription": the student's report subscription (fee/accounts/{id}), by term or by session
 * as the sign-in answer's subscription type says. What is chosen is paid on the payment screen; a
 * paid row's receipt is fetched with get/paid/subscriptions.
 */
public class FeeTermFragment extends Fragment implements NewFeesInfoAdapter.OnSubscriptionListener {

    /**
     * "term" or "session", set in onCreateView and used in the payment body and the receipt query.
     */
    private String paymentType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fee_term, container, false);
        SharedPreferenceManager manager = new SharedPreferenceManager(getActivity().getApplicationContext());
        // Only the exact value "term" selects term mode; any other stored value means session.
        boolean byTerm = manager.getSubscrtiptiontype().equals("term");
        paymentType = byTerm ? "term" : "session";
        // These adapter fields are static and so outlive earlier screens; they are cleared before
        // a new adapter is made.
        NewFeesInfoAdapter.checkbox = null;
        NewFeesInfoAdapter.downloadIcon = null;
        NewFeesInfoAdapter.text_fee = null;
        NewFeesInfoAdapter adapter = new NewFeesInfoAdapter(byTerm, this);
        RecyclerView list = view.findViewById(R.id.subscription_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        View pay = view.findViewById(R.id.pay_button);
        // The Pay button appears only in term mode; in session mode payment starts from the
        // adapter's own callback.
        pay.setVisibility(byTerm ? View.VISIBLE : View.GONE);
        pay.setOnClickListener(v -> onPay(adapter.getChosen()));
        String studentId = String.valueOf(manager.getUserInfo().getData().getId());
        ServerApi.getSubscriptionFeeData(getActivity(), studentId, result -> {
            if (getActivity() == null) return;
            if (result.getStatusCode() == 200) {
                adapter.setData(result.data);
            } else if (result.getStatusCode() == 401) {
                Tools.logout(getActivity());
            } else {
                // The status code 1 is shown as "No Internet"; any other code shows the server's
                // message.
                Toast.makeText(getActivity(), result.getStatusCode() == 1 ? "No Internet" : result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /** Opens the payment screen over Fees for the rows chosen; its back returns here. */
    @Override
    public void onPay(List<Subscription> rows) {
        if (rows.isEmpty()) {
            Toast.makeText(getActivity(), "Choose the terms to pay", Toast.LENGTH_SHORT).show();
            return;
        }
        StoreSubscription subscription = new StoreSubscription();
        // The session is taken from the first chosen row only.
        subscription.session_id = rows.get(0).session_id;
        subscription.payment_type = paymentType;
        // payableFee is static, so it is zeroed first; otherwise the previous total would carry
        // over. Rows for terms 1 and 2 at 5000 each give 10000 and term_ids [1, 2].
        PayActivity.payableFee = 0;
        for (Subscription row : rows) {
            PayActivity.payableFee += row.amount;
            // A session row has no term_id and adds none.
            if (row.term_id != null) subscription.term_ids.add(row.term_id);
        }
        Bundle args = new Bundle();
        args.putSerializable("subscription", subscription);
        RemitaFeePaymentFragment payment = new RemitaFeePaymentFragment();
        payment.setArguments(args);
        // Back-stacking the replacement makes the back button pop the payment screen and return to
        // this fragment.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fee_container, payment).addToBackStack(null).commit();
    }

    @Override
    public void onDownload(Subscription row) {
        // A session-wide row has no term, so a null term is sent and the receipt is named after
        // the session.
        String term = row.term_id == null ? null : String.valueOf(row.term_id);
        APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), String.valueOf(row.session_id), term, paymentType).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                    // The answer's data is taken to be the receipt link. Session 4 and term 2 give
                    // subscriptionReceipt-4-2.pdf, and a session row gives
                    // subscriptionReceipt-4-session.pdf.
                    new FileDownloader(getActivity()).downloadFile((String) response.body().getData(), "FeeReceipt", "subscriptionReceipt-" + row.session_id + "-" + (term == null ? "session" : term), "fee");
                } else if (response.body() != null && response.body().isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    // A rejected call has no body, so its error body is parsed instead to get the
                    // server's message.
                    BaseResponse error = response.body() != null ? response.body() : new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (getActivity() != null) Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
