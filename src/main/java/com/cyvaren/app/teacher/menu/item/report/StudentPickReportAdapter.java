/*
 * Lists a class's students, and on a tap fetches that student's subjects with their CA and exam
 * scores for the class's session and term. The result is shown in a dialog titled with the
 * student's name. showResult makes the request, resultText turns the returned subjects and the
 * class's CA list into one text line per subject, and formatScore prints each total. A missing or
 * not-ok body shows a "No result found" toast, and a failed request shows its error message as a
 * toast.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The students of a class; a tap shows that student's scores for the class's term. */
class StudentPickReportAdapter extends RecyclerView.Adapter<StudentPickReportAdapter.ViewHolder> {
    private final Context context;
    private List<GetStudentsResponse> students;
    private GetClassDataResponse classData;

    StudentPickReportAdapter(Context context, List<GetStudentsResponse> students, GetClassDataResponse classData) {
        this.context = context;
        this.students = students == null ? new ArrayList<>() : students;
        this.classData = classData;
    }

    public void setData(List<GetStudentsResponse> students, GetClassDataResponse classData, GetTeacherBasicData selected) {
        // A null list becomes an empty one, so the adapter shows no rows rather than failing.
        this.students = students == null ? new ArrayList<>() : students;
        this.classData = classData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return students.get(position).id;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_student_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetStudentsResponse student = students.get(position);
        holder.name.setText(student.name);
        holder.itemView.setOnClickListener(v -> showResult(student));
    }

    private void showResult(GetStudentsResponse student) {
        // The ids go out as strings, and the session and term come from the class data held when
        // the row is tapped, not when it was bound.
        APIClient.getClient().create(ApiInterface.class).getSubjectsByStudent(Constants.getHeaders(),
                String.valueOf(student.id), String.valueOf(classData.sessionId), String.valueOf(classData.termId))
                .enqueue(new Callback<BaseResponse<List<GetSubjectDataResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Response<BaseResponse<List<GetSubjectDataResponse>>> response) {
                        // A missing body, as Retrofit gives for an HTTP error status, and a body
                        // that is not ok are both shown as no result.
                        if (response.body() == null || !response.body().isOk()) {
                            Toast.makeText(context, "No result found", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new AlertDialog.Builder(context).setTitle(student.name)
                                .setMessage(resultText(response.body().getData(), classData.caList))
                                .setPositiveButton("OK", null).show();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Throwable t) {
                        // The empty-string prefix turns a null message into the text "null" rather
                        // than passing null to makeText.
                        Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** One line a subject: each CA's score, the exam score and their total. */
    static String resultText(List<GetSubjectDataResponse> subjects, List<GetReportDataResponseLatest.Ca> caList) {
        StringBuilder text = new StringBuilder();
        for (GetSubjectDataResponse subject : subjects) {
            // A disabled subject gets a single line and adds nothing to any total.
            if (subject.is_disabled) {
                text.append(subject.subjectName).append(": not taking subject\n");
                continue;
            }
            double total = 0;
            text.append(subject.subjectName).append(":");
            // Columns follow the order of caList, not the order of the subject's scores, so every
            // subject line lists the same CAs. A CA with no score shows as a dash and adds
            // nothing.
            for (GetReportDataResponseLatest.Ca ca : caList) {
                String score = "-";
                if (subject.caScores != null) {
                    for (GetReportDataResponseLatest.CaScore caScore : subject.caScores) {
                        // Each matching entry with a non-empty score is added to the total, and
                        // the last one is shown. A score that is not a number makes parseDouble
                        // throw NumberFormatException.
                        if (caScore.caId == ca.id && caScore.score != null && !caScore.score.isEmpty()) {
                            score = caScore.score;
                            total += Double.parseDouble(score);
                        }
                    }
                }
                text.append(' ').append(ca.ca).append(' ').append(score).append(',');
            }
            boolean exam = subject.examScore != null && !subject.examScore.isEmpty();
            if (exam) {
                total += Double.parseDouble(subject.examScore);
            }
            // Example: with CAs CA1 and CA2, a CA1 score of "15", no CA2 score and an exam of
            // "60", the line reads "Maths: CA1 15, CA2 -, Exam 60, Total 75".
            text.append(" Exam ").append(exam ? subject.examScore : "-").append(", Total ").append(formatScore(total)).append('\n');
        }
        // trim drops the last line break, and with no subjects the result is an empty string.
        return text.toString().trim();
    }

    private static String formatScore(double score) {
        // Whole totals print without a fraction, so 75.0 gives "75" while 72.5 stays "72.5".
        return score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(score);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.studentName);
        }
    }
}
