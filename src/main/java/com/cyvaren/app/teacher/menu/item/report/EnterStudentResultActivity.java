/*
 * Lets a teacher enter one student's score per subject for a chosen CA or for the exam, then send
 * them in one request. onCreate reads the student, session, term, score limit and CA list from the
 * intent. It builds one radio button per CA plus one for the exam. Each selection change calls
 * load, which puts a fresh EnterStudentAdapter on the list and fetches the student's subjects into
 * it. save checks the rows, builds an AddReportRequest from the adapter's data and enabled flags,
 * and posts it; caId carries the selection from load to save, with 0 meaning the exam.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AddReportRequestSubject;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry of one student's scores in each of their subjects, for a CA or the exam picked at the top,
 * through EnterStudentAdapter; Save sends them (POST report/entry).
 */
public class EnterStudentResultActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private EnterStudentAdapter adapter;
    private List<GetReportDataResponseLatest.Ca> caList;
    private Integer sessionId, termId, maxScore, caId = 0;
    private String studentId;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_student_activity);
        studentId = getIntent().getStringExtra("student_id");
        sessionId = getIntent().getIntExtra("session_id", 0);
        termId = getIntent().getIntExtra("term_id", 0);
        // Missing extras give session 0, term 0 and a limit of 100.
        maxScore = getIntent().getIntExtra("max_score", 100);
        // The CA list must be in the intent, since the loop below iterates it directly.
        caList = (List<GetReportDataResponseLatest.Ca>) getIntent().getSerializableExtra("ca_list");
        ((TextView) findViewById(R.id.studentTitle)).setText(getIntent().getStringExtra("student_name"));
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        RadioGroup group = findViewById(R.id.caGroup);
        for (GetReportDataResponseLatest.Ca ca : caList) {
            addChoice(group, ca.ca, ca.id);
        }
        addChoice(group, getString(R.string.exam_score), 0);
        // Button ids are CA ids, and the exam button's id R.id.examChoice maps back to 0: with CAs
        // 4 and 7, checking 7 loads 7 and checking the exam loads 0.
        group.setOnCheckedChangeListener((g, checkedId) -> load(checkedId == R.id.examChoice ? 0 : checkedId));
        // The listener is set first, so this check triggers the first load: the first CA, or the
        // exam if there are no CAs.
        group.check(caList.isEmpty() ? R.id.examChoice : caList.get(0).id);
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
    }

    private void addChoice(RadioGroup group, String label, int id) {
        RadioButton button = new RadioButton(this);
        button.setText(label);
        // 0 marks the exam, whose button takes the fixed id R.id.examChoice so the listener can
        // tell it apart.
        button.setId(id == 0 ? R.id.examChoice : id);
        group.addView(button);
    }

    private void load(int caId) {
        this.caId = caId;
        // A fresh adapter per selection, so scores typed under the previous choice are dropped; it
        // holds no data until the reply comes.
        adapter = new EnterStudentAdapter(this, null, sessionId, caId, termId, studentId, maxScore);
        recycler.setAdapter(adapter);
        // The request is the same for every choice; only the adapter's caId differs. The callback
        // reads the adapter field, so a late reply fills whichever adapter is current.
        APIClient.getClient().create(ApiInterface.class).getSubjectsByStudent(Constants.getHeaders(), studentId, sessionId + "", termId + "")
                .enqueue(new Callback<BaseResponse<List<GetSubjectDataResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Response<BaseResponse<List<GetSubjectDataResponse>>> response) {
                        // A non-OK or empty reply leaves the list empty without a message.
                        if (response.body() != null && response.body().isOk()) {
                            adapter.setData(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Every subject the student takes needs a score; the others go up marked as not taken. */
    private void save() {
        List<GetSubjectDataResponse> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Any enabled subject without a score stops the save before anything is sent.
            if (adapter.isReportEnabled(i) && TextUtils.isEmpty(data.get(i).score)) {
                adapter.setHaseError(true);
                Toast.makeText(getApplicationContext(), R.string.complete_scores, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AddReportRequest request = new AddReportRequest();
        // Exam saves go as type "term" with no CA id; CA 7 goes as type "ca" with caId 7.
        request.type = caId == 0 ? "term" : "ca";
        request.caId = caId == 0 ? null : caId;
        request.termId = termId;
        request.sessionId = sessionId;
        request.studentId = studentId;
        request.subjects = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            AddReportRequestSubject.Subject subject = new AddReportRequestSubject.Subject();
            subject.subjectId = data.get(i).subjectId;
            // Disabled subjects still go in the request, flagged: an enabled "8" becomes score 8.0
            // with is_disabled false, and a disabled empty one becomes score null with is_disabled
            // true.
            subject.is_disabled = !adapter.isReportEnabled(i);
            subject.score = TextUtils.isEmpty(data.get(i).score) ? null : Double.valueOf(data.get(i).score);
            request.subjects.add(subject);
        }
        APIClient.getClient().create(ApiInterface.class).addReport(Constants.getHeaders(), request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Success is judged by the HTTP status alone; otherwise the message comes from the
                // error body parsed as a BaseResponse.
                String message = response.isSuccessful() ? "Report Added"
                        : new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class).getMessage();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
