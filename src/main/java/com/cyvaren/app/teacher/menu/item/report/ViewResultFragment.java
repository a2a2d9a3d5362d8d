/*
 * Shows a teacher's students for one report session and lets the list be filtered by name.
 * onViewCreated embeds a ClassDepartmentSelectionFragment that gets the session id. Its callbacks
 * set selectedData and start a network request, and a successful reply replaces the students list
 * and refills the adapter. Search only filters the students already loaded, in memory, and
 * clearing the search text brings back the full list. The static studentReportDataItemlist and
 * sessionpos must be set, by newInstance or by onCreate from the arguments, before onViewCreated
 * or a request reads the session id from them.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for both pull-to-refresh and the embedded class/department selector, so
 * every reload starts from one of those two paths.
 */
public class ViewResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    private SharedPreferenceManager sharedPreferenceManager;
    private RecyclerView                recyclerView;
    private TextView                    noInfoTextview;
    /**
     * Full list from the last successful load; searches build new filtered lists from it and never
     * change it.
     */
    private List<GetStudentsResponse>   students;
    public static GetReportDataResponseLatest  studentReportDataItemlist;
    /**
     * Index into studentReportDataItemlist.studentReportData; the session id sent to the selector
     * and to the server is read at this position.
     */
    public static int sessionpos;
    private EditText searchEt;
    /**
     * Null until the selector reports a choice; onRefresh reloads only when it is set.
     */
    private GetTeacherBasicData selectedData;
    private SwipeRefreshLayout        refreshLayout;
    /**
     * Stays null until the first successful reply, so the adapter is first built with null here.
     */
    private GetClassDataResponse classDataResponse;
    private StudentPickReportAdapter         adapter;

    /**
     * Arguments are kept in static fields, so every instance reads the values from the latest
     * call. They also go in the arguments Bundle, from which onCreate sets them again after the
     * process was restarted.
     */
    public static Fragment newInstance(GetReportDataResponseLatest studentReportDataItemList, int pos) {
        sessionpos=pos;
        studentReportDataItemlist=studentReportDataItemList;
        final ViewResultFragment fragment         = new ViewResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_data", studentReportDataItemList);
        bundle.putInt("session_pos", pos);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because the arguments Bundle is read without a
        // null check.
        studentReportDataItemlist = (GetReportDataResponseLatest) getArguments().getSerializable("report_data");
        sessionpos = getArguments().getInt("session_pos");
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_result_fragment, container, false);
        searchEt=view.findViewById(R.id.search);
        ImageView   search                = view.findViewById(R.id.searchBtn);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout    = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        students = new ArrayList<>();
        adapter  = new StudentPickReportAdapter(getActivity(), students,classDataResponse);
        // Stable ids rely on the adapter returning a distinct id for each student.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
// Capture search button clicks.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty query on a click shows a warning instead of filtering, unlike typing,
                // which filters silently.
                String query=searchEt.getText().toString();
                if (!TextUtils.isEmpty(query)){
                    hideKeyboard();
                    searchStudent(query,true);
                }else {
                    showErrorDialog("Please input something to search.");
                }

            }
        });

// Capture the search button of the keyboard.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard();
                    String query=searchEt.getText().toString();
                    if (!TextUtils.isEmpty(query)){
                        searchStudent(query,true);
                    }else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the search.
                return false;
            }
        });

