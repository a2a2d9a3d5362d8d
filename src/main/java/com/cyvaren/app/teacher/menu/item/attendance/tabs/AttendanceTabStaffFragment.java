/*
 * Lists attendance records as single text lines and lets the user switch between the "class" and
 * "gate" kinds. onCreateView wires a ListView to an ArrayAdapter built over the rows field, hooks
 * each button to getHistory with its kind, and loads "class" at once. getHistory sends one
 * asynchronous request with the kind and "50". An OK answer replaces rows and refreshes the list
 * and the empty message, a logout answer signs the user out, and an HTTP error shows the server's
 * message. Answers that arrive after the fragment has lost its activity are dropped.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The "Attendance" tab of the teacher home: the students' class or gate attendance history. */
public class AttendanceTabStaffFragment extends Fragment {

    /**
     * Backing list the adapter is built over; it is only cleared and refilled in place, so the
     * adapter must be notified after each change.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_tab_staff_fragment, container, false);
        emptyView = view.findViewById(R.id.no_attendance);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
        ((ListView) view.findViewById(R.id.attendance_list)).setAdapter(adapter);
        // Each press starts its own request and the old rows stay until it answers; if both kinds
        // are pressed quickly, whichever reply arrives last fills the list.
        view.findViewById(R.id.class_attendance).setOnClickListener(v -> getHistory("class"));
        view.findViewById(R.id.gate_attendance).setOnClickListener(v -> getHistory("gate"));
        getHistory("class");
        return view;
    }

    private void getHistory(String type) {
        APIClient.getClient().create(ApiInterface.class).getAttendanceslisthistory(Constants.getHeaders(), type, "50")
                .enqueue(new Callback<BaseResponse<List<GetStudentAttendanceResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetStudentAttendanceResponse>>> call, Response<BaseResponse<List<GetStudentAttendanceResponse>>> response) {
                        // The reply can come after the fragment is detached; without this check
                        // the Toast and logout calls would get a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // A 2xx reply with no body falls through both branches and leaves the list
                        // as it was.
                        if (response.isSuccessful() && response.body() != null) {
                            // A body that is neither OK nor logout changes nothing and shows no
                            // message.
                            if (response.body().isOk()) {
                                // Cleared first so records of the other kind never mix with these.
                                rows.clear();
                                for (GetStudentAttendanceResponse attendance : response.body().getData()) {
                                    // One line per record: name, status and date joined by two
                                    // spaces.
                                    rows.add(attendance.name + "  " + attendance.status + "  " + attendance.date);
                                }
                                adapter.notifyDataSetChanged();
                                // The empty message shows only when an OK reply held no records.
                                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        } else if (!response.isSuccessful()) {
                            BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetStudentAttendanceResponse>>> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
