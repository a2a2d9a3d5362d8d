/* Stand-in for Firebase Realtime Database's reference to a node (see FirebaseDatabase). */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public DatabaseReference push() {
        return child(database.newKey());
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Tells the listener of every child there now, then of each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Map<String, Object> children;
        synchronized (database) {
            database.listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            Map<String, Object> node = database.node(path, false);
            children = node == null ? new LinkedHashMap<>() : new LinkedHashMap<>(node);
        }
        for (Map.Entry<String, Object> child : children.entrySet()) {
            database.deliver(path, listener, l -> l.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), null));
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (database) {
            database.listeners.getOrDefault(path, new ArrayList<>()).remove(listener);
        }
    }

    /** Writes a value (a map for a node) here, replacing what was there. */
    public Task<Void> setValue(Object value) {
        // Unlike Firebase, a null value is stored as null instead of removing the node. Only
        // listeners on the direct parent are told here, whereas Firebase also reports the change
        // to listeners higher up. The returned task is already complete.
        String parent = path.substring(0, path.lastIndexOf('/'));
        String key = getKey();
        boolean existed;
        synchronized (database) {
            Map<String, Object> node = database.node(parent, true);
            existed = node.containsKey(key);
            node.put(key, value);
        }
        DataSnapshot snapshot = new DataSnapshot(key, value);
        database.deliver(parent, null, existed ? l -> l.onChildChanged(snapshot, null) : l -> l.onChildAdded(snapshot, null));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        String parent = path.substring(0, path.lastIndexOf('/'));
        Object removed;
        synchronized (database) {
            Map<String, Object> node = database.node(parent, false);
            removed = node == null ? null : node.remove(getKey());
        }
        if (removed != null) {
            DataSnapshot snapshot = new DataSnapshot(getKey(), removed);
            database.deliver(parent, null, l -> l.onChildRemoved(snapshot));
        }
        return Tasks.forResult(null);
    }
}
