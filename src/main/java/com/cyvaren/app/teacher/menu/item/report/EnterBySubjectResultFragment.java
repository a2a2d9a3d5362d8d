/*
 * Lets a teacher enter one subject's scores for the students of a division, either for one CA or
 * for the term exam, and upload them. onCreate reads the session, term, subject, CA choice and max
 * score from the host activity's intent and fetches the students. onCreateView builds the header
 * and an adapter of editable rows. The search box filters the fetched list into that adapter. The
 * upload button runs verifyEntries, which checks and fills scores, then uploadResult, which builds
 * the request from the adapter's rows, then addReport, which posts it and closes the screen on
 * success.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.request.AddReportRequestSubject;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields filled from the intent in onCreate must be set before onCreateView, which indexes
 * termData by termPos and caList by caPos without range checks.
 */
public class EnterBySubjectResultFragment extends Fragment {

    private TextView classField;
    private TextView divisionField;
    private TextView uploadBtn;
    private TextView termSesion;
    private TextView sessiom;
    private RecyclerView recyclerView;
    private EnterSubjectStudentAdapter adapter;

    private ProgressHUD progressHUD;
    /**
     * Full list returned by the server. The adapter may hold a filtered subset of it, and an empty
     * search box puts this whole list back.
     */
    private List<GetReportDataResponseLatest.Student> students;
    private int n = 1;
    private SharedPreferenceManager sharedPreferenceManager;
    private TextView caTitle;
    private ImageView userIcon;
    private Activity activity;
    private int noOfStudents;
    private AlertDialog.Builder builder;
    private TextView userName;
    /**
     * Report data from the intent. Its caList gives the CA titles and ids that caPos indexes.
     */
    GetReportDataResponseLatest response;
    private EditText searchEt;
    private GetSessionList.SessionData session;
    private String subjectId;
    private Integer termPos;
    /**
     * -1 selects term-exam mode, and any other value is an index into response.caList. It is read
     * with a default of 0, so -1 has to be passed in the intent.
     */
    private Integer caPos;
    /**
     * Handed to the adapter along with the other ids, and read with a default of 0 when absent.
     */
    private Integer maxScore;
    private int divisionId;
    private GetReportDataResponseLatest.SubjectReportDataItem subjectReportDataItems;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialogs built from it in showResponseDialog and showErrorDialog.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every input comes from the host activity's intent rather than from fragment arguments,
        // so only an activity that supplies these extras can host this fragment.
        response = (GetReportDataResponseLatest) getActivity().getIntent().getSerializableExtra("result");
        subjectId = getActivity().getIntent().getStringExtra("subject");
        termPos = getActivity().getIntent().getIntExtra("termPos", 0);
        caPos = getActivity().getIntent().getIntExtra("caPos", 0);
        session = (GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("session");
        maxScore = getActivity().getIntent().getIntExtra("max_score", 0);
        divisionId = getActivity().getIntent().getIntExtra("division_id", 0);
        subjectReportDataItems = (GetReportDataResponseLatest.SubjectReportDataItem) getActivity().getIntent().getSerializableExtra("subjectReportData");
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // Ids go out as strings, so a session id of 12 is sent as "12". The term id is the one at
        // termPos in this subject's termData.
        Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call = apiService.getStudentsBySubject(
                Constants.getHeaders(),
                subjectId,
                session.id + "",
                subjectReportDataItems.termData.get(termPos).termId + "",
                divisionId + ""
        );
        call.enqueue(new Callback<BaseResponse<List<GetReportDataResponseLatest.Student>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Response<BaseResponse<List<GetReportDataResponseLatest.Student>>> response) {
                // The loading dialog is hidden first, so it closes whichever branch follows.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A body that reports no connection only shows a toast. An ok body fills
                        // the list. A logout body with a school name shows a popup. Any other body
                        // logs the user out.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The same list goes to the adapter and to students, and later
                            // searches filter from students.
                            adapter.setData(response.body().getData());
                            students = response.body().getData();
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null){
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Non-2xx replies are turned into a BaseResponse so that its message can be
                    // shown.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.enter_student_result_fragment, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = root.findViewById(R.id.user_image);
        userName = root.findViewById(R.id.user_name_field);
        searchEt = root.findViewById(R.id.search);
        ImageView searchBtn = root.findViewById(R.id.searchBtn);
        classField = root.findViewById(R.id.class_field);
        divisionField = root.findViewById(R.id.department);
        termSesion = root.findViewById(R.id.term_sesion);
        sessiom = root.findViewById(R.id.textView645);
        caTitle = root.findViewById(R.id.textView643);
        uploadBtn = root.findViewById(R.id.upload_btn);
        // Hidden with INVISIBLE rather than GONE, so it still takes up its space in the layout.
        root.findViewById(R.id.view_cint).setVisibility(View.INVISIBLE);
        termSesion.setText(subjectReportDataItems.termData.get(termPos).term);
        // In CA mode the title comes from the chosen CA's name. In term mode it comes from the
        // term, so a term "First Term" reads "FIRST TERM Exam Score".
        if (caPos != -1) {
            GetReportDataResponseLatest.Ca ca = response.caList.get(caPos);
            caTitle.setText(ca.ca.toUpperCase() + " Score");
        } else {
            caTitle.setText(subjectReportDataItems.termData.get(termPos).term.toUpperCase() + " Exam Score");
        }
        sessiom.setText(session.data);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        // Picasso refuses an empty path, and a user without a photo has an empty avatar.
        if (!TextUtils.isEmpty(loginResponse.getAvatar())) {
            Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        }
        classField.setText(loginResponse.getStaffType());
        divisionField.setText(loginResponse.getUserType());
        recyclerView = root.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Term mode passes 0 as the CA id. Both branches pass the same session, term, subject and
        // max score.
        if (caPos != -1) {
            adapter = new EnterSubjectStudentAdapter(getActivity(), students, session.id, response.caList.get(caPos).id, subjectReportDataItems.termData.get(termPos).termId, subjectId, maxScore);
        } else {
            adapter = new EnterSubjectStudentAdapter(getActivity(), students, session.id, 0, subjectReportDataItems.termData.get(termPos).termId, subjectId, maxScore);
        }
        // Stable ids let the RecyclerView keep rows matched to items when setData swaps in a
        // filtered list.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEntries();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // An explicit search passes showError as true, so an empty result opens a dialog.
                String query = searchEt.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    searchStudent(query, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String query = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        searchStudent(query, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search.
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing filters with no dialogs. Clearing the box hands the full students list
                // back to the adapter.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStudent(s.toString(), false);
                } else {
                    adapter.setData(students);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return root;
    }

    private void showResponseDialog(String status, String message) {
        // The builder is made once and reused. Each call resets its title, message and button
        // before showing it.
        if (builder == null) {
            builder = new AlertDialog.Builder(activity);
            final AlertDialog alert = builder.create();
        }
        builder.setTitle(status);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK closes the whole activity. It is reached only after a successful upload.
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Two passes over the adapter's rows, which are the rows currently shown, so an active search
     * limits what is checked. The first pass fails if any switched-on row has an empty score. The
     * second fills the score fields that uploadResult reads.
     */
    private void verifyEntries() {
        boolean isValid = true;
        for (int y = 0; y < adapter.getData().size(); y++) {
            GetReportDataResponseLatest.Student student = adapter.getData().get(y);
            if ((adapter.isReportEnabed(y) && TextUtils.isEmpty(student.score))) {
                isValid = false;
            }
        }
        if (!isValid) {
            showEntryErrorDialog();
            // Lets the adapter mark the switched-on rows that have no score, matching the red
            // wording of the dialog.
            adapter.setHasError(true);
        } else {
            for (int y = 0; y < adapter.getData().size(); y++) {
                GetReportDataResponseLatest.Student student = adapter.getData().get(y);
                if (adapter.isReportEnabed(y)) {
                    // CA mode copies the typed score into each of the student's CA entries whose
                    // caId matches any id in response.caList. A student with no CA entries keeps
                    // the score in student.score alone.
                    if (caPos != -1) {
                        if (student.caScores != null && !student.caScores.isEmpty()) {
                            List<GetReportDataResponseLatest.CaScore> scores = student.caScores;
                            for (GetReportDataResponseLatest.CaScore score : scores) {
                                for (GetReportDataResponseLatest.Ca ca : response.caList) {
                                    if (ca.id == score.caId) {
                                        score.score = student.score;
                                    }
                                }
                            }
                            // search the ca id if it match, then set the score with student.score
                        }
                    } else {
                        // Term mode parses the typed text into termScore, so "45.5" becomes 45.5.
                        student.termScore = Double.parseDouble(student.score);
                    }
                } else {
                    // Only rows that are switched off are touched here. Their blank CA entries, a
                    // missing term score, or a blank score of a row without CA entries get 0.
                    if (caPos != -1) {
                        if (student.caScores != null && !student.caScores.isEmpty()) {
                            List<GetReportDataResponseLatest.CaScore> scores = student.caScores;
                            for (GetReportDataResponseLatest.CaScore score : scores) {
                                for (GetReportDataResponseLatest.Ca ca : response.caList) {
                                    if (ca.id == score.caId) {
                                        if (TextUtils.isEmpty(score.score)) {
                                            score.score = "0";
                                        }
                                    }
                                }
                            }
                        } else if (TextUtils.isEmpty(student.score)) {
                            student.score = "0";
                        }
                    } else {
                        if (student.termScore == null) {
                            student.termScore = 0.0;
                        }
                    }
                }
            }
            // uploadResult reads termScore and the CA entries filled above, so it must run only
            // after this pass.
            uploadResult();
        }
    }

    private void showEntryErrorDialog() {
        // The span covers characters 52 to 55 of the message. "Complete score entry of the
        // students highlighted in " is 52 characters long, so the span is exactly the word "RED".
        SpannableString styledString = new SpannableString(
                "Complete score entry of the students highlighted in RED or switch off their score entry as not taking subject");
        //This will color the text red in the string
        styledString.setSpan(new ForegroundColorSpan(Color.RED), 52, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setTitle("Error!").setMessage(styledString)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns each adapter row into one StudentData with a single Subject holding this subject's
     * score and an is_disabled flag. All rows share one request with the type, term and session.
     * The progress HUD shown here is hidden by addReport's callbacks, or in the else branch when
     * there are no rows.
     */
    private void uploadResult() {
        progressHUD = ProgressHUD.show(getActivity(), "", false, null);
        if (adapter.getData() != null && !adapter.getData().isEmpty()) {
            noOfStudents = adapter.getData().size();
            AddReportRequestSubject addReport = new AddReportRequestSubject();
            if (caPos != -1) {
                // "ca" or "term" tells the server which kind of score the request carries.
                addReport.type = "ca";
            } else {
                addReport.type = "term";
            }
            addReport.termId = subjectReportDataItems.termData.get(termPos).termId;
            addReport.sessionId = session.id;

            List<AddReportRequestSubject.StudentData> studentData = new ArrayList<>();
            for (int y = 0; y < adapter.getData().size(); y++) {
                AddReportRequestSubject.Subject subject = new AddReportRequestSubject.Subject();
                AddReportRequestSubject.StudentData studentEntry = new AddReportRequestSubject.StudentData();
                // subjectId comes from the intent as a string and must be numeric, or
                // Integer.valueOf throws.
                subject.subjectId = Integer.valueOf(subjectId);
                GetReportDataResponseLatest.Student student = adapter.getData().get(y);
                if (caPos != -1) {
                    if (student.caScores != null && !student.caScores.isEmpty()) {
                        // Only the entry for the chosen CA is sent. With caPos 1 and caList[1].id
                        // 7, a student holding entries for CA 3 and CA 7 sends the score of entry
                        // 7.
                        Integer caId = response.caList.get(caPos).id;
                        List<GetReportDataResponseLatest.CaScore> scores = student.caScores;
                        for (GetReportDataResponseLatest.CaScore score : scores) {
                            if (score.caId.equals(caId)) {
                                addReport.caId = caId;
                                // A lone "." cannot be parsed as a double, so a toast is shown and
                                // this subject's score stays unset.
                                if (score.score.equals(".")) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                                } else {
                                    subject.score = Double.valueOf(score.score);
                                }
                            }
                        }
                        studentEntry.studentId = String.valueOf(student.studentId);
                    } else {
                        // A student without CA entries sends the typed student.score under the
                        // chosen CA id.
                        addReport.caId = response.caList.get(caPos).id;
                        subject.score = Double.valueOf(student.score);
                        studentEntry.studentId = String.valueOf(student.studentId);
                    }
                } else {
                    // termScore was set by verifyEntries, either parsed from the typed score or
                    // defaulted to 0.0 for a switched-off row.
                    subject.score = student.termScore.doubleValue();
                    studentEntry.studentId = String.valueOf(student.studentId);
                }
                List<AddReportRequestSubject.Subject> subjects = new ArrayList<>();

                // Switched-off rows are still sent, carrying their zero defaults and is_disabled
                // true.
                if (adapter.isReportEnabed(y)) {
                    subject.is_disabled = false;
                } else {
                    subject.is_disabled = true;
                }
                subjects.add(subject);
                studentEntry.subjects = subjects;
                studentData.add(studentEntry);

            }
            addReport.students = studentData;

            Gson gson = new Gson();
            String obj = gson.toJson(addReport);
            addReport(addReport);
        } else {
            progressHUD.hideDialog();
            Toast.makeText(getActivity().getApplicationContext(), "No Students found for update", Toast.LENGTH_SHORT).show();
        }
    }

    private void addReport(AddReportRequestSubject obj) {
        // This dialog is separate from the progress HUD, and both are closed in each callback.
        new ShowDialog(getActivity()).show(true);
            Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class).reportEntrySubject(Constants.getHeaders(), obj);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    progressHUD.hideDialog();
                    if (response.isSuccessful()) {
                        // A null body or a no-connection body only closes the dialogs, with no
                        // message.
                        if (response.body() != null && !response.body().isNoConnection()) {
                            if (response.body().isOk()) {
                                // A successful upload shows a dialog whose OK button finishes the
                                // activity.
                                showResponseDialog("Success", "Report Added");
                            } else if (response.body().isLogout() && response.body().getSchool_name() != null){
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    } else {
                        // Errors from the server appear as a toast, and the screen stays open so
                        // the upload can be retried.
                        BaseResponse errorResponse = BaseResponse.error(response);
                        Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    progressHUD.hideDialog();
                    Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }
    private Observable<BaseResponse<AddReportRequestSubject>> addReportAsync(AddReportRequestSubject obj) {
        return Observable.fromCallable(() -> {
            BaseResponse<AddReportRequestSubject> data;
            String result;
            Gson gson = new Gson();
            String json = gson.toJson(obj);
            RequestBody body = RequestBody.create(Constants.JSON, json);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
            Headers headers = new Headers.Builder().add("authorization", "Bearer " + sharedPreferenceManager.getAccessToken()).add("content-type", "application/json").build();
            result = new ServerApi().sendPostRequest(getActivity(), "https://reports.example/api/report/entry", headers, body);
            if (result.equals("error")) {
                data = new BaseResponse<>();
                data.setStatusCode(1);
                data.setData(obj);
            } else {
                data =
                        gson.fromJson(result, new TypeToken<BaseResponse<AddReportRequestSubject>>() {
                        }.getType());
            }
            return data;
        });
    }

    /**
     * Filters the full students list, never the adapter's current subset, so each query starts
     * from every student. When students is null or empty the adapter is left as it was.
     */
    private void searchStudent(String query, boolean showError) {
        List<GetReportDataResponseLatest.Student> studentData = new ArrayList<>();
        if (students != null && !students.isEmpty()) {
            for (int y = 0; y < students.size(); y++) {
                GetReportDataResponseLatest.Student data = students.get(y);
                // Case-insensitive substring match on the name, so "ann" matches "Joanna".
                if (data.name.toLowerCase().contains(query.toLowerCase())) {
                    studentData.add(data);
                }
            }
            if (!studentData.isEmpty()) {
                adapter.setData(studentData);
            } else {
                if (showError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    // An empty match clears the visible list in both branches. Only an explicit
                    // search also shows a dialog.
                    adapter.setData(new ArrayList<>());
                } else {
                    adapter.setData(new ArrayList<>());
                }

            }
        } else {
            if (showError) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    /**
     * OK clears the search box. The TextWatcher then sees empty text and hands the full list back
     * to the adapter.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity); builder.setTitle("Warning!"); builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                searchEt.setText("");
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Relies on getView, so it works only while the fragment's view exists, as it does in the
     * search listeners that call it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The root view supplies the window token for the soft keyboard.
        imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }
}
