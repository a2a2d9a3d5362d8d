/*
 * Lists one student's subjects so a single score can be entered for each: a CA score when caId is
 * non-zero, otherwise the exam score. The constructor fixes the limit: 10 for CA, or the given
 * exam maximum for the exam. setData copies the matching CA or exam score into each item's score
 * field and records per position whether the subject is taken. Each row's EditText watcher checks
 * the typed value and writes it back into that list item, and the row's switch updates the flag
 * that isReportEnabled reads. setHaseError marks enabled rows whose score is empty. MAX_EXAM_SCORE
 * and toast are static, so every adapter instance shares them.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class EnterStudentAdapter extends RecyclerView.Adapter<EnterStudentAdapter.ViewHolder> implements View.OnClickListener {
    private static final int MAX_CA_SCORE = 10;
    /**
     * Static, so each constructor call overwrites it for all instances; after construction only
     * maximumScore is read.
     */
    private static int MAX_EXAM_SCORE;
    private static final String TAG = "ImageRecyclerAdapter";
    private final String studentId;
    private final Integer caId;
    private final Integer sessionId;
    private List<GetSubjectDataResponse> mData;
    private String scoreLimitError;
    private final Integer termId;
    /**
     * Shared so that a new limit warning cancels the one still showing, even one from another
     * adapter instance.
     */
    private static Toast toast;
    private int lastType = 1;
    private static final int VIEW_TYPE_ITEM = 0;
    private int position;
    private Context context;
    /**
     * Position → whether the student takes the subject. SparseBooleanArray.get returns false for
     * keys never set, so until setData fills it every row shows a switched-off, disabled field.
     */
    private SparseBooleanArray selectedSubjectArray = new SparseBooleanArray();
    private int maximumScore = MAX_CA_SCORE;

    private boolean hasError;

    public EnterStudentAdapter(Context context, List<GetSubjectDataResponse> data, Integer sessionId, Integer caId, Integer termId, String studentId, Integer examMaxScore) {
        this.context = context;
        this.mData = data == null ? new ArrayList<>() : data;
        this.sessionId = sessionId;
        this.caId = caId;
        this.termId = termId;
        this.studentId = studentId;
        MAX_EXAM_SCORE = examMaxScore;
        // For example, caId 0 with examMaxScore 70 gives a limit of 70, and caId 2 gives 10.
        maximumScore = caId == 0 ? MAX_EXAM_SCORE : MAX_CA_SCORE;
        scoreLimitError = String.format("Maximum allowed score is %d", maximumScore);
    }

    @Override
    public void onClick(View view) {
    }

    public List<GetSubjectDataResponse> getData() {
        return mData;
    }


    public void setData(List<GetSubjectDataResponse> usersData) {
        if (usersData != null) {
            mData = usersData;
        } else {
            mData = new ArrayList<>();
        }

        for (int i = 0; i < mData.size(); i++) {
            GetSubjectDataResponse subjectResult = mData.get(i);
            // An item marked is_disabled starts with its switch off.
            selectedSubjectArray.put(i, !subjectResult.is_disabled);
            if (caId != 0) {
                // Takes the first CA score whose caId equals this adapter's caId. If there is
                // none, the item keeps whatever score it already had.
                for (GetReportDataResponseLatest.CaScore score : subjectResult.caScores) {
                    if (score.caId.equals(caId)) {
                        subjectResult.score = score.score;
                        break;
                    }
                }
            } else {
                subjectResult.score = subjectResult.examScore;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enter_by_student_item, parent, false);
        return new EnterStudentAdapter.ViewHolder(view, new EnterStudentAdapter.MyCustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetSubjectDataResponse data = mData.get(position);
        // The watcher is pointed at this position before setText, because setText fires it. The
        // bound text is validated and written into this row's item, so a stored score above the
        // limit is cleared to empty and triggers the warning.
        holder.myCustomEditTextListener.upDatePosition(position, data);
        holder.value.setHint("null");
        holder.value.setText(data.score);
        holder.subjectTitle.setText(data.subjectName);
        holder.subjectSwitch.setChecked(selectedSubjectArray.get(position));
        holder.value.setEnabled(selectedSubjectArray.get(position));
        // Red only when the error flag is on, the subject is taken, and its score is empty;
        // disabled rows never turn red.
        if (hasError && selectedSubjectArray.get(position) && TextUtils.isEmpty(data.score)) {
            // error
            holder.subjectTitle.setTextColor(Color.RED);
        } else {
            // no error
            holder.subjectTitle.setTextColor(Color.BLACK);
        }


        // Both branches show the label; only the wording differs with the flag.
        if (selectedSubjectArray.get(position)){
            holder.disableTxt.setVisibility(View.VISIBLE);
            holder.disableTxt.setText("Student taking subject");
        }else {
            holder.disableTxt.setVisibility(View.VISIBLE);
            holder.disableTxt.setText("Student not taking subject");
        }


    }

    /**
     * Redraws every row so the red or black title colour follows the new flag.
     */
    public void setHaseError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Returns false for any position never stored, like other reads of the array.
     */
    public boolean isReportEnabled(int position) {
        return selectedSubjectArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it matches the stable ids only while the list order stays the
        // same.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView subjectTitle;
        private TextView disableTxt;
        private EditText value;
        private Switch subjectSwitch;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolder(@NonNull View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.myCustomEditTextListener = myCustomEditTextListener;
            subjectTitle = itemView.findViewById(R.id.textView64);
            value = itemView.findViewById(R.id.editText3);
            disableTxt = itemView.findViewById(R.id.disable_txt);
            subjectSwitch = itemView.findViewById(R.id.subjectSwitch);

            // Stores the state under the holder's current adapter position. When setChecked during
            // binding changes the value, this also runs and writes back the same value.
            subjectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                selectedSubjectArray.put(getAdapterPosition(), isChecked);
                value.setEnabled(isChecked);
                if (isChecked){
                    disableTxt.setVisibility(View.VISIBLE);
                    disableTxt.setText("Student taking subject");
                }else {
                    disableTxt.setVisibility(View.VISIBLE);
                    disableTxt.setText("Student not taking subject");
                }
            });
            // The watcher is added once per holder rather than on each bind, so rebinding a
            // recycled row does not stack watchers.
            value.addTextChangedListener(myCustomEditTextListener);
        }

        /**
         * Reads a previously saved score from the teacher report map in preferences. A missing key
         * shows "0".
         */
        public void showSavedScore(GetClassDataResponse.Subject subject, GetClassDataResponse.Subject subjectData,
                         Context context,
                         final Integer sessionId, final Integer caId, final Integer termId, final String studentId) {
            subjectTitle.setText(subjectData.subject);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            HashMap<String, String> map = sharedPreferenceManager.getTeacherReportInfo();
            String key;
            if (caId != 0) {
                // The leading "" makes the + operators join strings instead of adding the
                // Integers. With session 4, term 1, CA 2, subject 7 and student "15" the key is
                // "412715"; the exam key for the same values is "41715exam".
                key = sessionId + "" + termId + caId + subject.id + studentId;
            } else {
                key = sessionId + "" + termId + subject.id + studentId + "exam";
            }
            if (map.containsKey(key)) {
                value.setText(map.get(key));
            } else {
                value.setText("0");
            }
        }
    }

    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Position and item of the row this watcher currently serves; onBindViewHolder updates
         * them.
         */
        private int position;
        private GetSubjectDataResponse result;

        public void upDatePosition(int position, GetSubjectDataResponse result) {
            this.position = position;
            this.result = result;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The range is inclusive: with a limit of 10, "10" passes and "10.5" shows the
            // warning. Only text that passes is kept as the score; text out of range or not a
            // number leaves it empty. Empty text is not checked here.
            if (charSequence.length() > 0) {
                try {
                    if (Double.parseDouble(charSequence.toString()) <= maximumScore
                            && Double.parseDouble(charSequence.toString()) >= 0) {
                        // The text is stored as typed, so "07" is kept as "07" rather than
                        // normalised.
                        upDateScore(charSequence.toString());
                    } else {
                        upDateScore("");
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, scoreLimitError, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    // Not a number
                    upDateScore("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change; empty text clears the score.
            if (editable.length() == 0) {
                upDateScore(editable.toString());
            }
        }

        private void upDateScore(String score) {
            // Writes into whatever list mData holds now, at the stored index, so after setData
            // swaps lists the same index in the new list is changed.
            mData.get(position).score = score;
        }
    }

}
