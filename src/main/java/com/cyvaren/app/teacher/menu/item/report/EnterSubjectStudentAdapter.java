/*
 * Holds one score string per student and edits it in place on the student objects the caller
 * passed in. setData fills blank scores from the stored CA or term score, and each bind copies a
 * student's score and enabled state into a recycled row. The row's text watcher writes valid input
 * back into that student and clears invalid input. The row's switch records the student's enabled
 * state in a map keyed by student id. The screen reads the result back through getData and
 * isReportEnabed, and setHasError marks rows still missing a score.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits one subject's score of every student of a section, for a CA (caId not 0, limit 10) or the
 * term exam (caId 0, limit maxScore). Each row has a switch for whether the student takes the
 * subject; the switch state follows the student, so it survives filtering.
 */
class EnterSubjectStudentAdapter extends RecyclerView.Adapter<EnterSubjectStudentAdapter.ViewHolder> {
    private static final int MAX_CA_SCORE = 10;
    private final Context context;
    private final Integer caId;
    private final int maximumScore;
    private List<GetReportDataResponseLatest.Student> mData;
    /**
     * A student with no entry here counts as taking the subject.
     */
    private final Map<Integer, Boolean> enabled = new HashMap<>();
    /**
     * Once set, every enabled row with no score shows its name in red until cleared.
     */
    private boolean hasError;
    /**
     * The last score warning shown, kept so a new one can replace it.
     */
    private Toast toast;

    EnterSubjectStudentAdapter(Context context, List<GetReportDataResponseLatest.Student> data, Integer sessionId, Integer caId, Integer termId, String subjectId, Integer maxScore) {
        this.context = context;
        this.caId = caId;
        // caId 3 gives a limit of 10; caId 0 with maxScore 60 gives 60.
        this.maximumScore = caId == 0 ? maxScore : MAX_CA_SCORE;
        setData(data);
    }

    /** Shows the stored score of the selected CA, or the term score for the exam. */
    public void setData(List<GetReportDataResponseLatest.Student> data) {
        mData = data == null ? new ArrayList<>() : data;
        for (GetReportDataResponseLatest.Student student : mData) {
            // Only blank scores are filled, so scores already typed into these objects survive
            // another setData.
            if (student.score == null) {
                if (caId != 0 && student.caScores != null) {
                    for (GetReportDataResponseLatest.CaScore score : student.caScores) {
                        // Every entry is checked, so if two share the selected CA the later one
                        // wins.
                        if (caId.equals(score.caId)) {
                            student.score = score.score;
                        }
                    }
                } else if (caId == 0 && student.termScore != null) {
                    student.score = String.valueOf(student.termScore);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<GetReportDataResponseLatest.Student> getData() {
        // The live list: scores typed into rows are already in these objects.
        return mData;
    }

    public boolean isReportEnabed(int position) {
        Boolean on = enabled.get(mData.get(position).studentId);
        return on == null || on;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        Integer id = mData.get(position).studentId;
        return id == null ? position : id;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_by_student_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetReportDataResponseLatest.Student student = mData.get(position);
        // Cleared first because setText and setChecked below fire the row's listeners; with the
        // old student still attached, the recycled row would write this student's score and switch
        // into the student it showed before.
        holder.student = null;
        boolean on = isReportEnabed(position);
        holder.name.setText(student.name);
        holder.value.setText(student.score);
        holder.value.setEnabled(on);
        holder.subjectSwitch.setChecked(on);
        holder.disableTxt.setText(on ? "Student taking subject" : "Student not taking subject");
        // Red only when errors are flagged, the student takes the subject and no valid score is
        // held.
        holder.name.setTextColor(hasError && on && TextUtils.isEmpty(student.score) ? Color.RED : Color.BLACK);
        // Attached last, so only user edits from here on reach this student.
        holder.student = student;
    }

    /**
     * Inner, not static, to reach the adapter's map, limit, toast and context.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView name;
        final TextView disableTxt;
        final EditText value;
        final Switch subjectSwitch;
        GetReportDataResponseLatest.Student student;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView64);
            value = itemView.findViewById(R.id.editText3);
            disableTxt = itemView.findViewById(R.id.disable_txt);
            subjectSwitch = itemView.findViewById(R.id.subjectSwitch);
            // Registered once per holder; it acts on whichever student is bound at the time.
            subjectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (student != null) {
                    enabled.put(student.studentId, isChecked);
                    value.setEnabled(isChecked);
                    disableTxt.setText(isChecked ? "Student taking subject" : "Student not taking subject");
                }
            });
            value.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /** A score outside 0..limit, or not a number, is not kept, and the limit is shown. */
        @Override
        public void afterTextChanged(Editable s) {
            if (student == null) {
                return;
            }
            String text = s.toString();
            Double score = null;
            try {
                // An empty box throws here too, so clearing the field clears the score without a
                // warning.
                score = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // empty or not a number
            }
            // With a limit of 10, "7.5" is kept, while "12", "-1" and "abc" are dropped and warned
            // about.
            if (score != null && score >= 0 && score <= maximumScore) {
                student.score = text;
            } else {
                // The typed text stays in the box but the student holds no score, so it counts as
                // missing.
                student.score = null;
                if (!text.isEmpty()) {
                    // Cancelling the earlier warning stops toasts from queuing while the user
                    // types.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, String.format("Maximum allowed score is %d", maximumScore), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }
}
