/*
 * Robolectric tests for the parent's medical messaging: the contacts list, a chat's message list
 * (newest at position 0), sending, live delivery, paging of older messages, the
 * two-way-communication switch, deleting messages, error handling on refresh, and teardown.
 * signInToContacts and openChat take the same menu route every test starts from, and lastMessage
 * reads the newest message stored in the stub server's state. Live messages are placed with
 * AppRun.live, and AppRun.liveNodes shows which ones the open chat consumed and which it left
 * alone.
 */
package com.cyvaren.app.parent.menu.items.medical;

import static com.cyvaren.app.stub.AppRun.drag;
import static com.cyvaren.app.stub.AppRun.live;
import static com.cyvaren.app.stub.AppRun.liveNodes;
import static com.cyvaren.app.stub.AppRun.shown;
import static com.cyvaren.app.stub.AppRun.shownRow;
import static com.cyvaren.app.stub.AppRun.tap;
import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;


@RunWith(RobolectricTestRunner.class)
public class MedicalChatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void parentChatsWithTheNurseFromTheHome() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_medical);
        Activity contacts = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        // Waits for both the adapter and the laid-out rows, because items can exist before their
        // rows are bound.
        AppRun.waitUntil(() -> rooms.getAdapter().getItemCount() == 2 && rooms.getChildCount() == 2);
        assertEquals("Ngozi Obi", text(rooms.getChildAt(0), R.id.route_name));
        assertEquals("School Nurse", text(rooms.getChildAt(0), R.id.textView28));
        assertEquals("Please remind him to bring his inhaler on Monday.", text(rooms.getChildAt(0), R.id.route_city));
        assertEquals("1", text(rooms.getChildAt(0), R.id.unread_count));

        // Tapping through the list fires the row's own click handling, which starts the chat
        // activity.
        tap(rooms, rooms.getChildAt(0));
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MedicalChatActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = AppRun.open(open);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        // The first page holds ten messages; this room has thirteen in all (see the paging test).
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);
        assertEquals("Ngozi Obi", ((TextView) chat.findViewById(R.id.textView9)).getText().toString());
        // container_3 holds the input; it shows only when the parent may answer in this room.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.container_3).getVisibility());
        // newest first: position 0 is the latest message, at the bottom next to the input
        assertEquals("Please remind him to bring his inhaler on Monday.", shown(messages, 0, R.id.text_message));

        EditText input = chat.findViewById(R.id.enter_text);
        input.setText("Thank you, I will pack it.");
        chat.findViewById(R.id.send_text).performClick();
        // Both conditions are needed: the input clears and the new message is added once the send
        // has finished.
        AppRun.waitUntil(() -> input.getText().length() == 0 && messages.getAdapter().getItemCount() == 11);
        assertEquals("Thank you, I will pack it.", shown(messages, 0, R.id.textView34));
        JsonObject stored = lastMessage();
        // In these fixtures 11 is the signed-in parent and 41 the nurse's room partner.
        assertEquals(11, stored.get("sender_id").getAsInt());
        assertEquals(41, stored.get("receiver_id").getAsInt());

        // the nurse answers from her side: it arrives live, once
        AppRun.sendMedical(server, "ngozi.nurse", "nurse-pass", 11, "You're welcome.");
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 12);
        // Settling lets any duplicate delivery arrive, so the exact count of 12 below shows that
        // the answer came only once.
        AppRun.settle();
        assertEquals(12, messages.getAdapter().getItemCount());
        assertEquals("You're welcome.", shown(messages, 0, R.id.text_message));
    }

    @Test
    public void liveMessagesShowOnlyThisRoomsNewMedicalOnes() throws Exception {
        // Row 1 is the clinic admin's room, which holds a single message.
        Activity chat = openChat(signInToContacts(), 1);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 1);

        // Of the six messages that follow, only three belong here: medical ones between the parent
        // (11) and this room's partner (42). The nurse's, the one sent to another user and the
        // daily one must not show.
        AppRun.sendMedical(server, "ngozi.nurse", "nurse-pass", 11, "Another room: the nurse writes to Ada.");
        AppRun.sendMedical(server, "femi.clinic", "clinic-pass", 21, "Not Ada's: the clinic writes to a teacher.");
        String daily = live("daily", 42, 11, 9001, "Another type: a daily message from the clinic.");
        String again = live("medical", 42, 11, 5014, "Chidi's annual health check is due next week.");
        // A message the parent sent from elsewhere still belongs to this room and shows as her
        // own.
        live("Medical Communication", 11, 42, 9002, "Ada's message from her other device.");
        AppRun.sendMedical(server, "femi.clinic", "clinic-pass", 11, "Tuesday at 10 suits us.");
        // Waiting for three and then settling proves that no further message is added.
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 3);
        AppRun.settle();

        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("Tuesday at 10 suits us.", shown(messages, 0, R.id.text_message));
        assertEquals("Ada's message from her other device.", shown(messages, 1, R.id.textView34));
        assertEquals("Chidi's annual health check is due next week.", shown(messages, 2, R.id.text_message));
        // the handled nodes are consumed, the others are left for the screens they belong to
        Map<String, Object> left = liveNodes();
        // Three nodes remain, among them the daily one; the medical node this room handled is
        // gone.
        assertEquals(3, left.size());
        assertTrue(left.containsKey(daily));
        assertFalse(left.containsKey(again));
    }

    @Test
    public void olderPagesLoadOnceWhenScrolledToTheEnd() throws Exception {
        Activity chat = openChat(signInToContacts(), 0);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);
        // Position 9 is the oldest message on the first page, one of the parent's own.
        assertEquals("Did he eat before school?", shown(messages, 9, R.id.textView34));

        // The first drag to the end loads the next page; the second, after settling, must not load
        // it again.
        drag(messages);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() >= 13);
        AppRun.settle();
        drag(messages);
        AppRun.settle();

        assertEquals(13, messages.getAdapter().getItemCount());
        assertEquals("Good morning Mrs Okafor, this is the school nurse.", shown(messages, 12, R.id.text_message));
        // Exactly two history GETs for room 41: the first page and one older page.
        assertEquals(2, server.requests.stream().filter(r -> r.equals("GET get/messages/medical/41")).count());
    }

    @Test
    public void withTwoWayCommunicationOffOnlyTheClinicAdminCanBeAnswered() throws Exception {
        // Switches two-way communication off in the stub's medical settings before the contacts
        // load.
        server.state.getAsJsonObject("medical").addProperty("two_way_communication", "inactive");
        Activity contacts = signInToContacts();

        Activity nurse = openChat(contacts, 0);
        // In the nurse's room the disabled notice shows and the input is hidden, but the history
        // still loads in full.
        AppRun.waitUntil(() -> nurse.findViewById(R.id.disabled_text).getVisibility() == View.VISIBLE
                && ((RecyclerView) nurse.findViewById(R.id.recycler)).getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, nurse.findViewById(R.id.container_3).getVisibility());
        assertEquals(10, ((RecyclerView) nurse.findViewById(R.id.recycler)).getAdapter().getItemCount());

        // The clinic admin's room stays answerable even with two-way communication off.
        Activity admin = openChat(contacts, 1);
        AppRun.waitUntil(() -> ((RecyclerView) admin.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.container_3).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.disabled_text).getVisibility());
    }

    @Test
    public void onlyOwnMessagesCanBeDeleted() throws Exception {
        Activity chat = openChat(signInToContacts(), 0);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);

        // Position 0 is the nurse's message; its popup offers no delete.
        shownRow(messages, 0).findViewById(R.id.text_message).performLongClick();
        PopupWindow partner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, partner.getContentView().findViewById(R.id.delete_message).getVisibility());
        // Closing this popup first means that getLatestPopupWindow below returns the next one.
        partner.getContentView().findViewById(R.id.cancel_popup).performClick();

        // Position 1 is the parent's own message (textView34).
        shownRow(messages, 1).findViewById(R.id.textView34).performLongClick();
        PopupWindow own = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        own.getContentView().findViewById(R.id.delete_message).performClick();
        // The first delete opens a confirmation popup, whose own delete_message button confirms
        // the deletion.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 9);

        assertEquals("Message deleted successfully", ShadowToast.getTextOfLatestToast());
        // The deletion reaches the server state, not just the local list.
        assertFalse(server.state.getAsJsonObject("medical").get("messages").toString().contains("That is a relief"));
        // The next message moves up to position 1.
        assertEquals("He is back in class now and feeling better.", shown(messages, 1, R.id.text_message));
    }

    @Test
    public void theContactListSaysWhatFailedAndStopsItsSpinner() throws Exception {
        Activity contacts = signInToContacts();
        SwipeRefreshLayout refresh = contacts.findViewById(R.id.refreshLayout);
        // The fragment is looked up so the test can call onRefresh directly, as a pull to refresh
        // would.
        MessagesMedicalFragment fragment = (MessagesMedicalFragment) ((AppCompatActivity) contacts).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // a proxy in front of the server answers with its own error page
        server.route("GET", "messages/medical/contacts/users", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        // Setting the spinner on beforehand lets the test check that the failure path turns it
        // off.
        refresh.setRefreshing(true);
        fragment.onRefresh();
        // The toast gives the status code and reason, not the HTML body of the error page.
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());

        // the school's server goes away (nothing listens on port 1)
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setServerAddress("http://127.0.0.1:1/");
        // Counting toasts beforehand lets the wait catch a new one, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        refresh.setRefreshing(true);
        fragment.onRefresh();
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aChatLeftTakesNoMoreLiveMessagesNorLateAnswers() throws Exception {
        Activity contacts = signInToContacts();
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        tap(rooms, rooms.getChildAt(0));
        // Kept as a controller, so the lifecycle can be driven to destroy.
        ActivityController<MedicalChatActivity> read = Robolectric.buildActivity(MedicalChatActivity.class, shadowOf(contacts).getNextStartedActivity()).setup();
        RecyclerView messages = read.get().findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);
        // Loads an older page as well, so the paging path has also run before the chat is left.
        drag(messages);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 13);
        read.pause().stop().destroy();
        // the nurse's next message waits for the chat to be opened again
        String next = live("medical", 41, 11, 9100, "Sent after Ada left the chat.");
        AppRun.settle();
        // The node is still there: the destroyed chat no longer consumes live messages.
        assertTrue(liveNodes().containsKey(next));

        // left again before the server answers the history, which then fails
        CountDownLatch late = new CountDownLatch(1);
        // Holds the history request until the latch opens, then answers with an error page.
        server.route("GET", "get/messages/medical/(\\d+)", call -> {
            late.await();
            return StubServer.page(502, "<html>Bad gateway</html>");
        });
        try {
            tap(rooms, rooms.getChildAt(0));
            // The chat is created and destroyed while its history request is still blocked.
            Robolectric.buildActivity(MedicalChatActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().pause().stop().destroy();
        } finally {
            // Released in finally, so the server's handler does not stay blocked if setup throws.
            late.countDown();
        }
        // Settling lets the late failure arrive; the node must still be unconsumed and nothing may
        // throw.
        AppRun.settle();
        assertTrue(liveNodes().containsKey(next));
    }

    /** Signs Ada in and opens the medical contacts from the home's menu. */
    private Activity signInToContacts() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        shadowOf(home).clickMenuItem(R.id.menu_medical);
        Activity contacts = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        // Both contact rows must be bound before openChat can tap them by index.
        AppRun.waitUntil(() -> rooms.getChildCount() == 2);
        return contacts;
    }

    private static Activity openChat(Activity contacts, int row) throws Exception {
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        tap(rooms, rooms.getChildAt(row));
        return AppRun.open(shadowOf(contacts).getNextStartedActivity());
    }

    private JsonObject lastMessage() {
        com.google.gson.JsonArray all = server.state.getAsJsonObject("medical").getAsJsonArray("messages");
        // The newest stored message is the last element; an empty array would throw here.
        return all.get(all.size() - 1).getAsJsonObject();
    }
}
