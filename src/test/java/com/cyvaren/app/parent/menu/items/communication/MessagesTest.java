/*
 * Robolectric tests of the messages screens for parents and teachers against a StubServer: the
 * contact and group lists with unread totals in the tab titles, 1:1 and group chats, live
 * messages, search, chat deletion, group creation and failure handling. Helpers find a tab's
 * RecyclerView by fragment type among the activity's fragments, read row texts from view holders,
 * and count recorded requests while holding the server's lock. Other users' messages are sent over
 * plain HTTP with a freshly issued token, and live messages are injected through AppRun, whose
 * pending nodes show which ones no screen took. Several tests swap server routes, keeping the old
 * handler to wrap or restore.
 */
package com.cyvaren.app.parent.menu.items.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherFragment;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.ChatCommunicationTeacherAdapter;
import com.cyvaren.app.stub.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // the system creates the manifest's providers at start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Signs in as the parent and opens Messages from the home's menu. */
    private Activity openMessages() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        // onOptionsItemSelected is called with a RoboMenuItem carrying the menu id, without
        // inflating the menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_messages));
        Activity messages = AppRun.open(shadowOf(home).getNextStartedActivity());
        // Waiting for the first contact row means the Personal list has loaded before any test
        // reads it.
        AppRun.waitUntil(() -> list(messages, 0).getAdapter().getItemCount() > 0);
        return messages;
    }

    /** The list of a tab's page. */
    private static RecyclerView list(Activity messages, int tab) {
        ViewPager pager = messages.findViewById(R.id.view_pager);
        // Pager fragments have no fixed id, so they are searched by type; requiring a view skips
        // pages not yet created, and get() throws if the wanted page has none.
        return ((androidx.fragment.app.FragmentActivity) messages).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && (tab == 0 ? f instanceof MessagesCommunicationFragment : f instanceof GroupMessagesCommunicationFragment))
                .findFirst().get().getView().findViewById(R.id.recycler);
    }

    private static String tabTitle(Activity messages, int tab) {
        // String.valueOf keeps a null tab text from throwing, turning it into the text null.
        return String.valueOf(((TabLayout) messages.findViewById(R.id.tab_layout)).getTabAt(tab).getText());
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only visible
        // positions can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The text of a chat's message at a position (the newest is drawn at the bottom: position 0 of the 1:1 chat, the last of a group's). */
    private static String message(RecyclerView chat, int position) {
        // Reads the adapter's data instead of the views, so rows scrolled off screen can be
        // checked too.
        return ((ChatCommunicationTeacherAdapter) chat.getAdapter()).getData().get(position).message;
    }

    /** A tap on a row, as a finger gives it. */
    private static void tap(RecyclerView list, int position) {
        AppRun.tap(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** How many times the server has been asked for a path (it records them as it serves). */
    private long requests(String request) {
        // The server's lock is held while streaming its request list, which the serving threads
        // add to.
        synchronized (server) {
            return server.requests.stream().filter(request::equals).count();
        }
    }

    /** Another user sends through the stand-in server, as their own app would. */
    private void sendAs(String userName, String path, String text) throws Exception {
        // A token for the other user is issued by the server itself, after AppRun seeds that user.
        String token = server.issueToken(AppRun.seedUser(server, userName));
        // Only spaces are encoded, so texts sent here must hold no other character a query needs
        // escaped; the POST body is empty and the attachment blank.
        Request request = new Request.Builder().url(server.address() + "api/" + path + "?message=" + text.replace(" ", "%20") + "&attachment=")
                .header("authorization", "Bearer " + token).post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-200 answer fails the test at the send, before any screen is checked.
            assertEquals(200, response.code());
        }
    }

    @Test
    public void messagesListContactsAndGroupsWithTheirUnreadTotals() throws Exception {
        Activity messages = openMessages();
        RecyclerView contacts = list(messages, 0);
        // Two contacts; the first row shows its last message and an unread count of 2.
        assertEquals(2, contacts.getAdapter().getItemCount());
        assertEquals("Tunde Bello", rowText(contacts, 0, R.id.route_name));
        assertEquals("It is due on Friday.", rowText(contacts, 0, R.id.route_city));
        assertEquals("2", rowText(contacts, 0, R.id.unread_count));
        // The Personal title carries the sum of unread counts over the contacts: 3 here, 2 of them
        // on the first row.
        assertEquals("Personal (3)", tabTitle(messages, 0));
        // the Groups tab has its total before it is opened
        AppRun.waitUntil(() -> "Groups (2)".equals(tabTitle(messages, 1)));

        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The Groups list fills asynchronously after the pager switches to page 1, hence the wait.
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 2);
        RecyclerView groups = list(messages, 1);
        assertEquals("JSS1 Parents", rowText(groups, 0, R.id.route_name));
        assertEquals("Sports day is next Wednesday.", rowText(groups, 0, R.id.route_city));
    }

    @Test
    public void tappingAContactOpensTheChatWhereMessagesGoBothWays() throws Exception {
        Activity messages = openMessages();
        // Tapping the first contact starts the 1:1 chat, opened here through AppRun.
        tap(list(messages, 0), 0);
        Activity chat = AppRun.open(shadowOf(messages).getNextStartedActivity());
        assertTrue(chat instanceof CommunicationChatActivity);
        RecyclerView history = chat.findViewById(R.id.recycler);
        // The chat first loads four earlier messages.
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 4);
        assertEquals("Tunde Bello", ((TextView) chat.findViewById(R.id.textView9)).getText().toString());

        ((EditText) chat.findViewById(R.id.enter_text)).setText("I will send it tomorrow.");
        chat.findViewById(R.id.send_text).performClick();
        // Sending is followed by a second fetch of this conversation; the newest message then sits
        // at position 0.
        AppRun.waitUntil(() -> requests("GET get/messages/daily/21") == 2);
        AppRun.settle();
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("I will send it tomorrow.", message(history, 0));

        // The teacher's reply sent over HTTP reaches the open chat, making six rows with the reply
        // at position 0.
        sendAs("tunde.teacher", "send/messages/daily/11", "Thank you");
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 6);
        assertEquals("Thank you", message(history, 0));
    }

    @Test
    public void tappingAGroupOpensTheGroupChatWhereMessagesGoBothWays() throws Exception {
        Activity messages = openMessages();
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 2);
        list(messages, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = AppRun.open(shadowOf(messages).getNextStartedActivity());
        assertTrue(chat instanceof GroupChatActivity);
        RecyclerView history = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 3);
        assertEquals("JSS1 Parents", ((TextView) chat.findViewById(R.id.textView9)).getText().toString());
        // In a group chat the newest message is last, so index 2 of three rows is the latest.
        assertEquals("Sports day is next Wednesday.", message(history, 2));

        ((EditText) chat.findViewById(R.id.enter_text)).setText("Count me in.");
        chat.findViewById(R.id.send_text).performClick();
        // Sending again is followed by the group's second fetch.
        AppRun.waitUntil(() -> requests("GET get/messages/group/501") == 2);
        AppRun.settle();
        assertEquals(4, history.getAdapter().getItemCount());
        assertEquals("Count me in.", message(history, 3));

        // A live message for group 502 is injected first; the count still being 5 after settling
        // shows the chat did not take it.
        AppRun.live("group", 23, 502, 94, "to another group");
        sendAs("tunde.teacher", "send/messages/group/501", "Great, see you there");
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 5);
        AppRun.settle();
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("Great, see you there", message(history, 4));
    }

    @Test
    public void aPushReloadsBothPages() throws Exception {
        Activity messages = openMessages();
        // Sending waits until chat_devices in the server state has an entry under 11, read under
        // the server's lock.
        AppRun.waitUntil(() -> {
            synchronized (server) {
                return server.state.has("chat_devices") && server.state.getAsJsonObject("chat_devices").has("11");
            }
        });
        sendAs("tunde.teacher", "send/messages/daily/11", "Forms are in the office");
        // The push shows up as a second fetch of the contacts list.
        AppRun.waitUntil(() -> requests("GET messages/daily/contacts/users") == 2);
        AppRun.settle();
        RecyclerView contacts = list(messages, 0);
        assertEquals("Forms are in the office", rowText(contacts, 0, R.id.route_city));
        // The first row's unread goes from 2 to 3, and the Personal total from 3 to 4.
        assertEquals("3", rowText(contacts, 0, R.id.unread_count));
        assertEquals("Personal (4)", tabTitle(messages, 0));

        // a group's message, pushed while the Personal page shows, reloads the Groups page too
        sendAs("tunde.teacher", "send/messages/group/501", "Bring water bottles");
        // The Groups title going from 2 to 3 unread shows the Groups page reloaded too.
        AppRun.waitUntil(() -> "Groups (3)".equals(tabTitle(messages, 1)));
        assertEquals("Bring water bottles", rowText(list(messages, 1), 0, R.id.route_city));
    }

    @Test
    public void aChatFoundBySearchIsTheOneDeleted() throws Exception {
        Activity messages = openMessages();
        RecyclerView contacts = list(messages, 0);
        EditText search = messages.findViewById(R.id.search);
        // Upper-case text still matches one contact, so the search ignores case.
        search.setText("GRACE");
        AppRun.settle();
        // the stand-in serves no chat deletes: here the server accepts this one
        server.route("GET", "delete/chat/(\\d+)/(\\d+)", call -> StubServer.ok(null));
        // The route above is a regular expression matching the two numeric ids in the delete path.
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_chat).performClick();
        // The delete button opens a popup window, found through the application's shadow, whose
        // delete_message confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        AppRun.waitUntil(() -> contacts.getAdapter().getItemCount() == 0);
        // Exactly one delete for 23/11 shows the filtered row's ids were used, not those at
        // position 0 of the full list.
        assertEquals(1, requests("GET delete/chat/23/11"));
        search.setText("");
        AppRun.settle();
        // Clearing the search leaves one contact, so the deleted chat is gone from the full list
        // too.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Tunde Bello", rowText(contacts, 0, R.id.route_name));
    }

    @Test
    public void aGroupTheServerTurnsDownStaysOpenWithItsReason() throws Exception {
        Activity messages = openMessages();
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 2);
        JsonObject refused = new JsonObject();
        // The HTTP status is 200 but the body holds statusCode 409 and a message, so the refusal
        // is seen only by reading the body.
        refused.addProperty("statusCode", 409);
        refused.addProperty("message", "A group with this name already exists.");
        server.route("POST", "messages/group", call -> StubServer.json(200, refused));
        messages.findViewById(R.id.new_group).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView staff = window.getContentView().findViewById(R.id.recycler_view);
        AppRun.waitUntil(() -> staff.getChildCount() > 0);
        ((EditText) window.getContentView().findViewById(R.id.textView10)).setText("JSS1 Parents");
        // The first staff member is picked, and textView142 submits the group.
        staff.getChildAt(0).performClick();
        window.getContentView().findViewById(R.id.textView142).performClick();
        AppRun.waitUntil(() -> "A group with this name already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(window.isShowing());
    }

    @Test
    public void withTheServerUnreachableTheGroupsStayUsable() throws Exception {
        Activity messages = openMessages();
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 2);
        AppRun.settle();
        // the school's server goes away (nothing listens on port 1)
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setServerAddress("http://127.0.0.1:1/");
        // Toast counts are compared with the count taken here, so earlier toasts do not matter.
        int toasts = ShadowToast.shownToastCount();
        messages.findViewById(R.id.new_group).performClick();
        // Opening the new-group popup fails its staff request with one toast.
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // closing the popup reloads the groups behind the progress
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageView47).performClick();
        // The reload fails too, adding a second toast.
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        // The shared progress dialog must be dismissed after the failed reload.
        assertFalse(ShowDialog.progressHUD.isShowing());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(messages, 1).getParent();
        // A pull-to-refresh is simulated by setting refreshing and calling onRefresh directly; the
        // failure must add a third toast and clear the spinner.
        refresh.setRefreshing(true);
        ((GroupMessagesCommunicationFragment) ((FragmentActivity) messages).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GroupMessagesCommunicationFragment).findFirst().get()).onRefresh();
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void leavingMessagesBeforeTheListsArriveIsQuiet() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_messages));
        // The contacts route is wrapped to block on a latch, so its answer comes only after the
        // activity is destroyed.
        CountDownLatch late = new CountDownLatch(1);
        StubServer.Route contacts = server.route("GET", "messages/daily/contacts/users");
        server.route("GET", "messages/daily/contacts/users", call -> {
            late.await();
            return contacts.handle(call);
        });
        try {
            // The activity is set up and taken through pause, stop and destroy while the contacts
            // request is held.
            Robolectric.buildActivity(CommunicationActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy();
        } finally {
            // Counting down in finally releases the blocked server thread even if the lifecycle
            // throws.
            late.countDown();
        }
        // Each list is asked for once; the settle after lets the late answer land on the destroyed
        // screen, which must not throw.
        AppRun.waitUntil(() -> requests("GET messages/daily/contacts/users") == 1 && requests("GET messages/group") == 1);
        AppRun.settle();
    }

    @Test
    public void aTeacherMakesAGroupOfStaffWhoseMemberSeesItAndChatsInIt() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(R.id.menu_messages);
        Activity messages = AppRun.open(shadowOf(home).getNextStartedActivity());
        // The teacher starts with two groups, so the new one becomes the third row, at position 2.
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 2);
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        messages.findViewById(R.id.new_group).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView staff = popup.findViewById(R.id.recycler_view);
        // The staff rows are TextViews, read directly as the list's child views.
        AppRun.waitUntil(() -> staff.getChildCount() == 2);
        assertEquals("Ngozi Obi", ((TextView) staff.getChildAt(0)).getText().toString());
        ((EditText) popup.findViewById(R.id.textView10)).setText("Clinic Team");
        staff.getChildAt(0).performClick();
        popup.findViewById(R.id.textView142).performClick();
        AppRun.waitUntil(() -> list(messages, 1).getAdapter().getItemCount() == 3);
        assertEquals("Clinic Team", rowText(list(messages, 1), 2, R.id.route_name));

        // Logout asks for confirmation in a popup whose yes_field confirms it.
        home.findViewById(R.id.logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes_field).performClick();
        // the sign-in screen that the log out opened is taken, so that the nurse's sign-in waits for her home
        AppRun.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The staff member picked above signs in and sees the new group as her only group.
        Activity nurse = AppRun.signIn(server, "ngozi.nurse");
        shadowOf(nurse).clickMenuItem(R.id.menu_messages);
        Activity nurseMessages = AppRun.open(shadowOf(nurse).getNextStartedActivity());
        AppRun.waitUntil(() -> list(nurseMessages, 1).getAdapter().getItemCount() == 1);
        assertEquals("Clinic Team", rowText(list(nurseMessages, 1), 0, R.id.route_name));
        list(nurseMessages, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = AppRun.open(shadowOf(nurseMessages).getNextStartedActivity());
        ((EditText) chat.findViewById(R.id.enter_text)).setText("Welcome to the clinic team.");
        chat.findViewById(R.id.send_text).performClick();
        RecyclerView history = chat.findViewById(R.id.recycler);
        // The new group has no history, so the sent message is the only row.
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 1);
        assertEquals("Welcome to the clinic team.", message(history, 0));
    }

    /** Signs the teacher in and opens Messages from the home's menu. */
    private Activity openTeacherMessages() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(R.id.menu_messages);
        Activity messages = AppRun.open(shadowOf(home).getNextStartedActivity());
        // The teacher has one contact and two groups, both waited for before returning.
        AppRun.waitUntil(() -> list(messages, 0).getAdapter().getItemCount() == 1 && list(messages, 1).getAdapter().getItemCount() == 2);
        return messages;
    }

    @Test
    public void aTeachersChatWithAParentPagesOnceNamesEachMessageAndTakesNoLiveOnesOnceClosed() throws Exception {
        // Eight unread messages from user 11 to user 21 are added under the server lock, an hour
        // apart so their order is fixed.
        synchronized (server) {
            for (int i = 1; i <= 8; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", 100 + i);
                m.addProperty("type", "daily");
                m.addProperty("sender_id", 11);
                m.addProperty("receiver_id", 21);
                m.addProperty("message", "Question " + i);
                m.addProperty("sent_at", "2026-12-16 0" + i + ":00:00");
                m.addProperty("read", false);
                server.state.getAsJsonArray("chat_messages").add(m);
            }
        }
        Activity messages = openTeacherMessages();
        tap(list(messages, 0), 0);
        // The controller is kept so the chat can later be taken through its lifecycle to destroy.
        ActivityController<CommunicationChatActivity> screen = Robolectric.buildActivity(CommunicationChatActivity.class, shadowOf(messages).getNextStartedActivity()).setup();
        RecyclerView history = screen.get().findViewById(R.id.recycler);
        // The first load ends with ten rows, and the bottom row names the sender.
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 10);
        assertEquals("Ada Okafor", AppRun.shown(history, 0, R.id.sender_name));

        // her live message without a name takes the bottom row, which showed her name
        AppRun.live("daily", 11, 21, 200, "One more question.");
        // The live message makes eleven rows; the bottom row now holds it with an empty sender
        // name.
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 11);
        View row = AppRun.shownRow(history, 0);
        assertEquals("One more question.", AppRun.text(row, R.id.text_message));
        assertEquals("", AppRun.text(row, R.id.sender_name));

        // one swipe at the oldest message asks for the older page once
        AppRun.shownRow(history, 10);
        // Exactly two fetches and 13 rows: one older page was added and the drag asked for it only
        // once.
        AppRun.drag(history);
        AppRun.waitUntil(() -> requests("GET get/messages/daily/11") >= 2);
        AppRun.settle();
        assertEquals(2, requests("GET get/messages/daily/11"));
        assertEquals(13, history.getAdapter().getItemCount());

        screen.pause().stop().destroy();
        // After destroy, a new live message stays in the pending nodes, showing the closed chat no
        // longer takes it.
        String later = AppRun.live("daily", 11, 21, 201, "Are you there?");
        AppRun.settle();
        assertTrue(AppRun.liveNodes().containsKey(later));
    }

    @Test
    public void aTeachersGroupChatSaysWhatFailedAndOnceClosedTakesNoLiveMessagesNorLateAnswers() throws Exception {
        Activity messages = openTeacherMessages();
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        list(messages, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(messages).getNextStartedActivity()).setup();
        // The first fragment of the group chat activity is the teacher's chat fragment, whose
        // onRefresh is called directly.
        GroupChatTeacherFragment chat = (GroupChatTeacherFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView history = screen.get().findViewById(R.id.recycler);
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 3);
        assertEquals("JSS1 Parents", ((TextView) screen.get().findViewById(R.id.textView9)).getText().toString());

        // The current load and delete handlers are kept to restore or wrap.
        StubServer.Route load = server.route("GET", "get/messages/group/(\\d+)");
        StubServer.Route delete = server.route("GET", "delete/chat/(\\d+)");
        CountDownLatch closed = new CountDownLatch(1);
        // A 502 HTML page makes the refresh fail with a toast of the status code and reason
        // phrase.
        server.route("GET", "get/messages/group/(\\d+)", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        chat.onRefresh(SwipyRefreshLayoutDirection.TOP);
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        server.route("GET", "get/messages/group/(\\d+)", load);
        chat.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // Three group fetches: the first load, the failed refresh and the restored one.
        AppRun.waitUntil(() -> requests("GET get/messages/group/501") == 3);
        AppRun.settle();

        // the teacher deletes his first message and closes the chat before the answer
        server.route("GET", "delete/chat/(\\d+)", call -> {
            // The delete answer waits on the latch, at most five seconds, so it arrives after the
            // chat is destroyed.
            closed.await(5, TimeUnit.SECONDS);
            return delete.handle(call);
        });
        // A long press opens a popup; delete_message in the latest popup is clicked twice.
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView34).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_message).performClick();
        screen.pause().stop().destroy();
        closed.countDown();
        AppRun.settle();
        // One delete request reaches the server, and the late answer lands on the destroyed screen
        // without throwing.
        assertEquals(1, requests("GET delete/chat/6"));
        // The group's live message also stays pending once the chat is closed.
        String later = AppRun.live("group", 23, 501, 300, "Is anyone there?");
        AppRun.settle();
        assertTrue(AppRun.liveNodes().containsKey(later));
    }

    @Test
    public void searchFiltersByNameAndSaysWhenNothingMatches() throws Exception {
        Activity messages = openMessages();
        RecyclerView contacts = list(messages, 0);
        EditText search = messages.findViewById(R.id.search);
        search.setText("GRACE");
        AppRun.settle();
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Grace Eze", rowText(contacts, 0, R.id.route_name));

        search.setText("");
        // An empty field makes the search button show an alert instead of filtering.
        messages.findViewById(R.id.searchBtn).performClick();
        assertEquals("Please input something to search.", alertMessage());

        search.setText("zzz");
        messages.findViewById(R.id.searchBtn).performClick();
        assertEquals("Sorry, no matches found for your query.", alertMessage());
        // A query with no match empties the list and shows a different alert.
        assertEquals(0, contacts.getAdapter().getItemCount());
        // The negative button clears the search field and restores both contacts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertEquals("", search.getText().toString());
        assertEquals(2, contacts.getAdapter().getItemCount());
    }

    /**
     * String.valueOf turns a null message into the text null instead of throwing.
     */
    private static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void unreadTotalsFollowWhatHasBeenRead() throws Exception {
        Activity home = AppRun.signIn(server, "ada.parent");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_messages));
        // A controller is kept so the messages screen can be paused and resumed as on a return
        // from the chat.
        ActivityController<CommunicationActivity> screen = Robolectric.buildActivity(CommunicationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity messages = screen.get();
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRun.waitUntil(() -> "Groups (2)".equals(tabTitle(messages, 1)));
        list(messages, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = AppRun.open(shadowOf(messages).getNextStartedActivity());
        AppRun.waitUntil(() -> ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);

        // back from the chat: the groups are fetched again, all read now
        screen.pause().resume();
        AppRun.waitUntil(() -> requests("GET messages/group") == 2);
        AppRun.settle();
        // With nothing unread the Groups title drops its count and the row's badge is gone, while
        // Personal keeps 3.
        assertEquals("Groups", tabTitle(messages, 1));
        assertEquals(View.GONE, list(messages, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unread_count).getVisibility());
        assertEquals("Personal (3)", tabTitle(messages, 0));
    }

    /** The texts of the live messages still waiting under "messages". */
    private static List<String> waiting() {
        List<String> texts = new ArrayList<>();
        for (Object node : AppRun.liveNodes().values()) {
            // Each pending node is a map, and only its message field is collected.
            texts.add((String) ((Map<?, ?>) node).get("message"));
        }
        return texts;
    }

    @Test
    public void aChatTakesOnlyTheLiveMessagesOfItsRoom() throws Exception {
        Activity messages = openMessages();
        tap(list(messages, 0), 0);
        Activity chat = AppRun.open(shadowOf(messages).getNextStartedActivity());
        RecyclerView history = chat.findViewById(R.id.recycler);
        AppRun.waitUntil(() -> history.getAdapter().getItemCount() == 4);

        // Five live messages: one from another contact, one to another parent, one to a group, one
        // repeating id 4 already in the history, and one new for this chat.
        AppRun.live("daily", 23, 11, 90, "from another contact");
        AppRun.live("daily", 21, 12, 91, "to another parent");
        AppRun.live("group", 21, 501, 92, "to a group");
        AppRun.live("daily", 21, 11, 4, "It is due on Friday.");
        AppRun.live("daily", 21, 11, 93, "new from this contact");
        AppRun.settle();

        // Only the new message joins, making five rows; the id-4 copy is not added twice yet
        // leaves the pending list, while the three for other rooms stay pending.
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("new from this contact", message(history, 0));
        assertEquals(Arrays.asList("from another contact", "to another parent", "to a group"), waiting());
    }
}
