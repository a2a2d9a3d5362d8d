/*
 * Lets a user choose a class, a division arm and a department for one report session, then fetches
 * the students matching those choices and lists them. onCreate restores the report data and
 * session index from the arguments and starts loading school data, whose callback fills the three
 * option lists that the pick popups read. The filter popup's button, and later a pull to refresh,
 * call getReport. getReport needs all three selected ids and sends them with the id of the session
 * at sessionpos. Its successful reply replaces the list adapter through upDateUI.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;

/**
 * Fragment for choosing filters and showing the student list. Its selection state lives in
 * instance fields shared by the filter popup, the pick popups and the network callbacks.
 */
public class ViewResultPrincipalFragment extends Fragment {

    /**
     * Root view of the fragment layout, used only as the anchor when the full-screen filter popup
     * is shown.
     */
    private View mainContainer;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every successful report reply, never updated in place.
     */
    private StudentPickReportAdapter studentPickReportAdapter;

    /**
     * These are static, so they are shared by every instance. getReport reads both; newInstance
     * also puts them in the arguments, from which onCreate sets them again after the process was
     * restarted.
     */
    public static int sessionpos;
    public static GetReportDataResponseLatest studentReportDataItemlist;
    /**
     * These point into the filter popup layout and are reassigned each time that popup opens. The
     * pick popups write the chosen name into whichever instance is current.
     */
    private TextView divisionText, classText;
    /**
     * Last successful report reply, read by upDateUI for both the student list and the whole
     * response.
     */
    private GetClassDataResponse classDataResponse;
    /**
     * Stays null until getSchoolData succeeds. Each list's order matches the names shown in its
     * pick popup, so a clicked position indexes both.
     */
    private List<GetSchoolDataResponse.Class> classes;
    private List<GetSchoolDataResponse.DivisionArm> divisions;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the user picks an item. getReport refuses to run while any of the three selected
     * ids is null. Because they are fields, choices survive closing and reopening the filter
     * popup.
     */
    private Integer selectedClassId, selectedDivisionId;
    private View divisionContainer, classContainer;
    private View departmentContainer;
    private TextView departmentTxt;
    private List<GetSchoolDataResponse.Department> departments;
    private Integer selectedDepartmentId;

