/*
 * Shows the parent's report card by placing StudentReportFragment in the container, and only on a
 * fresh start, because recreation restores the fragment already there.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;

/** The parent's report card: hosts the list of report sessions (StudentReportFragment). */
public class StudentReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportcard_host_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.reportcard_container, new StudentReportFragment()).commit();
        }
    }
}
