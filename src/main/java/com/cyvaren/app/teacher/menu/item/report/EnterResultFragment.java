/*
 * Shows the students of a chosen class so a teacher can enter report results for one session.
 * newInstance stores the report data and a session index, and onCreate reads them back from the
 * arguments. onViewCreated attaches a ClassDepartmentSelectionFragment, and its callbacks set
 * selectedData and call getStudentByClassSectionDepartment. That call fetches the students for the
 * class, section, department and session and passes them to the adapter together with a maximum
 * score. The search box and button only filter the students list already held in memory, so they
 * never trigger a fetch. The fields students, classDataResponse and selectedData are shared by the
 * search, refresh and network code, and the session fields are static, so every instance shares
 * them.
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

public class EnterResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    private RecyclerView recyclerView;
    private EditText searchEt;
    private SwipeRefreshLayout refreshLayout;
    private StudentEnterReportAdapter adapter;
    private SharedPreferenceManager sharedPreferenceManager;
    private TextView noInfoText;
    /**
     * The class, section and department picked through the selection fragment. It is null until a
     * choice is reported, and onRefresh does nothing while it is null.
     */
    private GetTeacherBasicData selectedData;

    /**
     * Full list from the last successful fetch. Search results are new lists built from it, and
     * clearing the search text puts this list back in the adapter.
     */
    private List<GetStudentsResponse> students;
    /**
     * Null when the view is first built, so the max-score block in onCreateView only applies when
     * the view is built again after a fetch has stored data here.
     */
    private GetClassDataResponse classDataResponse;

    /**
     * Index into studentReportDataItemlist.studentReportData that picks the session; its id is
     * sent with each student request and to the selection fragment.
     */
    public static int sessionpos;
    public static GetReportDataResponseLatest studentReportDataItemlist;


    /**
     * The arguments are kept in static fields, so every instance reads whatever the last call
     * stored. They also go in the arguments Bundle, from which onCreate sets them again after the
     * process was restarted.
     */
    public static Fragment newInstance(GetReportDataResponseLatest studentReportDataItemlist, int sessionpos) {
        EnterResultFragment.sessionpos = sessionpos;
        EnterResultFragment.studentReportDataItemlist = studentReportDataItemlist;
        Fragment fragment = new EnterResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_data", studentReportDataItemlist);
        bundle.putInt("session_pos", sessionpos);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance; getArguments() would otherwise be
        // null here.
        studentReportDataItemlist = (GetReportDataResponseLatest) getArguments().getSerializable("report_data");
        sessionpos = getArguments().getInt("session_pos");
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_result_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        searchEt = view.findViewById(R.id.search);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);

        ImageView searchBtn = view.findViewById(R.id.searchBtn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        students = new ArrayList<>();
        // The adapter starts empty and is given the session entry at sessionpos, so sessionpos
        // must be a valid index or List.get throws.
        adapter = new StudentEnterReportAdapter(getActivity().getApplicationContext(), students, classDataResponse, studentReportDataItemlist.studentReportData.get(sessionpos));
        adapter.setHasStableIds(true);

        if (classDataResponse != null) {
            if (classDataResponse.subjects != null && !classDataResponse.subjects.isEmpty()) {
                // get max score from api
                adapter.setMaxScore(classDataResponse.subjects.get(0).total);
            } else if (classDataResponse.caList != null && !classDataResponse.caList.isEmpty()) {
                // The first subject's total wins when subjects exist. Otherwise each CA entry
                // takes 10 marks from 100: with 3 CA entries, 10 × 3 = 30 and the limit becomes
                // 70. An empty caList sets nothing here.
                int maxCaScore = (10 * classDataResponse.caList.size());
                adapter.setMaxScore(100 - maxCaScore);
            }
        }

        recyclerView.setAdapter(adapter);

        // search btn click listener
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button path passes showError true, so an empty query or a search with no
                // match opens a dialog.
                String query = searchEt.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    hideKeyboard();
                    searchStudent(query, true);

                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });

        //search editText action listener
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String query = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        searchStudent(query, true);

                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the key event unconsumed, so the editor's default action
                // handling also runs.
                return false;
            }
        });

        // add search term to filter data
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing filters on every change without dialogs (showError false). Emptying the
                // box restores the full students list.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStudent(s.toString(), false);
                } else {
                    adapter.setData(students, classDataResponse, selectedData);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // show student class DropDowns container
        View fragmentContainer = view.findViewById(R.id.selectionFragmentContainer);
        // Shown before the child fragment loads; onSelectionDataLoaded hides it again when there
        // is only one class to choose.
        fragmentContainer.setVisibility(View.VISIBLE);

        /**
         * get and attach class/department DropDowns
         **/
        ClassDepartmentSelectionFragment fragment = new ClassDepartmentSelectionFragment();
        Bundle bundle = new Bundle();
        // The selection fragment receives the same session id as the student request, as a string.
        bundle.putString("session_id", String.valueOf(studentReportDataItemlist.studentReportData.get(sessionpos).id));
        fragment.setArguments(bundle);
        fragment.setSelectionChangeListener(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.selectionFragmentContainer, fragment)
                .commit();
    }

    /**
     * Case-insensitive substring match on the student name: "ann" matches "Joanne". If nothing was
     * fetched yet, the adapter is left unchanged and only the dialog may appear. If there are
     * students but no match, the adapter gets an empty list either way.
     */
    private void searchStudent(String searchTerm, final boolean showError) {
        List<GetStudentsResponse> searchData = new ArrayList<>();

        if (students != null && !students.isEmpty()) {
            for (GetStudentsResponse student : students) {
                if (student.name.toLowerCase().contains(searchTerm.toLowerCase())) {
                    searchData.add(student);
                }
            }

            if (!searchData.isEmpty()) {
                adapter.setData(searchData, classDataResponse, selectedData);
            } else {
                if (showError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
                } else
                    adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
            }

        } else {
            if (showError) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }

    }

    /**
     * it will hide keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }


    /**
     * this will show error dialog with passed error message.
     *
     * @param errorMessage needed for showing error message according.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Warning!");
        dialog.setMessage(errorMessage);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Clearing the text fires the TextWatcher with empty input, which puts the full
                // students list back after any failed search.
                searchEt.setText("");
            }
        });
        dialog.create();
        dialog.show();

    }

    @Override
    public void onRefresh() {
        // A reload from swiping happens only for class teachers with a class chosen.
        if (sharedPreferenceManager.isClassTeacher() && selectedData != null) {
            // Clearing the search first lets the TextWatcher show the full list again before the
            // new data arrives.
            searchEt.setText("");
            getStudentByClassSectionDepartment(selectedData);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * it will get students .
     */
    private void getStudentByClassSectionDepartment(GetTeacherBasicData departmentData) {

        if (departmentData != null) {
            // The loading dialog is shown here and hidden at the start of both callbacks, before
            // the detached-fragment check.
            ShowDialog dialog = new ShowDialog(getActivity());
            dialog.show(true);
            // Ids are sent as strings. The session id comes from the session entry at sessionpos,
            // the same one the adapter was built with.
            APIClient.getClient().create(ApiInterface.class)
                    .getStudentByClassSectionDepartment(Constants.getHeaders(),
                            departmentData.classId + "",
                            departmentData.sectionId + "",
                            departmentData.departmentId + "", studentReportDataItemlist.studentReportData.get(sessionpos).id + "").enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetClassDataResponse>> call, Response<BaseResponse<GetClassDataResponse>> response) {
                    new ShowDialog(getActivity()).hide(true);
                    // Returns when the fragment is no longer attached, so the views and
                    // getActivity() below are not touched after it leaves.
                    if (getActivity() == null) return;
                    // The swipe spinner is stopped whatever the response holds.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (response.isSuccessful()) {
                        if (response.body() != null) {

                            if (response.body().isOk()) {
                                // A reply with no data or no student list shows the empty-state
                                // text, and the previous adapter contents stay in place.
                                if (response.body().getData() != null && response.body().getData().students != null) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInfoText.setVisibility(View.GONE);
                                    classDataResponse = response.body().getData();
                                    students = response.body().getData().students;
                                    adapter.setData(students, classDataResponse, selectedData);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    noInfoText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                                // Recomputed for every reply. Unlike onCreateView, an empty caList
                                // still applies here: 0 entries gives 100 − 0 = 100. If the reply
                                // has neither subjects nor caList, the previous limit stays.
                                if (response.body().getData() != null && response.body().getData().subjects != null && !response.body().getData().subjects.isEmpty()) {
                                    // get max score from api
                                    adapter.setMaxScore(response.body().getData().subjects.get(0).total);
                                } else if (response.body().getData() != null && response.body().getData().caList != null) {
                                    int maxCaScore = (10 * response.body().getData().caList.size());
                                    adapter.setMaxScore(100 - maxCaScore);
                                }
                            } else {
                                // A failed body only acts when it asks for logout; any other
                                // failure shows nothing.
                                if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                    } else {

                        // Non-2xx replies are parsed into a BaseResponse by BaseResponse.error,
                        // and its message is shown as a toast.
                        BaseResponse errorMessage = BaseResponse.error(response);
                        Toast.makeText(getActivity().getApplicationContext(), errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetClassDataResponse>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Concatenating with "" turns a null exception message into the text "null".
                    Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> data) {
        // One option is picked and loaded automatically and the dropdowns are hidden. Several
        // options ask the teacher to choose, and a null or empty list shows a no-students message.
        if (data != null && !data.isEmpty()) {
            if (data.size() > 1) {
                showInfo(getString(R.string.selectClass));
            } else if (data.size() == 1) {
                selectedData = data.get(0);
                getStudentByClassSectionDepartment(selectedData);
                // getView() is assumed non-null, so this callback must arrive while the view
                // exists.
                View fragmentContainer = getView().findViewById(R.id.selectionFragmentContainer);
                fragmentContainer.setVisibility(View.GONE);
            }
        } else {
            showInfo("No Students Available");
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData selectedClass, int pos) {
        // Each new choice fetches again. The search text stays as it is, but the reply puts the
        // full list into the adapter.
        selectedData = selectedClass;
        getStudentByClassSectionDepartment(selectedData);
    }

    @Override
    public void onError(Exception e) {
        // The exception itself is not shown; the user sees only a generic message.
        showInfo("Something Went Wrong");
    }

    /**
     * Only shows the text; the list's visibility is left unchanged.
     */
    public void showInfo(String text) {
        noInfoText.setVisibility(View.VISIBLE);
        noInfoText.setText(text);
    }
}
