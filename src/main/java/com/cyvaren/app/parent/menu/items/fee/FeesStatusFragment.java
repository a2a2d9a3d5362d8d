/*
 * Loads the school fees once the view is built and lists them through FeesStatusAdapter. The
 * server returns fees that each hold a list of student fee records, and every record becomes one
 * TempFee row. The adapter starts empty and is only filled when a successful response arrives. The
 * static flagRefreshStatus is shared with other screens; when it is set, the next onResume clears
 * it and loads the list again. A logout answer ends the session, and a network failure shows its
 * message as a toast.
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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** "Fees Status": each term fee's payment state and receipt (GET fee, one row per student fee). */
public class FeesStatusFragment extends Fragment {

    /** A term fee with one of its student fee records. */
    public static class TempFee {
        /**
         * The fee the record belongs to; several rows share the same fee object when it has more
         * than one student fee.
         */
        public GetSchoolFeeResponse feeResponse;
        /**
         * The single record this row shows.
         */
        public GetSchoolFeeResponse.StudentFee studentFee;
    }

    /** Set after a receipt download; the list is then loaded again when the page comes back. */
    public static boolean flagRefreshStatus;

    /**
     * Built in onCreateView and filled by load's callback, so load must never run before the view
     * exists.
     */
    private FeesStatusAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fees_status, container, false);
        RecyclerView list = view.findViewById(R.id.fees_status_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; rows arrive only after the network call answers.
        adapter = new FeesStatusAdapter(getActivity(), null);
        list.setAdapter(adapter);
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one download causes exactly one reload however
        // many times the page resumes afterwards.
        if (flagRefreshStatus) {
            flagRefreshStatus = false;
            load();
        }
    }

    private void load() {
        APIClient.getClient().create(ApiInterface.class).getSchoolFee(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
                // The answer can arrive after the fragment has left its activity; without this
                // check, the logout and toast calls would get a null context.
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                    ArrayList<TempFee> rows = new ArrayList<>();
                    // Flattens fees into rows. For example, fees A with 2 records and B with 1
                    // give 3 rows in the order A1, A2, B1; a fee with no records adds no row.
                    for (GetSchoolFeeResponse fee : response.body().getData()) {
                        for (GetSchoolFeeResponse.StudentFee studentFee : fee.studentFee) {
                            TempFee row = new TempFee();
                            row.feeResponse = fee;
                            row.studentFee = studentFee;
                            rows.add(row);
                        }
                    }
                    // Replaces whatever rows the adapter held before, so a reload shows fresh data
                    // instead of adding to the old rows.
                    adapter.setData(rows);
                } else if (response.body() != null && response.body().isLogout()) {
                    Tools.logout(getActivity());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Throwable t) {
                // The empty string prefix turns a null message into the text "null" rather than
                // passing null to the toast.
                if (getActivity() != null) Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
