/*
 * Lists the student's term fees and, when a fee is tapped, opens a full-screen popup of its items
 * with a running total of those chosen. Pay hands the choice to PayActivity through static fields
 * rather than intent extras: feeID, student_fee_id, PayActivity.payableFee and outstandingAmount,
 * and Constants.staticArrayList. These must all be set before PayActivity starts. After each
 * successful load, the single static ValueChanged listener is told.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "Fee Info/Payment": the student's term fees (GET fee). Tapping a fee's Pay opens its items; the
 * parent picks the optional ones and pays the total online (PayActivity).
 */
public class FeesInfoFragment extends Fragment {

    /**
     * Called after every successful fee load, so the registered listener can refresh itself.
     */
    public interface ValueChanged {
        void onValueChange();
    }

    /** The fee and the student's fee record being paid. */
    public static int feeID;
    /**
     * Read by the payment step after PayActivity starts; each Pay press overwrites it along with
     * feeID.
     */
    public static Integer student_fee_id;
    /**
     * Static, so only one listener exists at a time, and it outlives the fragment that registered
     * it.
     */
    private static ValueChanged valueChanged;

    private FeesInfoAdapter adapter;

    public static void setonValueChangeclicklistener(ValueChanged listener) {
        valueChanged = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fees_info, container, false);
        RecyclerView list = view.findViewById(R.id.fees_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No listener is passed here; item taps are routed through the listener set just below.
        adapter = new FeesInfoAdapter(getActivity(), null);
        adapter.setOnsubmitReciptclicklistener(new FeesInfoAdapter.OnReciptItemlistener() {
            @Override
            public void onItemClicked(int position) {
                // A negative position, such as a view that is no longer bound, is ignored.
                if (position >= 0) showItems(adapter.getData().get(position));
            }

            @Override
            public void onsubmitRcptClicked(int position) {
            }
        });
        list.setAdapter(adapter);
        // Fees are refetched on every view creation.
        loadFees();
        return view;
    }

    private void loadFees() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getSchoolFee(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isOk()) {
                        adapter.setData(response.body().getData());
                        // The listener is told only after the adapter holds the new data.
                        if (valueChanged != null) valueChanged.onValueChange();
                    } else if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    } else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.errorBody() != null) {
                    BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Throwable t) {
                // The progress dialog is hidden on failure too, so it never stays up.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() != null) Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The fee's items: the unpaid ones are due, except the optional ("others") ones left unchecked. */
    private void showItems(GetSchoolFeeResponse fee) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.fees_info_popup, null, false);
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(R.style.MyAniam);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // rows starts with an empty Item ahead of the fee's items for the popup adapter. chosen is
        // indexed over fee.items only.
        List<GetSchoolFeeResponse.Item> rows = new ArrayList<>();
        rows.add(new GetSchoolFeeResponse.Item());
        rows.addAll(fee.items);
        boolean[] chosen = new boolean[fee.items.size()];
        // Every due item starts out chosen, so the first total is the full amount due.
        for (int i = 0; i < chosen.length; i++) chosen[i] = isDue(fee.items.get(i)) ;
        TextView total = popupView.findViewById(R.id.fee_total);
        RecyclerView list = popupView.findViewById(R.id.fee_items);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        FeesInfoPopupAdapter itemsAdapter = new FeesInfoPopupAdapter(getActivity(), rows);
        itemsAdapter.setonItemClickListener(new FeesInfoPopupAdapter.OnFeeItemChangeListner() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                // A box can only select a due item; checking a fully paid or ignored item leaves
                // it unchosen.
                chosen[position] = isChecked && isDue(fee.items.get(position));
                // Items at 100 (due) and 50 (fully_paid) give chosen [true, false] and a total of
                // 100.
                total.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(sum(fee.items, chosen)));
            }

            @Override
            public void onEditFeeClicked(int position, GetSchoolFeeResponse.Item item) {
            }
        });
        list.setAdapter(itemsAdapter);
        total.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(sum(fee.items, chosen)));
        Button pay = popupView.findViewById(R.id.pay_button);
        pay.setOnClickListener(v -> {
            double payable = sum(fee.items, chosen);
            // A zero total, for example when every due item is unchecked, opens no payment.
            if (payable <= 0) {
                Toast.makeText(getActivity(), "Nothing to pay", Toast.LENGTH_SHORT).show();
                return;
            }
            popup.dismiss();
            // Only the fee's first student record is used.
            GetSchoolFeeResponse.StudentFee studentFee = fee.studentFee.get(0);
            feeID = fee.id;
            student_fee_id = studentFee.id;
            PayActivity.payableFee = payable;
            // The stored outstanding amount minus this payment: 300 outstanding and 100 paid leave
            // 200.
            PayActivity.outstandingAmount = studentFee.getOutstandingAmount() - payable;
            // A fresh list replaces any earlier choice, and each chosen item carries its id and
            // amount for the payment body.
            Constants.staticArrayList = new ArrayList<>();
            for (int i = 0; i < chosen.length; i++) {
                if (chosen[i]) {
                    Addfee.Item item = new Addfee.Item();
                    item.id = fee.items.get(i).id;
                    item.paid_amount = fee.items.get(i).paid_amount;
                    Constants.staticArrayList.add(item);
                }
            }
            startActivity(new Intent(getActivity(), PayActivity.class));
        });
        popupView.findViewById(R.id.popup_close).setOnClickListener(v -> popup.dismiss());
        // The popup anchors on this fragment's root view, so it needs the view to still exist.
        popup.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private static boolean isDue(GetSchoolFeeResponse.Item item) {
        // Statuses compare case-insensitively, and a null status counts as due.
        return !"fully_paid".equalsIgnoreCase(item.item_status) && !"ignore".equalsIgnoreCase(item.item_status);
    }

    private static double sum(List<GetSchoolFeeResponse.Item> items, boolean[] chosen) {
        double total = 0;
        // Each item's amount is read from paid_amount; only indexes below chosen.length are
        // summed.
        for (int i = 0; i < chosen.length; i++) if (chosen[i]) total += items.get(i).paid_amount;
        return total;
    }
}
