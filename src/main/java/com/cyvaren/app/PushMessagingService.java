package com.cyvaren.app;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** Receives the school's pushes and tells the open screens, which reload their lists. */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendBroadcast(new Intent(Constants.push_receiver).setPackage(getPackageName()));
    }
}
