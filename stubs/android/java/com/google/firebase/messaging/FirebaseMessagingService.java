/* Stand-in for Firebase Cloud Messaging's service base class (see FirebaseMessaging). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs the service for one message, as the push service starts it. */
    void receive(Context app, RemoteMessage message) {
        attachBaseContext(app);
        onCreate();
        onMessageReceived(message);
        onDestroy();
    }
}
