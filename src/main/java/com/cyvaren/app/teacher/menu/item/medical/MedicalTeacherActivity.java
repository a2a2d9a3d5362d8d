/*
 * Puts MessagesMedicalTeacherFragment in as the activity's whole content, with no layout file of
 * its own.
 */
package com.cyvaren.app.teacher.menu.item.medical;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.teacher.menu.item.medical.tabs.MessagesMedicalTeacherFragment;

/** Thin host of the teacher's medical contacts (MessagesMedicalTeacherFragment), opened from the teacher menu. */
public class MedicalTeacherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after re-creation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy. commitNow attaches it before
        // onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MessagesMedicalTeacherFragment())
                    .commitNow();
        }
    }
}
