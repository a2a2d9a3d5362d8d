/*
 * Shows the early-years report terms of one session, reusing the list and subscription check of
 * ReportTermsFragment. Each row reads ready or not ready from the term's EYS status. A tapped
 * ready term asks the server for the report link while a progress dialog shows, then hands the
 * link to FileDownloader to save and open. Errors are shown as toasts, and a logout answer ends
 * the session.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The early-years report of a session: a ready term's report downloads and opens. */
public class EarlyYearReportFragment extends ReportTermsFragment {

    /**
     * Puts the session, subscription type and active flag into the arguments, which the base class
     * reads in onCreate.
     */
    public static EarlyYearReportFragment newInstance(GetStudentReportNewResponse.SessionsItem session, String subscriptionType, boolean isSubscriptionActive) {
        return withArguments(new EarlyYearReportFragment(), session, subscriptionType, isSubscriptionActive);
    }

    @Override
    protected String label(GetStudentReportNewResponse.TermsItem term) {
        // Only "not_ready", in any letter case, marks a term as not ready. Any other status,
        // including null, labels it as ready.
        return getString("not_ready".equalsIgnoreCase(term.getEysStatus()) ? R.string.reportcard_not_ready : R.string.reportcard_ready, term.getTerm());
    }

    @Override
    protected void onTermChosen(GetStudentReportNewResponse.TermsItem term) {
        // A term that is not ready does nothing when tapped, with no request and no message.
        if ("not_ready".equalsIgnoreCase(term.getEysStatus())) {
            return;
        }
        new ShowDialog(getActivity()).show(true);
        // The session id goes as a string and the term id as it is; both come from the session and
        // term given to newInstance.
        APIClient.getClient().create(ApiInterface.class).getEyeReport(Constants.getHeaders(), String.valueOf(session.getId()), term.getId())
                .enqueue(new Callback<GetEyeReportresponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GetEyeReportresponse> call, @NonNull Response<GetEyeReportresponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            // The file is saved under "Reports" with a name built from the ids;
                            // for example, session 12, term 3 gives "EYS-12-3".
                            new FileDownloader(getActivity()).downloadFile(response.body().getData().link, "Reports",
                                    "EYS-" + session.getId() + "-" + term.getId(), "report");
                        } else if (response.isSuccessful() && response.body() != null && response.body().isLogout()) {
                            // The logout case is only checked on a successful HTTP answer whose
                            // body is not OK.
                            Tools.logout(getActivity());
                        } else if (response.errorBody() != null) {
                            // The error body is parsed as a BaseResponse only to get its message
                            // for the toast.
                            BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GetEyeReportresponse> call, @NonNull Throwable t) {
                        // The dialog is hidden on failure too, so it never stays on screen.
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
