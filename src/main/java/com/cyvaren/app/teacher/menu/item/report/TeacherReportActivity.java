/*
 * Loads the teacher's report set-up once when the screen is created, then picks what to show from
 * the "screen" extra. The values enter, view and principal put the matching fragment into the
 * report container. Any other value, including none, builds a list of subject entries in place.
 * Each list row has its own prepared intent for EnterBySubjectResultActivity, carrying the whole
 * report data, the chosen subject, term and CA positions, and the first report session. A missing
 * or not-ok response shows a "No report data" toast, and nothing else is drawn.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thin host of the teacher's report screens: loads the report set-up (sessions, CAs, subjects) and
 * shows the screen named by the "screen" extra for the current session. For "subject" it lists
 * each subject, term and CA/exam, and a tap opens the entry of that subject's scores.
 */
public class TeacherReportActivity extends AppCompatActivity {

    /**
     * Name of the intent extra that show reads to choose the screen.
     */
    public static final String SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_report_activity);
        APIClient.getClient().create(ApiInterface.class).getDateReport(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetReportDataResponseLatest>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetReportDataResponseLatest>> call, Response<BaseResponse<GetReportDataResponseLatest>> response) {
                        // Retrofit calls back on the main thread on Android, and both the fragment
                        // transaction and the added list view rely on that.
                        if (response.body() != null && response.body().isOk()) {
                            show(response.body().getData());
                        } else {
                            Toast.makeText(getApplicationContext(), "No report data", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetReportDataResponseLatest>> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void show(GetReportDataResponseLatest data) {
        String screen = getIntent().getStringExtra(SCREEN);
        Fragment fragment;
        if ("enter".equals(screen)) {
            fragment = EnterResultFragment.newInstance(data, 0);
        } else if ("view".equals(screen)) {
            fragment = ViewResultFragment.newInstance(data, 0);
        } else if ("principal".equals(screen)) {
            fragment = ViewResultPrincipalFragment.newInstance(data, 0);
        } else {
            showSubjectChoices(data);
            return;
        }
        // commitNow applies the replacement before this method returns instead of queueing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.reportContainer, fragment).commitNow();
    }

    private void showSubjectChoices(GetReportDataResponseLatest data) {
        // The session handed to each entry is built from the first item of studentReportData, so
        // every row uses that one session.
        GetSessionList.SessionData session = new GetSessionList.SessionData();
        session.id = data.studentReportData.get(0).id;
        session.data = data.studentReportData.get(0).session;
        List<String> labels = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        for (GetReportDataResponseLatest.SubjectReportDataItem item : data.subjectReportData) {
            for (int termPos = 0; termPos < item.termData.size(); termPos++) {
                // caPos starts at -1 for the exam row and then walks the CA indexes. With 2
                // subjects, 3 terms and 2 CAs, the loops give 2 × 3 × 3 = 18 rows.
                for (int caPos = -1; caPos < data.caList.size(); caPos++) {
                    String what = caPos == -1 ? getString(R.string.exam_score) : data.caList.get(caPos).ca;
                    labels.add(item.subject + " - " + item.termData.get(termPos).term + " - " + what);
                    // labels and intents grow together, so a row's position is also the index of
                    // its intent in the click listener.
                    intents.add(new Intent(this, EnterBySubjectResultActivity.class)
                            .putExtra("result", data)
                            .putExtra("subject", String.valueOf(item.subjectId))
                            .putExtra("termPos", termPos)
                            .putExtra("caPos", caPos)
                            .putExtra("session", session)
                            .putExtra("max_score", item.total)
                            .putExtra("division_id", item.sectionId)
                            .putExtra("subjectReportData", item));
                }
            }
        }
        ListView list = new ListView(this);
        list.setId(R.id.subjectChoices);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(intents.get(position)));
        // The list is added as a child of the report container, next to any views the layout
        // already put there.
        this.<ViewGroup>findViewById(R.id.reportContainer).addView(list);
    }
}
