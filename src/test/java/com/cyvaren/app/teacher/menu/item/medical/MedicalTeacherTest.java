/*
 * Drives the medical chat screens under Robolectric against the StubServer from AppRun. Each test
 * signs a staff user in and opens the medical contacts from the home menu, and most then tap a
 * room to open MedicalChatTeacherActivity. Assertions read the rows the RecyclerViews show, the
 * toasts, popups and dialogs raised, the server's JSON state, its log of requests, and the live
 * nodes left pending as reported by liveNodes. Steps that depend on loading poll with
 * AppRun.waitUntil. AppRun.settle is called before asserting counts that must not grow any
 * further.
 */
package com.cyvaren.app.teacher.menu.item.medical;

import static com.cyvaren.app.stub.AppRun.drag;
import static com.cyvaren.app.stub.AppRun.live;
import static com.cyvaren.app.stub.AppRun.liveNodes;
import static com.cyvaren.app.stub.AppRun.shown;
import static com.cyvaren.app.stub.AppRun.shownRow;
import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MedicalTeacherTest {

    /**
     * Set again before each test by setUp. Its state JSON shows what the app stored, and requests
     * holds "METHOD path" strings, so tests can count the calls the app made.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void teacherChatsWithTheNurseFromTheHome() throws Exception {
        // For the teacher the first room is the nurse's, showing her latest message and one
        // unread, and the second is the clinic administrator's.
        Activity contacts = openContacts("tunde.teacher", 2);
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        assertEquals("Ngozi Obi", text(rooms.getChildAt(0), R.id.route_name));
        assertEquals("Tobi's mother called: he is better.", text(rooms.getChildAt(0), R.id.route_city));
        assertEquals("1", text(rooms.getChildAt(0), R.id.unread_count));
        // The second room is checked by its role label in textView28, not by a name.
        assertEquals("Clinic Administrator", text(rooms.getChildAt(1), R.id.textView28));

        tap(rooms, rooms.getChildAt(0));
        // Robolectric only records the started intent, so the test checks its target class and
        // then opens it with AppRun.open.
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MedicalChatTeacherActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = AppRun.open(open);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        // The first load brings 10 messages; older ones come only when the list is dragged to its
        // end.
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);
        assertEquals("Ngozi Obi", ((TextView) chat.findViewById(R.id.textView9)).getText().toString());
        // newest first: position 0 is the latest message, at the bottom next to the input
        assertEquals("Tobi's mother called: he is better.", shown(messages, 0, R.id.text_message));
        // Own messages render in textView34 and the partner's in text_message, so the view id also
        // shows who sent the row.
        assertEquals("See you then.", shown(messages, 1, R.id.textView34));

        EditText input = chat.findViewById(R.id.enter_text);
        input.setText("Thank you, I will tell the class.");
        chat.findViewById(R.id.send_text).performClick();
        // Both conditions must hold before position 0 is read: the field was cleared and the
        // eleventh row is in.
        AppRun.waitUntil(() -> input.getText().length() == 0 && messages.getAdapter().getItemCount() == 11);
        assertEquals("Thank you, I will tell the class.", shown(messages, 0, R.id.textView34));
        JsonArray stored = server.state.getAsJsonObject("medical").getAsJsonArray("messages");
        JsonObject last = stored.get(stored.size() - 1).getAsJsonObject();
        // The teacher is sender 21 and the receiver is 41, the same id the chat uses in its page
        // request "get/messages/medical/41".
        assertEquals(21, last.get("sender_id").getAsInt());
        assertEquals(41, last.get("receiver_id").getAsInt());

        // the nurse answers from her side: it arrives live, once
        AppRun.sendMedical(server, "ngozi.nurse", "nurse-pass", 21, "Good, see you tomorrow.");
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 12);
        AppRun.settle();
        // Waiting for 12 and asserting 12 again after settle would catch a copy of the live
        // message that landed later.
        assertEquals(12, messages.getAdapter().getItemCount());
        assertEquals("Good, see you tomorrow.", shown(messages, 0, R.id.text_message));
    }

    @Test
    public void theClinicsStaffSeeEveryParentAndFindThemByName() throws Exception {
        // The nurse sees three rooms, in the order the next assertions fix.
        Activity contacts = openContacts("ngozi.nurse", 3);
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        assertEquals("Tunde Bello", text(rooms.getChildAt(0), R.id.route_name));
        assertEquals("Ada Okafor", text(rooms.getChildAt(1), R.id.route_name));
        assertEquals("Dr. Femi Adeyemi", text(rooms.getChildAt(2), R.id.route_name));

        EditText search = contacts.findViewById(R.id.search);
        search.setText("OKAF");
        // The filter runs as the text is typed and ignores case: "OKAF" leaves Ada Okafor alone.
        // Waiting on the child count too makes getChildAt(0) the filtered row.
        AppRun.waitUntil(() -> rooms.getAdapter().getItemCount() == 1 && rooms.getChildCount() == 1);
        assertEquals("Ada Okafor", text(rooms.getChildAt(0), R.id.route_name));

        search.setText("nobody");
        // A query with no match, submitted with the search button, empties the list and raises the
        // no-match dialog.
        contacts.findViewById(R.id.searchBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, no matches found for your query.", shadowOf(dialog).getMessage().toString());
        assertEquals(0, rooms.getAdapter().getItemCount());
        // The negative button clears the field, and the next wait shows all three rooms return.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitUntil(() -> rooms.getAdapter().getItemCount() == 3);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void olderMessagesLoadOnceWhenScrolledToTheEnd() throws Exception {
        Activity chat = openChat(openContacts("tunde.teacher", 2), 0);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);

        // drag scrolls to the end of the newest-first list, which asks for the next older page.
        drag(messages);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() >= 12);
        AppRun.settle();
        // The second drag reaches the end of the loaded history and must not bring another page.
        drag(messages);
        AppRun.settle();

        assertEquals(12, messages.getAdapter().getItemCount());
        assertEquals("Mr Bello, two pupils in your class have flu.", shown(messages, 11, R.id.text_message));
        // Exactly two page requests for room 41: the first load and one older page. Position 11
        // holds the oldest message.
        assertEquals(2, server.requests.stream().filter(r -> r.equals("GET get/messages/medical/41")).count());
    }

    @Test
    public void anOlderPageThatFailedLoadsOnTheNextSwipeAndAClosedChatTakesNoLiveMessages() throws Exception {
        Activity contacts = openContacts("tunde.teacher", 2);
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        tap(rooms, rooms.getChildAt(0));
        // Built with an ActivityController instead of AppRun.open so the test can pause, stop and
        // destroy this screen later.
        ActivityController<MedicalChatTeacherActivity> screen = Robolectric.buildActivity(MedicalChatTeacherActivity.class, shadowOf(contacts).getNextStartedActivity()).setup();
        RecyclerView messages = screen.get().findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);

        // The current page route is kept so the finally block can put it back even if the wait
        // throws.
        StubServer.Route page = server.route("GET", "get/messages/medical/(\\d+)");
        try {
            // the page fails once; the gesture's later scroll states or the next swipe ask again
            AtomicBoolean failed = new AtomicBoolean();
            // getAndSet returns false only on the first call, so only the first request gets the
            // 502 HTML page and every later one goes to the saved route.
            server.route("GET", "get/messages/medical/(\\d+)", call -> failed.getAndSet(true) ? page.handle(call) : StubServer.page(502, "<html>Bad gateway</html>"));
            drag(messages);
            // The failure shows as a toast with the status text, not the HTML body.
            AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.route("GET", "get/messages/medical/(\\d+)", page);
        }
        drag(messages);
        // With the route restored, the next swipe loads the page that failed, bringing the list to
        // 12.
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 12);

        // After destroy, the nurse's live message stays among the live nodes: the closed chat no
        // longer takes it.
        screen.pause().stop().destroy();
        AppRun.sendMedical(server, "ngozi.nurse", "nurse-pass", 21, "Are you still there?");
        AppRun.settle();
        assertTrue(liveNodes().toString().contains("Are you still there?"));
    }

    @Test
    public void liveMessagesShowOnlyThisRoomsNewMedicalOnes() throws Exception {
        Activity chat = openChat(openContacts("tunde.teacher", 2), 1);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        // Row 1 is the clinic administrator's room 42; waiting for its page request and settling
        // lets the first load finish before live messages arrive.
        AppRun.waitUntil(() -> server.requests.contains("GET get/messages/medical/42"));
        AppRun.settle();
        AppRun.sendMedical(server, "femi.clinic", "clinic-pass", 21, "Please send the class list for the health check.");
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 1);

        // Three things this room must not show: the nurse's message in another room, a daily node,
        // and a medical node repeating a message already on screen.
        AppRun.sendMedical(server, "ngozi.nurse", "nurse-pass", 21, "Another room: the nurse writes to Tunde.");
        String daily = live("daily", 42, 21, 9001, "Another type: a daily message from the clinic.");
        String again = live("medical", 42, 21, 5027, "Please send the class list for the health check.");
        AppRun.sendMedical(server, "femi.clinic", "clinic-pass", 21, "By Friday, please.");
        // Only the clinic's second message adds a row, so the count stops at 2.
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 2);
        AppRun.settle();

        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("By Friday, please.", shown(messages, 0, R.id.text_message));
        assertEquals("Please send the class list for the health check.", shown(messages, 1, R.id.text_message));
        // the handled nodes are consumed, the others are left for the screens they belong to
        Map<String, Object> left = liveNodes();
        // The repeated node is taken out though it adds no row; the daily node and the nurse's
        // message remain.
        assertEquals(2, left.size());
        assertTrue(left.containsKey(daily));
        assertTrue(left.toString().contains("Another room: the nurse writes to Tunde."));
        assertFalse(left.containsKey(again));
    }

    @Test
    public void anEmptyMessageIsRefusedWithTheServersAnswer() throws Exception {
        Activity chat = openChat(openContacts("tunde.teacher", 2), 0);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);

        // Sending with an empty field raises the refusal text as a toast, and the list keeps its
        // 10 loaded rows.
        chat.findViewById(R.id.send_text).performClick();
        AppRun.waitUntil(() -> "The message field is required.".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        assertEquals(10, messages.getAdapter().getItemCount());
        assertEquals(26, server.state.getAsJsonObject("medical").getAsJsonArray("messages").size());
    }

    @Test
    public void onlyOwnMessagesCanBeDeleted() throws Exception {
        Activity chat = openChat(openContacts("tunde.teacher", 2), 0);
        RecyclerView messages = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 10);

        // Long-pressing the partner's newest message opens a popup with delete hidden; cancel
        // closes it.
        shownRow(messages, 0).findViewById(R.id.text_message).performLongClick();
        PopupWindow partner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, partner.getContentView().findViewById(R.id.delete_message).getVisibility());
        partner.getContentView().findViewById(R.id.cancel_popup).performClick();

        // Row 1 is the teacher's own message, so its popup offers delete.
        shownRow(messages, 1).findViewById(R.id.textView34).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        // The second click goes to whichever popup is latest after the first click, which has its
        // own delete_message view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        // The list drops to 9 and the next older message moves up to position 1.
        AppRun.waitUntil(() -> messages.getAdapter().getItemCount() == 9);

        assertEquals("Message deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(server.state.getAsJsonObject("medical").get("messages").toString().contains("See you then."));
        assertEquals("I will check on the class tomorrow morning.", shown(messages, 1, R.id.text_message));
    }

    /** Signs a staff user in and opens the medical contacts from the teacher home's menu. */
    private Activity openContacts(String user, int rows) throws Exception {
        Activity home = AppRun.signIn(server, user);
        shadowOf(home).clickMenuItem(R.id.menu_medical);
        Activity contacts = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        // Waits on both the adapter count and the laid-out child count so callers can use
        // getChildAt on every row.
        AppRun.waitUntil(() -> rooms.getAdapter().getItemCount() == rows && rooms.getChildCount() == rows);
        return contacts;
    }

    /**
     * Taps a contacts row and opens the chat it starts. For the teacher, row 0 is the nurse's room
     * 41 and row 1 the clinic's room 42.
     */
    private static Activity openChat(Activity contacts, int row) throws Exception {
        RecyclerView rooms = contacts.findViewById(R.id.recycler);
        tap(rooms, rooms.getChildAt(row));
        return AppRun.open(shadowOf(contacts).getNextStartedActivity());
    }

    /** A finger taps the row; its click is posted, so the looper runs it. */
    private static void tap(RecyclerView list, View child) {
        AppRun.tap(list, child);
        ShadowLooper.idleMainLooper();
    }
}
