/*
 * Inflates teacher_report_activity and places EnterBySubjectResultFragment in its reportContainer.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;

/** Thin host of EnterBySubjectResultFragment, which reads its values from this intent. */
public class EnterBySubjectResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_report_activity);
        // Only on first creation, since the fragment manager restores the fragment after
        // re-creation; replace clears whatever the container held, and commitNow attaches the
        // fragment before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.reportContainer, new EnterBySubjectResultFragment()).commitNow();
        }
    }
}
