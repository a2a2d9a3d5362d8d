/*
 * These Robolectric tests cover the teacher photo gallery against StubServer. They check the album
 * list opened from the home menu, an album's photos loaded a page at a time with a load-more
 * button, and the full-screen viewer. They also cover an empty list, an album removed meanwhile,
 * and error pages. openAlbums signs in and waits for three albums with at least two rows drawn.
 * Tests tap rows through AppRun.tap and follow each started intent by opening it.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import static com.cyvaren.app.stub.AppRun.tap;
import static com.cyvaren.app.stub.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.stub.AppRun;
import com.cyvaren.app.stub.StubServer;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTeacherTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void teacherBrowsesAnAlbumPageByPageAndOpensAPhoto() throws Exception {
        Activity albums = openAlbums();
        RecyclerView grid = albums.findViewById(R.id.recycler);
        assertEquals("Sports Day 2026", text(grid.getChildAt(0), R.id.gallery_title));
        assertEquals("12 photos", text(grid.getChildAt(0), R.id.gallery_count));
        assertEquals("Science Fair", text(grid.getChildAt(1), R.id.gallery_title));

        // Tapping the first row starts the album screen with that album's id in the "id" extra.
        tap(grid, grid.getChildAt(0));
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("id", 0));
        Activity album = AppRun.open(open);
        RecyclerView photos = album.findViewById(R.id.recycler);
        View loadMore = album.findViewById(R.id.loadMore);
        // The first page holds ten photos, and the button shows because more remain.
        AppRun.waitUntil(() -> photos.getAdapter().getItemCount() == 10 && loadMore.getVisibility() == View.VISIBLE);

        loadMore.performClick();
        // The second page brings the total to twelve, and the button hides because nothing is
        // left.
        AppRun.waitUntil(() -> photos.getAdapter().getItemCount() == 12 && photos.getChildCount() > 0);
        assertEquals(View.GONE, loadMore.getVisibility());
        // Both pages come from the same path, so it is requested exactly twice.
        assertEquals(2, server.requests.stream().filter(r -> r.equals("GET gallery/files/1")).count());

        // The third photo is tapped, and the viewer gets the whole list of twelve, not just that
        // one.
        tap(photos, photos.getChildAt(2));
        Intent pager = shadowOf(album).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<GetGalleryFilesResponse> list = (List<GetGalleryFilesResponse>) pager.getSerializableExtra("list");
        assertEquals(12, list.size());
        // Each file name is turned into a full link under the server address.
        assertEquals(server.address() + "api/files/gallery/103.png", list.get(2).file);
        Activity viewer = AppRun.open(pager);
        // The position is shown as the tapped index plus one over the total, so index 2 of 12
        // reads "3 / 12".
        assertEquals("3 / 12", ((TextView) viewer.findViewById(R.id.photo_position)).getText().toString());
    }

    @Test
    public void withNoAlbumsTheEmptyTextShows() throws Exception {
        // Replacing the albums with an empty array before sign-in makes the list come back empty.
        server.state.add("galleries", new JsonArray());
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(R.id.menu_gallery);
        Activity albums = AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitUntil(() -> albums.findViewById(R.id.noinfotext).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, albums.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void anAlbumRemovedMeanwhileShowsTheServersMessage() throws Exception {
        Activity albums = openAlbums();
        // The album is removed on the server after the grid is drawn, so its row is still there to
        // tap.
        server.state.getAsJsonArray("galleries").remove(1);
        RecyclerView grid = albums.findViewById(R.id.recycler);
        tap(grid, grid.getChildAt(1));
        Activity album = AppRun.open(shadowOf(albums).getNextStartedActivity());
        AppRun.waitUntil(() -> "No such gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The server's message becomes a toast, and the album stays empty with no load-more
        // button.
        assertEquals(0, ((RecyclerView) album.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.loadMore).getVisibility());
    }

    /**
     * An error status is told by the status whether its body is empty or a page: the albums'
     * refresh spinner stops, and a further page of photos that did not come can be asked again.
     */
    @Test
    public void anErrorIsToldByItsStatusAndAPageThatDidNotComeCanBeAskedAgain() throws Exception {
        Activity albums = openAlbums();
        // The current files route is kept so it can be restored after the failure.
        StubServer.Route files = server.route("GET", "gallery/files/(\\d+)");
        server.route("GET", "gallery/image_gallery", call -> StubServer.page(500, ""));
        SwipeRefreshLayout refresh = albums.findViewById(R.id.refreshLayout);
        // The spinner is turned on as a pull would do, and onRefresh is called directly on the
        // first fragment.
        refresh.setRefreshing(true);
        ((PhotoGalleryTeacherFragment) ((FragmentActivity) albums).getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // An empty 500 body is still reported by its status, and the spinner stops.
        AppRun.waitUntil(() -> "500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());

        RecyclerView grid = albums.findViewById(R.id.recycler);
        tap(grid, grid.getChildAt(0));
        Activity album = AppRun.open(shadowOf(albums).getNextStartedActivity());
        RecyclerView photos = album.findViewById(R.id.recycler);
        View loadMore = album.findViewById(R.id.loadMore);
        AppRun.waitUntil(() -> photos.getAdapter().getItemCount() == 10 && loadMore.getVisibility() == View.VISIBLE);
        server.route("GET", "gallery/files/(\\d+)", call -> StubServer.page(502, "<html>Bad gateway</html>"));
        loadMore.performClick();
        AppRun.waitUntil(() -> "502 Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
        // The failed page leaves the button visible, so the same page can be asked for again.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // With the route restored, one more click brings the missing two photos.
        server.route("GET", "gallery/files/(\\d+)", files);
        loadMore.performClick();
        AppRun.waitUntil(() -> photos.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    /** Signs the teacher in and opens the albums from the home's menu. */
    private Activity openAlbums() throws Exception {
        Activity home = AppRun.signIn(server, "tunde.teacher");
        shadowOf(home).clickMenuItem(R.id.menu_gallery);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoGalleryTeacherActivity.class.getName(), open.getComponent().getClassName());
        Activity albums = AppRun.open(open);
        RecyclerView grid = albums.findViewById(R.id.recycler);
        // Waiting for two drawn rows as well as three items lets callers read and tap the first
        // two rows.
        AppRun.waitUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() >= 2);
        return albums;
    }

}
