/*
 * Fetches the school's fee list once per created view and adds one TextView per fee to a
 * LinearLayout. A logout answer ends the session. Network failures show a toast. Other
 * unsuccessful answers leave the list empty.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;

import java.text.NumberFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** "All Fees Details": the school's fee schedule for the student (GET school/fees), one line an item. */
public class AllFeeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_fee, container, false);
        LinearLayout list = view.findViewById(R.id.all_fee_list);
        // Lines are appended to the freshly inflated layout, so a recreated view starts empty and
        // fetches again.
        APIClient.getClient().create(ApiInterface.class).getAllFees(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetAllFeeResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAllFeeResponse>>> call, Response<BaseResponse<List<GetAllFeeResponse>>> response) {
                // The answer can arrive after the fragment has left its activity, when there is no
                // context to build views with.
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                    for (GetAllFeeResponse fee : response.body().getData()) {
                        TextView line = new TextView(getActivity());
                        // These padding values are raw pixels, not density-independent units.
                        line.setPadding(24, 12, 24, 12);
                        // A fee with termId 2, itemName "Tuition" and amount 15000 shows as "2:
                        // Tuition  " followed by PayActivity's shared currency and "15,000",
                        // grouped per the default locale.
                        line.setText(fee.termId + ": " + fee.itemName + "  " + PayActivity.currency + " " + NumberFormat.getNumberInstance().format(fee.amount));
                        list.addView(line);
                    }
                } else if (response.body() != null && response.body().isLogout()) {
                    Tools.logout(getActivity());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAllFeeResponse>>> call, Throwable t) {
                if (getActivity() != null) Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
