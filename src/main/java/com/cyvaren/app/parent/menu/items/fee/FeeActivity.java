package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;

/** Host of the parent's fee screen (FeeFragment). */
public class FeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fee_container, new FeeFragment()).commitNow();
        }
    }

    /** Opens Fees on the ICT subscription page for a report that the lapsed subscription refuses. */
    public static void openForReport(Activity from) {
        new SharedPreferenceManager(from.getApplicationContext()).setFromwhere("report");
        from.startActivity(new Intent(from, FeeActivity.class));
    }
}
