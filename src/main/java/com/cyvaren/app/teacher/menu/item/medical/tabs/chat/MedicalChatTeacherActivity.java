package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Thin host of the teacher's medical chat of one room; the room comes in the "room" extra, which the fragment reads. */
public class MedicalChatTeacherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MedicalChatTeacherFragment())
                    .commitNow();
        }
    }
}
