/*
 * Stand-in for Firebase Realtime Database (not served on Maven Central): one in-memory tree in this
 * process. Writes reach the listeners of the parent node on the main thread, as the real client
 * delivers them. Only the members the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();
    final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long nextKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized String newKey() {
        return String.format("-K%012d", ++nextKey);
    }

    /** The map at a path, made on the way when asked to. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> node(String path, boolean make) {
        Map<String, Object> node = root;
        for (String part : path.split("/")) {
            Object child = node.get(part);
            if (!(child instanceof Map)) {
                if (!make) {
                    return null;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(part, child);
            }
            node = (Map<String, Object>) child;
        }
        return node;
    }

    void deliver(String parentPath, ChildEventListener only, Event event) {
        List<ChildEventListener> targets;
        synchronized (this) {
            targets = only != null ? List.of(only) : new ArrayList<>(listeners.getOrDefault(parentPath, List.of()));
        }
        for (ChildEventListener listener : targets) {
            main.post(() -> {
                synchronized (FirebaseDatabase.this) {
                    if (!listeners.getOrDefault(parentPath, List.of()).contains(listener)) {
                        return;
                    }
                }
                event.send(listener);
            });
        }
    }

    interface Event {
        void send(ChildEventListener listener);
    }
}
