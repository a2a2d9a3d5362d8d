/*
 * Shows one report of a term and lets it be downloaded. onCreate reads the type, session and term
 * from the intent and picks the request: an assessment result for "ca", a term result for "term",
 * and for any other type the merged results from ServerApi. Both direct requests go through load;
 * every result, merged ones included, ends in show. show lists each subject's percentage and saves
 * the report link in shared preferences. download reads that saved link back, so it always uses
 * the link of the report shown last. A 403 sends the parent to the report subscription in Fees and
 * closes this screen.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One report of a term, as SelectCaReportFragment asks for it: "ca" (one assessment), "term" (the
 * term report) or "full" (the mid-term report, the assessments merged by ServerApi). Shows each
 * subject's percentage; a report that comes with a document can be downloaded and opened.
 */
public class ViewReportActivity extends AppCompatActivity {

    /**
     * Gives the student id for requests and holds the download link between show and download.
     */
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportcard_view_activity);
        sharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        String type = getIntent().getStringExtra("type");
        String session = getIntent().getStringExtra("session");
        // The "term" extra must be present, since its id is read at once.
        GetStudentReportNewResponse.TermsItem term = (GetStudentReportNewResponse.TermsItem) getIntent().getSerializableExtra("term");
        String termId = String.valueOf(term.getId());
        // The student id comes from the stored user info, not from the intent.
        String student = String.valueOf(sharedPreferenceManager.getUserInfo().getData().getId());
        // The click handler keeps type, session and term so the saved file name can be built
        // later.
        findViewById(R.id.reportcard_download).setOnClickListener(v -> download(type, session, termId));
        TextView title = findViewById(R.id.reportcard_title);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        if ("ca".equals(type)) {
            GetStudentReportNewResponse.CasItem ca = (GetStudentReportNewResponse.CasItem) getIntent().getSerializableExtra("ca");
            title.setText(getString(R.string.reportcard_title_ca, ca.getCa(), term.getTerm()));
            // Needs the "ca" extra to be present; its id selects the one assessment.
            load(api.getCaResult(Constants.getHeaders(), student, session, termId, String.valueOf(ca.id)));
        } else if ("term".equals(type)) {
            title.setText(getString(R.string.reportcard_title_term, term.getTerm()));
            load(api.getTermResult(Constants.getHeaders(), student, session, termId));
        } else {
            // Any type other than "ca" or "term", including a missing type, takes this merged
            // path.
            title.setText(getString(R.string.reportcard_title_full, term.getTerm()));
            @SuppressWarnings("unchecked")
            ArrayList<GetStudentReportResponse.Session.Ca> cas = (ArrayList<GetStudentReportResponse.Session.Ca>) getIntent().getSerializableExtra("caList");
            // The assessments come from the "caList" extra, and the merged result is passed
            // straight to show.
            ServerApi.Teacher.getResultForAllCa(this, student, cas, session, termId, this::show);
        }
    }

    private void load(Call<BaseResponse<GetStudentReportResultResponse>> call) {
        new ShowDialog(this).show(true);
        call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetStudentReportResultResponse>> call, @NonNull Response<BaseResponse<GetStudentReportResultResponse>> response) {
                new ShowDialog(ViewReportActivity.this).hide(true);
                // A successful answer with a body goes to show, which handles logout and error
                // bodies itself.
                if (response.isSuccessful() && response.body() != null) {
                    show(response.body());
                } else if (response.errorBody() != null) {
                    BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    // 403: the report subscription has lapsed; its payment is in Fees
                    if (response.code() == 403) {
                        // A 403 means the report subscription has lapsed, so Fees is opened and
                        // this screen closed, leaving nothing to go back to.
                        FeeActivity.openForReport(ViewReportActivity.this);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetStudentReportResultResponse>> call, @NonNull Throwable t) {
                new ShowDialog(ViewReportActivity.this).hide(true);
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void show(BaseResponse<GetStudentReportResultResponse> response) {
        if (response.isLogout()) {
            Tools.logout(this);
            return;
        }
        if (!response.isOk()) {
            // When there is no connection, the toast says "No Internet" instead of the server's
            // message.
            Toast.makeText(getApplicationContext(), response.isNoConnection() ? "No Internet" : response.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout rows = findViewById(R.id.reportcard_rows);
        // Old rows are removed first, so showing a report again does not add rows twice.
        rows.removeAllViews();
        GetStudentReportResultResponse report = response.getData();
        // A null result list adds no rows, and the empty label then shows.
        if (report.result != null) {
            for (GetStudentReportResultResponse.Result result : report.result) {
                TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.reportcard_row_item, rows, false);
                row.setText(getString(R.string.reportcard_result_row, result.subject, result.percentage));
                rows.addView(row);
            }
        }
        findViewById(R.id.reportcard_empty).setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        // A null link is saved as "", so the next download sees an empty link and refuses.
        sharedPreferenceManager.setDownload(report.link == null ? "" : report.link);
        findViewById(R.id.reportcard_download).setEnabled(!TextUtils.isEmpty(report.link));
    }

    private void download(String type, String session, String termId) {
        String link = sharedPreferenceManager.getDownload();
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(getApplicationContext(), R.string.reportcard_no_document, Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved name combines the ids; for example, type "term", session "12" and term 3 give
        // "Report-term-12-3".
        new FileDownloader(this).downloadFile(link, "Reports", "Report-" + type + "-" + session + "-" + termId, "report");
    }
}
