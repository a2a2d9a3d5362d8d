/*
 * Opens the parent's medical contacts screen by placing MessagesMedicalFragment over the whole
 * window. The fragment is only added on a fresh start, because after recreation the fragment
 * manager restores the existing one.
 */
package com.cyvaren.app.parent.menu.items.medical;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;

/** Thin host of the parent's medical contacts (MessagesMedicalFragment), opened from the parent menu. */
public class MedicalMessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MessagesMedicalFragment())
                    .commitNow();
        }
    }
}
