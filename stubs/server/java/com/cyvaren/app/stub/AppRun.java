/*
 * Drives the app under Robolectric against the stand-in server: points the app's one server
 * setting at it, fills the sign-in screen and waits for the main looper to settle.
 */
package com.cyvaren.app.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class AppRun {

    private static final String[] TYPES = {"parent", "staff", "security"};

    /** Starts (or resets) the stand-in server and points the app at it. */
    public static StubServer server() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; each run has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        StubServer server = StubServer.get();
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets requests in flight come back and their answers run. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sign-in screen and types the seed user's name, password and type into it. */
    public static LoginActivity fillSignIn(StubServer server, String userName, String password) {
        JsonObject user = seedUser(server, userName);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password != null ? password : user.get("password").getAsString());
        ((Spinner) login.findViewById(R.id.user_type)).setSelection(java.util.Arrays.asList(TYPES).indexOf(user.get("user_type").getAsString()));
        return login;
    }

    /** Signs the seed user in through the sign-in screen and returns the home that opened. */
    public static Activity signIn(StubServer server, String userName) throws Exception {
        LoginActivity login = fillSignIn(server, userName, null);
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(shadowOf(login).getNextStartedActivity());
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static JsonObject seedUser(StubServer server, String userName) {
        for (JsonElement element : server.state.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("user_name").getAsString().equals(userName)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no seed user " + userName);
    }

    /** The text of a TextView in a row or screen. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger taps a row of the list, or the spot of a child in any other group. */
    public static void tap(ViewGroup parent, View child) {
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The help guide (TapTargetView) shown in or under the view, or null if none shows. */
    public static TapTargetView guide(View view) {
        if (view instanceof TapTargetView) {
            return (TapTargetView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TapTargetView found = guide(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the middle of the view the guide points at now and lets the guide move on. */
    public static void tapGuide(Activity activity, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        TapTargetView shown = guide(activity.getWindow().getDecorView());
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        shown.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger drags the list and lets go, as a user scrolling it does. */
    public static void drag(RecyclerView list) {
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, y + 200, 0));
    }

    /** The text of a view in the row at a position, once the list has scrolled it into view. */
    public static String shown(RecyclerView list, int position, int id) throws InterruptedException {
        return text(shownRow(list, position), id);
    }

    public static View shownRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Another user signs in to the stand-in server and sends a medical message, as their app would. */
    public static void sendMedical(StubServer server, String user, String password, int to, String message) throws Exception {
        OkHttpClient http = new OkHttpClient();
        JsonObject login = new JsonParser().parse(http.newCall(new Request.Builder().url(server.address() + "api/login")
                .post(new FormBody.Builder().add("user_name", user).add("password", password).add("user_type", "staff").build())
                .build()).execute().body().string()).getAsJsonObject();
        String token = login.getAsJsonObject("data").get("token").getAsString();
        http.newCall(new Request.Builder().url(server.address() + "api/send/messages/medical/" + to)
                .header("authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("message", message).add("attachment", "").build())
                .build()).execute().close();
    }

    /** Writes a live message node as the server does for a sent message; returns its key. */
    public static String live(String type, int sender, int receiver, int messageId, String message) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("type", type);
        node.put("sender_id", (long) sender);
        node.put("receiver_id", (long) receiver);
        node.put("message_id", (long) messageId);
        node.put("message", message);
        node.put("sent_at", "2026-12-16 08:00");
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("messages").push();
        ref.setValue(node);
        return ref.getKey();
    }

    /** The live message nodes still waiting under "messages", by key. */
    public static Map<String, Object> liveNodes() {
        Map<String, Object> seen = new LinkedHashMap<>();
        FirebaseDatabase.getInstance().getReference("messages").addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String p) { seen.put(s.getKey(), s.getValue()); }
            public void onChildChanged(DataSnapshot s, String p) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String p) { }
            public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }
}
