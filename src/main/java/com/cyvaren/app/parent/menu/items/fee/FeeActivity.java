package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;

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
}
