package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CommunicationChatTeacherFragment;

/** The 1:1 chat with the contact in the "room" extra: the app's one daily-chat screen. */
public class CommunicationChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CommunicationChatTeacherFragment()).commitNow();
        }
    }
}