// Capture search input text if empty fullfill again the recyclerview.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke filters with clicked set to false, so no dialog pops up while
                // typing; an empty field restores the whole loaded list.
                if (!TextUtils.isEmpty(s.toString())){
                    searchStudent(s.toString(),false);
                }else {
                    adapter.setData(students,classDataResponse, selectedData);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment         selectionFragment = new ClassDepartmentSelectionFragment();
        Bundle                                   bundle          = new Bundle();
        // The session id comes from the static report data at sessionpos, so that index must be in
        // range when the view is created.
        bundle.putString("session_id",""+studentReportDataItemlist.studentReportData.get(sessionpos).id);
        selectionFragment.setArguments(bundle);
        selectionFragment.setSelectionChangeListener(ViewResultFragment.this);
        // replace rather than add keeps a single selector in the container if the view is created
        // again.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer,selectionFragment).commit();
    }

    @Override
    public void onRefresh() {
        // Only class teachers with a class chosen reload. Clearing the search first goes through
        // the text watcher, which resets the list to all students.
        if (sharedPreferenceManager.isClassTeacher() && selectedData != null) {
            searchEt.setText("");
            getStudentByClassSectionDepartment(selectedData);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Case-insensitive substring match on the name; for example, the query "an" keeps "Ann" and
     * "Dana" but not "Bob". The clicked flag decides whether an empty result also raises a dialog.
     */
    private void searchStudent(String query, boolean clicked){
        List<GetStudentsResponse> filteredStudents=new ArrayList<>();

        if (students!=null && !students.isEmpty()){
            for (GetStudentsResponse student:students){
                if (student.name.toLowerCase().contains(query.toLowerCase())){
                    filteredStudents.add(student);
                }
            }

            if (!filteredStudents.isEmpty()){
                adapter.setData(filteredStudents,classDataResponse,selectedData);
            }else {
                if (clicked){
                    showErrorDialog("Sorry, no matches found for your query.");
                    // The list is emptied behind the dialog; tapping OK clears the search text,
                    // and the text watcher then restores the full list.
                    adapter.setData(new ArrayList<>(),classDataResponse,selectedData);
                }else {
                    adapter.setData(new ArrayList<>(),classDataResponse,selectedData);
                }

            }
        }else {

            if (clicked){
                showErrorDialog("Sorry, no matches found for your query.");

            }
        }

    }

    private void showErrorDialog(String message){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Warning!");
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the text fires the text watcher with an empty string, which resets the
                // adapter to all loaded students.
                searchEt.setText("");
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    public void hideKeyboard(){
        InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The root view's window token is used, so the keyboard closes whichever child holds
        // focus.
        imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(),0);
    }
    /**
     * Request method to get student information based on class id, section id, department id and session id.
     * @param data class data selection instance holder.
     */
    private void getStudentByClassSectionDepartment(GetTeacherBasicData data){
        if(data!=null){

            final ShowDialog showDialog = new ShowDialog(getActivity());
            showDialog.show(true);
            ApiInterface apiService =
                    APIClient.getClient().create(ApiInterface.class);
            // Class, section and department ids are turned into strings by concatenation, and the
            // session id is read from the same static report data as the selector's.
            Call<BaseResponse<GetClassDataResponse>> call = apiService.getStudentByClassSectionDepartment(Constants.getHeaders(),data.classId+"",data.sectionId+"",data.departmentId+"",studentReportDataItemlist.studentReportData.get(sessionpos).id+"");
            call.enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetClassDataResponse>> call, Response<BaseResponse<GetClassDataResponse>> response) {

                    // The progress dialog and the refresh spinner are stopped first so that they
                    // close whatever the response holds.
                    new ShowDialog(getActivity()).hide(true);
                    // Once the fragment is detached there is no activity to update views or show
                    // messages in, so the reply is dropped.
                    if (getActivity() == null) return;
                    if(refreshLayout!=null)
                        refreshLayout.setRefreshing(false);
                    if(response.isSuccessful()){
                        if(response.body()!=null){
                            BaseResponse<GetClassDataResponse> allClassAndSubjectResponse = response.body();

                            if (allClassAndSubjectResponse.isOk()) {
                                // Stored even when it has no students, so later adapter calls from
                                // search pass the newest reply.
                                classDataResponse = allClassAndSubjectResponse.getData();
                                if (classDataResponse!=null && classDataResponse.students!=null &&!classDataResponse.students.isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInfoTextview.setVisibility(View.GONE);
                                    // Replacing students here makes later searches filter the
                                    // newly loaded class instead of the previous one.
                                    students= classDataResponse.students;
                                    adapter.setData(students, classDataResponse,selectedData);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                }
                            } else {
                                // When the server reports not-ok, only the logout case is acted
                                // on; any other not-ok reply shows nothing.
                                if (allClassAndSubjectResponse.isLogout())
                                    Tools.logout(getActivity());
                            }
                        }
                    } else {
                        // A non-success HTTP status is turned into a BaseResponse from the error
                        // reply, and its message is shown as a toast.
                        BaseResponse errorcontent = BaseResponse.error(response);
                        Toast.makeText(getActivity(), errorcontent.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetClassDataResponse>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    if(refreshLayout!=null)
                        refreshLayout.setRefreshing(false);
                    // String concatenation turns a null failure message into the text "null"
                    // rather than passing null to the toast.
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> mClassRoomDataList) {

        // A null or empty list of choices means the teacher has no class to show, so only the info
        // text is set.
        if(mClassRoomDataList==null||mClassRoomDataList.isEmpty()){
            showInfo("No Students Available");
        }else{
            // With several choices the user must pick one, for example three classes lead to the
            // select-class prompt. A single choice is loaded at once, and the selector is hidden
            // because there is nothing to pick.
            if(mClassRoomDataList.size()>1){
                showInfo(getString(R.string.selectClass));
            } else if(mClassRoomDataList.size()==1){
                selectedData = mClassRoomDataList.get(0);
                getStudentByClassSectionDepartment(selectedData);
                getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData data, int type) {
        // Each change from the selector replaces the selection and starts a new request; the
        // current search text is left as it is.
        selectedData=data;
        getStudentByClassSectionDepartment(selectedData);
    }

    @Override
    public void onError(Exception e) {
        // Any error from the selector ends in the same generic message, and the exception itself
        // is not shown.
        showInfo("Something Went Wrong");
    }

    /**
     * Only shows the text view; the recycler keeps its current visibility, so stale rows can stay
     * on screen next to the message.
     */
    public void showInfo(String message){
        noInfoTextview.setVisibility(View.VISIBLE);
        noInfoTextview.setText(message);
    }
}
