/*
 * Shows the transfer letter screen by adding TransferLetterFragment as the whole content view.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Host of TransferLetterFragment, the staff member's transfer letter screen. */
public class TransferLetterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TransferLetterFragment()).commitNow();
        }
    }
}
