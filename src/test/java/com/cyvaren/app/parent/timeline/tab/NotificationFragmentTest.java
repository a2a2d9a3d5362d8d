/*
 * Tests the parent home's notification list under Robolectric, against a stub server assigned in
 * setUp. openHome signs in and waits until the expected rows are bound; the other helpers then
 * read the shared home and recycler fields. A pull-to-refresh is simulated by reaching the
 * layout's private listener through reflection. The tests cover refresh after new data, after an
 * error page and after the session ends, links in the body dialog, the empty state, the icon
 * chosen by file extension, pictures opened in the app, a file already on disk opened without a
 * request, and a failed download.
 */
package com.cyvaren.app.parent.timeline.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    private StubServer server;
    /**
     * Set by openHome, or by signIn directly in the empty-list test; helpers below read it, so
     * they must run after one of those.
     */
    private Activity home;
    /**
     * Set only by openHome; attachmentOfRow and the adapter test rely on it.
     */
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    private void openHome(int expectedRows) throws Exception {
        home = AppRun.signIn(server, "ada.parent");
        recycler = home.findViewById(R.id.recycler);
        // Also waits for laid-out children, because findViewHolderForAdapterPosition returns null
        // for positions that have not been bound yet.
        AppRun.waitUntil(() -> recycler.getAdapter().getItemCount() == expectedRows && recycler.getChildCount() > 0);
    }

    private NotificationFragment fragment() {
        // The cast fails if a different fragment occupies home_container.
        return (NotificationFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Pulls the list down, as the gesture does: the spinner shows and the listener runs. */
    private SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.refreshLayout);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener the fragment registered is read from the private mListener field and called
        // directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first so the tests can check that the fragment turns it off
        // again when the refresh ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private View attachmentOfRow(int position) {
        // Fails with a NullPointerException if the row at that position is not currently bound.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notificationAttachment);
    }

    private static File attachmentFile(String name) {
        // Folder where downloaded notification attachments are kept; the tests read and pre-write
        // files there.
        return new File(Environment.getExternalStorageDirectory(), "SCCA/Attachments/" + name);
    }

    @Test
    public void parentHomeListsRefreshesAndOpensAnAttachment() throws Exception {
        openHome(3);
        TextView title = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView3);
        assertEquals("Second term calendar", title.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.noinfotext).getVisibility());

        // A new notification addressed to the signed-in parent; after the refresh the list should
        // grow from 3 rows to 4.
        server.state.getAsJsonArray("parent_notifications").add(new JsonParser().parse(
                "{\"to\":[\"ada.parent\"],\"title\":\"Open day\",\"sender_avatar\":\"\",\"body\":\"<p>Come</p>\",\"sent_at\":\"now\",\"attachment\":\"\"}"));
        SwipeRefreshLayout swipe = pullToRefresh();
        AppRun.waitUntil(() -> recycler.getAdapter().getItemCount() == 4);
        assertFalse(swipe.isRefreshing());

        attachmentOfRow(0).performClick();
        AppRun.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.cyvaren.scca.provider", view.getData().getAuthority());
        // The content URI path ends with the attachment name, and the file under the attachments
        // folder holds the downloaded PDF.
        assertTrue(view.getData().getPath().endsWith("term-calendar.pdf"));
        String pdf = new String(Files.readAllBytes(attachmentFile("term-calendar.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Resumption: 12 January"));
        assertEquals("Open day", AppRun.shown(recycler, 3, R.id.textView3)); // a sender with no picture shows the placeholder
    }

    @Test
    public void aRefreshAnsweredByAnErrorPageStopsTheSpinnerAndTellsTheStatus() throws Exception {
        openHome(3);
        // Replaces the notifications route with a 502 HTML page; the expected toast is the status
        // code and its reason phrase, not a parse error.
        server.route("GET", "messages/notifications", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        SwipeRefreshLayout swipe = pullToRefresh();
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aBodysOwnLinksKeepTheirTargetsBesideTheAddressesMadeLinks() throws Exception {
        JsonArray one = new JsonArray();
        // The body holds an anchor with its own target plus a bare web address; both must end up
        // as URLSpans in the dialog opened by tapping the row.
        one.add(new JsonParser().parse("{\"to\":[\"ada.parent\"],\"title\":\"Calendar\",\"sender_avatar\":\"\",\"sent_at\":\"now\",\"attachment\":\"\","
                + "\"body\":\"<p>See <a href='https://school.example/calendar'>the calendar</a> or www.example.com</p>\"}"));
        server.state.add("parent_notifications", one);
        openHome(1);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Spanned message = (Spanned) ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText();
        List<String> links = new ArrayList<>();
        for (URLSpan link : message.getSpans(0, message.length(), URLSpan.class)) links.add(link.getURL());
        // The collected URLs are the failure message; the bare address is expected with an http
        // scheme added.
        assertTrue(links.toString(), links.contains("https://school.example/calendar") && links.contains("http://www.example.com"));
    }

    @Test
    public void noNotificationsShowsTheEmptyText() throws Exception {
        server.state.add("parent_notifications", new JsonArray());
        home = AppRun.signIn(server, "ada.parent");
        // Waits on the empty text rather than on rows, since the recycler is hidden in this state.
        AppRun.waitUntil(() -> home.findViewById(R.id.noinfotext).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.recycler).getVisibility());
        assertEquals(home.getString(R.string.no_notifications), ((TextView) home.findViewById(R.id.noinfotext)).getText().toString());
    }

    @Test
    public void aRefreshAfterTheServerEndedTheSessionStopsTheSpinnerAndSignsOut() throws Exception {
        openHome(3);
        // Invalidates the stored token on the stub so the refresh is rejected; the test expects
        // the home to finish, LoginActivity to start and user info to be cleared.
        server.dropToken(new SharedPreferenceManager(home).getAccessToken());
        SwipeRefreshLayout swipe = pullToRefresh();
        AppRun.waitUntil(home::isFinishing);
        assertFalse(swipe.isRefreshing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, new SharedPreferenceManager(home).getUserInfo());
    }

    @Test
    public void attachmentIconFollowsTheExtension() throws Exception {
        openHome(3);
        // Upper-case extensions map like lower-case ones; an icon of 0 means the attachment view
        // must be hidden, which is the case for the empty name.
        String[] names = {"a.pdf", "b.DOCX", "c.doc", "d.txt", "e.ppt", "f.xls", "g.XLSX", "h.jpg", ""};
        int[] icons = {R.drawable.pdf_icon, R.drawable.doc_icon, R.drawable.doc_icon, R.drawable.text_icon, R.drawable.ppt_icon,
                R.drawable.xls_icon, R.drawable.xls_icon, R.drawable.avatar_default, 0};
        List<NotificationResponse> rows = new ArrayList<>();
        for (String name : names) {
            NotificationResponse row = new NotificationResponse();
            row.title = name;
            row.body = "<p>" + name + "</p>";
            // The empty name gets an empty attachment; every other name gets a file URL on the
            // stub server.
            row.attachment = name.isEmpty() ? "" : server.address() + "api/files/timeline/" + name;
            rows.add(row);
        }
        // The adapter is built directly, outside the fragment, so each row is bound in isolation.
        NotificationAdapter adapter = new NotificationAdapter(home, new ArrayList<>(rows), false);
        for (int i = 0; i < names.length; i++) {
            // A new holder per row keeps state from one bind from carrying into the next.
            NotificationAdapter.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
            adapter.onBindViewHolder(holder, i);
            ImageView attachment = holder.itemView.findViewById(R.id.notificationAttachment);
            if (icons[i] == 0) {
                assertEquals(names[i], View.GONE, attachment.getVisibility());
            } else {
                assertEquals(names[i], View.VISIBLE, attachment.getVisibility());
                // getCreatedFromResId tells which drawable resource the image view was given.
                assertEquals(names[i], icons[i], shadowOf(attachment.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void pictureOpensInAppAndAKeptFileOpensWithoutDownloading() throws Exception {
        openHome(3);
        // Row 1 carries a picture; it opens the ViewImage child fragment and starts no activity.
        attachmentOfRow(1).performClick();
        AppRun.settle();
        assertNotNull(fragment().getChildFragmentManager().findFragmentByTag("ViewImage"));
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);

        File kept = attachmentFile("term-calendar.pdf");
        kept.getParentFile().mkdirs();
        // A file already in the attachments folder; clicking row 0 must open it without
        // downloading it again.
        Files.write(kept.toPath(), "%PDF-1.4 kept".getBytes(StandardCharsets.ISO_8859_1));
        attachmentOfRow(0).performClick();
        // No wait here: with the file already present, the click is expected to start the viewer
        // before it returns.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertTrue(view.getData().getPath().endsWith("term-calendar.pdf"));
        assertFalse(server.requests.contains("GET files/timeline/term-calendar.pdf"));
    }

    @Test
    public void failedDownloadIsToldAndOpensNothing() throws Exception {
        openHome(3);
        // Removing the file from the stub's store makes the download fail, so a toast is shown and
        // no viewer starts.
        server.state.getAsJsonObject("parent_home_files").remove("term-calendar.pdf");
        attachmentOfRow(0).performClick();
        AppRun.waitUntil(() -> "Fail to download file".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);
    }
}
