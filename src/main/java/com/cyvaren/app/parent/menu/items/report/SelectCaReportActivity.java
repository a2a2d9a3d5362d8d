/*
 * Shows the report picker for one term by placing SelectCaReportFragment in the container, and
 * only on a fresh start. The fragment reads the starting intent's extras on its own.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;

/** One term: hosts its report picker (SelectCaReportFragment), which reads this activity's intent. */
public class SelectCaReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportcard_host_activity);
        if (savedInstanceState == null) {
            // commit runs the transaction later, not right away, unlike commitNow.
            getSupportFragmentManager().beginTransaction().replace(R.id.reportcard_container, new SelectCaReportFragment()).commit();
        }
    }
}
