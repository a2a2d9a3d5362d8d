/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here): this device's
 * token, and the push service's delivery of a message sent to that token to the app's messaging
 * service (the FirebaseMessagingService subclass its manifest declares for MESSAGING_EVENT), on
 * the main thread. Only the members the app calls, plus deliver, the push service's own side.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {

    static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** This device's registration token, to be handed to the app's server. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * What the push service does when a server sends data to a token: if the token is this
     * device's, the app's messaging service receives the message on the main thread.
     */
    public static void deliver(String token, Map<String, String> data) {
        FirebaseMessaging device;
        synchronized (FirebaseMessaging.class) {
            device = instance;
        }
        if (device == null || !device.token.equals(token)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> device.handOn(new RemoteMessage(data)));
    }

    private void handOn(RemoteMessage message) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent(MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
            for (ResolveInfo info : services) {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
                service.receive(app, message);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
