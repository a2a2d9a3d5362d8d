package com.cyvaren.app.parent.menu.items.communication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherFragment;

/** The chat of the group in the "room" extra: the app's one group-chat screen. */
public class GroupChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GroupChatTeacherFragment()).commitNow();
        }
    }
}
