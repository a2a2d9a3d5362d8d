/*
 * Lists a class's students by name. A tap starts EnterStudentResultActivity for that student with
 * every value the entry screen reads from its extras: the student's id and name, the report
 * session, the class's term and CA list, and the highest score allowed. The session stays fixed
 * from construction, while setData swaps the students and class data and redraws every row.
 * setMaxScore affects only taps made after it is called, because the value is read when the click
 * happens.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;

import java.util.ArrayList;
import java.util.List;

/** The students of a class; a tap opens the entry of that student's scores. */
class StudentEnterReportAdapter extends RecyclerView.Adapter<StudentEnterReportAdapter.ViewHolder> {
    private final Context context;
    private final GetReportDataResponseLatest.StudentReportDataItem session;
    /**
     * Never null, because a null list from the caller becomes an empty one, so getItemCount
     * returns zero instead of failing.
     */
    private List<GetStudentsResponse> students;
    private GetClassDataResponse classData;
    /**
     * Sent as the max_score extra, and stays 100 unless setMaxScore is called.
     */
    private int maxScore = 100;

    StudentEnterReportAdapter(Context context, List<GetStudentsResponse> students, GetClassDataResponse classData, GetReportDataResponseLatest.StudentReportDataItem session) {
        this.context = context;
        this.students = students == null ? new ArrayList<>() : students;
        this.classData = classData;
        this.session = session;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setData(List<GetStudentsResponse> students, GetClassDataResponse classData, GetTeacherBasicData selected) {
        this.students = students == null ? new ArrayList<>() : students;
        this.classData = classData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this only when stable ids are turned on with setHasStableIds.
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
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, EnterStudentResultActivity.class);
            // Needed because context may not be an Activity, and starting an activity from any
            // other kind of context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("student_id", String.valueOf(student.id));
            intent.putExtra("student_name", student.name);
            intent.putExtra("session_id", session.id);
            intent.putExtra("term_id", classData.termId);
            intent.putExtra("max_score", maxScore);
            // Copying into an ArrayList makes the extra go through the Serializable overload of
            // putExtra.
            intent.putExtra("ca_list", new ArrayList<>(classData.caList));
            context.startActivity(intent);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.studentName);
        }
    }
}
