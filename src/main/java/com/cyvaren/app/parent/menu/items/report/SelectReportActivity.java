package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;

/** One report session: hosts its report types (ReportTypeFragment), which read this activity's intent. */
public class SelectReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportcard_host_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.reportcard_container, new ReportTypeFragment()).commit();
        }
    }
}