    /**
     * Sets the static fields at once and also bundles both values, so a fragment restored without
     * this call still gets them back in onCreate.
     */
    public static Fragment newInstance(GetReportDataResponseLatest response, int currentsession) {
        sessionpos = currentsession;
        studentReportDataItemlist = response;
        Fragment fragment = new ViewResultPrincipalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_data", response);
        bundle.putInt("session_pos", currentsession);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance. With no arguments, getArguments
        // returns null and this line throws.
        studentReportDataItemlist = (GetReportDataResponseLatest) getArguments().getSerializable("report_data");
        sessionpos = getArguments().getInt("session_pos");
        // Starts the school data request before any view exists, so the option lists may already
        // be filled by the time the user opens a pick popup.
        getSchoolData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.view_result_principal, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainContainer = view.findViewById(R.id.root);
        TextView actionBtn = view.findViewById(R.id.viewStudentReport);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.studentListView);
        // Student list starts empty and only gets an adapter after the first successful report.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A pull to refresh repeats the last query without the progress dialog, since the refresh
        // spinner already shows progress.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        actionBtn.setOnClickListener(this::onViewReportClick);
    }

    public void onRefresh() {
        getReport(false);
    }

    public void onViewReportClick(View v) {
        showStudentFilterDialog();
    }

    private void showStudentFilterDialog() {
        // Full-screen popup holding the filter form. Being focusable lets it take touches and the
        // back key; outside touches do not dismiss it.
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.filter_student_layout, null, false);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        final TextView getReport = layout.findViewById(R.id.getReport);
        // Fresh views are looked up on every opening, which replaces the fields that the pick
        // popups write into.
        classText = layout.findViewById(R.id.class_name);
        divisionText = layout.findViewById(R.id.division_name);
        divisionContainer = layout.findViewById(R.id.division_container);
        departmentContainer = layout.findViewById(R.id.department_container);
        departmentTxt = layout.findViewById(R.id.department_name);
        classContainer = layout.findViewById(R.id.class_container);
        ImageView cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> popupWindow.dismiss());

        classContainer.setOnClickListener(v -> selectClass());
        departmentContainer.setOnClickListener(v -> selectDepartment());
        divisionContainer.setOnClickListener(v -> selectDivision());
        // Dismissing first and then calling getReport(true) shows the progress dialog over the
        // fragment instead of over the form.
        getReport.setOnClickListener(v -> {
            popupWindow.dismiss();
            getReport(true);
        });
        // If the anchor's window token is no longer valid, the exception is printed and no popup
        // appears, rather than crashing.
        try {
            popupWindow.showAtLocation(mainContainer, Gravity.CENTER, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void selectClass() {
        // Does nothing when the class list is null or empty. The department and division pickers
        // check only for null, so an empty list there opens an empty popup.
        if (classes != null && !classes.isEmpty()) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);

            View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setFocusable(true);
            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            final List<String> names = new ArrayList<>();

            // Names are added in list order, so position 2 in the popup maps to classes.get(2).
            for (GetSchoolDataResponse.Class aClass : this.classes) {
                names.add(aClass.values);
            }

            StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), names);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    classText.setText(names.get(position));
                    // The position indexes the classes list directly, which holds because names
                    // was built from it in the same order.
                    selectedClassId = classes.get(position).id;
                    popupWindow.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
            // The popup is placed at the container's window coordinates, moved down by its height,
            // so it opens just below the tapped row.
            int[] location = new int[2];
            classContainer.getLocationInWindow(location);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + classContainer.getHeight());
        }
    }

    private void selectDepartment() {
        // School data may not have loaded yet
        if (departments == null) {
            return;
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> names = new ArrayList<>();

        // Same pattern as selectClass: names mirror the departments order so the click position
        // gives the matching id.
        for (GetSchoolDataResponse.Department department : departments) {
            names.add(department.values);
        }

        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), names);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                departmentTxt.setText(names.get(position));
                // Only the id is sent later; the text is just shown in the form.
                selectedDepartmentId = departments.get(position).id;
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        int[] location = new int[2];
        departmentContainer.getLocationInWindow(location);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + departmentContainer.getHeight());
    }


    private void selectDivision() {
        // School data may not have loaded yet
        if (divisions == null) {
            return;
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> names = new ArrayList<>();

        // Division arm names in the same order as the divisions list.
        for (GetSchoolDataResponse.DivisionArm divisionArm : this.divisions) {
            names.add(divisionArm.values);
        }

        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), names);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                divisionText.setText(names.get(position));
                selectedDivisionId = divisions.get(position).id;
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // Anchors the list under the division row, as the other pickers do for their own rows.
        int[] location = new int[2];
        divisionContainer.getLocationInWindow(location);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + divisionContainer.getHeight());
    }


    private void getSchoolData() {
        // Progress dialog is hidden in both callbacks, before the activity check, so it is cleared
        // even when the fragment has been detached.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        apiService.getSchoolData(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
            @Override
            public void onResponse(@NotNull Call<BaseResponse<GetSchoolDataResponse>> call, @NotNull Response<BaseResponse<GetSchoolDataResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The reply can arrive after the fragment is detached; with no activity there is
                // nothing to update or toast on.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A body flagged as no connection only shows a toast and leaves the option
                        // lists unchanged.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!response.body().isOk()) {
                                // A not-ok reply shows the success popup only when it carries both
                                // the logout flag and a school name. Every other not-ok reply logs
                                // the user out.
                                if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                    Tools.showPopupSuccess(response.body(), getActivity());
                                } else {
                                    Tools.logout(getActivity());
                                }
                            } else {
                                // Only stores the lists; no view changes here, and the next tap on
                                // a filter row reads them.
                                classes = response.body().getData().classes;
                                divisions = response.body().getData().divisionArm;
                                departments = response.body().getData().departments;
                            }
                        }
                    }
                } else {
                    // Non-2xx replies are turned into a BaseResponse by BaseResponse.error, and
                    // its message is shown.
                    BaseResponse mError = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), mError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NotNull Call<BaseResponse<GetSchoolDataResponse>> call, @NotNull Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // String concatenation turns a null message into the text "null" instead of
                // passing null to the toast.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getReport(boolean showProgress) {
        // Refresh can land here too, so the spinner is stopped even though no request is made.
        if (selectedClassId == null || selectedDivisionId == null || selectedDepartmentId == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select all parameters", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);

        } else {
            new ShowDialog(getActivity()).show(showProgress);
            ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
            // Ids go as decimal strings, for example selectedClassId 12 becomes "12". The session
            // id comes from the entry at index sessionpos, e.g. sessionpos 1 selects the second
            // entry, so sessionpos must be a valid index into studentReportData.
            apiService.getStudentsByClassForPrincipal(Constants.getHeaders(), String.format("%d", selectedClassId), String.format("%d", selectedDivisionId), String.format("%d", selectedDepartmentId), "" + studentReportDataItemlist.studentReportData.get(sessionpos).id)
                    .enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
                        @Override
                        public void onResponse(@NotNull Call<BaseResponse<GetClassDataResponse>> call, @NotNull Response<BaseResponse<GetClassDataResponse>> response) {
                            // Hides with the same flag that was used to show, so a refresh call
                            // that showed no dialog hides none.
                            new ShowDialog(getActivity()).hide(showProgress);
                            if (getActivity() == null) return;
                            swipeRefreshLayout.setRefreshing(false);
                            // An empty body ends quietly; the spinner was already stopped above.
                            if (response.body() == null) {
                                return;
                            }
                            // Ok replies replace the stored response and rebuild the list. A
                            // logout flag logs out. Any other not-ok reply is ignored without a
                            // message.
                            if (response.body().isOk()) {
                                classDataResponse = response.body().getData();
                                upDateUI();
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<BaseResponse<GetClassDataResponse>> call, @NotNull Throwable t) {
                            // Unlike onResponse, the failure path always hides with true, whatever
                            // flag the request was started with.
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) return;
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void upDateUI() {
        // The old adapter is detached before the new one is set.
        recyclerView.setAdapter(null);
        // The adapter gets the student list and the full response, which it may use beyond the
        // students.
        studentPickReportAdapter = new StudentPickReportAdapter(getActivity(), classDataResponse.students, classDataResponse);
        recyclerView.setAdapter(studentPickReportAdapter);
    }


}
