package com.cyvaren.app.parent.menu.items.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MedicalChatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Robolectric creates no content provider by itself; Picasso.get() needs its provider's context
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void parentChatsWithTheNurseFromTheHome() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_medical);
        Activity contacts = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> rooms.getAdapter().getItemCount() == 2 && rooms.getChildCount() == 2);
        assertEquals("Grace Eze", text(rooms.getChildAt(0), R.id.route_name));
        assertEquals("School Nurse", text(rooms.getChildAt(0), R.id.textView28));
        assertEquals("Please remind him to bring his inhaler on Monday.", text(rooms.getChildAt(0), R.id.route_city));
        assertEquals("1", text(rooms.getChildAt(0), R.id.unread_count));

        tap(rooms, rooms.getChildAt(0));
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MedicalChatActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = AppRun.open(open);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);
        assertEquals("Grace Eze", ((TextView) chat.findViewById(R.id.textView9)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.container_3).getVisibility());
        // newest first: position 0 is the latest message, at the bottom next to the input
        assertEquals("Please remind him to bring his inhaler on Monday.", shown(messages, 0, R.id.text_message));

        EditText input = chat.findViewById(R.id.enter_text);
        input.setText("Thank you, I will pack it.");
        chat.findViewById(R.id.send_text).performClick();
        AppRun.waitUntil(() -> input.getText().length() == 0 && messages.getAdapter().getItemCount() == 11);
        assertEquals("Thank you, I will pack it.", shown(messages, 0, R.id.textView34));
        JsonObject stored = lastMessage();
        assertEquals(11, stored.get("sender_id").getAsInt());
        assertEquals(41, stored.get("receiver_id").getAsInt());

        // the nurse answers from her side: it arrives live, once
        send("grace.nurse", "nurse-pass", 11, "You're welcome.");
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 12);
        AppRun.settle();
        assertEquals(12, messages.getAdapter().getItemCount());
        assertEquals("You're welcome.", shown(messages, 0, R.id.text_message));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a view in the row at a position, once the list has scrolled it into view. */
    private static String shown(RecyclerView list, int position, int id) throws InterruptedException {
        list.scrollToPosition(position);
        AppRun.waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return text(list.getLayoutManager().findViewByPosition(position), id);
    }

    private static void tap(RecyclerView list, View child) {
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private JsonObject lastMessage() {
        com.google.gson.JsonArray all = server.state.getAsJsonObject("medical").getAsJsonArray("messages");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Another user signs in to the stand-in server and sends a medical message, as their app would. */
    private void send(String user, String password, int to, String message) throws Exception {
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
}
