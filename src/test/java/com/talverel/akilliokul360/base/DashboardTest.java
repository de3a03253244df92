/*
 * Drives the dashboard timeline of MainActivity under Robolectric against the SchoolServer test
 * server. Each test starts the screen for a pupil and waits for the initial four rows, which are
 * the posts and then the news. It then clicks, pulls or edits the server's JSON state, and checks
 * what the list, toasts, stored likes and started intents show. The static helper row scrolls
 * before reading a holder, because a RecyclerView has no holder for a position that is not laid
 * out. The static helper pull drags through the list's parent, so the screen refetches from the
 * server. GalleryTest reuses file.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import schoolserver.SchoolServer;

/** The dashboard tab of MainActivity (timeline posts, then news). */
public class DashboardTest extends AppTestBase {

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions not laid
     * out. The wait covers the layout pass after the scroll, so the caller gets the item view
     * bound at position i.
     */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Builds the upload URL the test server uses. For example, file("timeline/bilim-senligi.jpg")
     * is BASE followed by "/cdn/uploads/timeline/bilim-senligi.jpg". GalleryTest compares image
     * and download URIs against it.
     */
    static String file(String path) {
        return SchoolServer.BASE + "/cdn/uploads/" + path;
    }

    private RecyclerView timeline() {
        return timeline(start(MainActivity.class, new Intent().putExtra("student", pupil())));
    }

    /**
     * Takes an already-started screen so that a test holding a controller can reuse it. Clearing
     * started activities after the first load means later getNextStartedActivity calls return only
     * intents caused by the test's own clicks.
     */
    private RecyclerView timeline(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.material_listview_timeline);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        shadowOf(app).clearNextStartedActivities();
        return list;
    }

    /**
     * Fakes a pull-to-refresh. row(list, 0) scrolls the list to the top first. Then a down at y
     * 10, moves to 200 and 400, and an up at 400 go to the list's parent 10 ms apart. The parent
     * sees a 390-pixel downward drag that starts at the top.
     */
    static void pull(RecyclerView list) {
        row(list, 0);
        int[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void postsThenNewsShowAndAPullReloadsThem() {
        RecyclerView list = timeline();
        // Row 0 is the first post with its like label, and row 3, the last row, holds the news
        // title and description.
        assertEquals(Arrays.asList("Kütüphane haftası başladı. Her gün bir kitap!", "Beğen"), texts(row(list, 0)));
        assertEquals(Arrays.asList("Kayıt yenileme dönemi", "2025-2026 kayıt yenileme işlemleri 2 Mayıs'ta başlıyor."),
                texts(row(list, 3)));
        // The news item goes straight into the server state, so only a refetch can show it. A
        // fifth row therefore proves the pull reloaded news.
        JsonObject news = new JsonObject();
        news.addProperty("title", "Karne günü");
        news.addProperty("link", "");
        news.addProperty("description", "Cuma");
        server.state().getAsJsonArray("news").add(news);
        pull(list);
        // The "Akış güncellendi." toast marks the reload as finished, so the row count is read
        // only after it appears.
        waitFor(() -> "Akış güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Karne günü", "Cuma"), texts(row(list, 4)));
    }

    @Test
    public void aPostIsLikedOnceAndStaysLikedAfterAReload() {
        RecyclerView list = timeline();
        // One click must store exactly [1] in the JvrDatabase list likedDashboardList for the
        // first post.
        View like = row(list, 0).findViewById(R.id.btn_card_like);
        like.performClick();
        JvrDatabase jdb = new JvrDatabase(app);
        waitFor(() -> !jdb.getListInt("likedDashboardList").isEmpty());
        assertEquals(Collections.singletonList(1), jdb.getListInt("likedDashboardList"));
        // performClick returns false when no click listener is set. A false result here shows the
        // like button lost its listener after the first like.
        assertFalse(like.performClick());
        pull(list);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the refetch the first row still reads "Beğendin" and still refuses clicks, so the
        // liked state survives a reload.
        assertTrue(texts(row(list, 0)).contains("Beğendin"));
        assertFalse(row(list, 0).findViewById(R.id.btn_card_like).performClick());
        // The server's count for the first post must read 4 after the like and the two refused
        // clicks.
        assertEquals(4, server.state().getAsJsonArray("timeline").get(0).getAsJsonObject().get("tm_like_count").getAsInt());
    }

    @Test
    public void aNewPostAboveALikedOneIsShownNotLiked() {
        RecyclerView list = timeline();
        row(list, 0).findViewById(R.id.btn_card_like).performClick();
        JvrDatabase jdb = new JvrDatabase(app);
        waitFor(() -> !jdb.getListInt("likedDashboardList").isEmpty());
        // The new post is a deep copy of the liked first post with only tm_id and tm_text changed.
        // It is placed in front of the existing posts, and the whole timeline array in the server
        // state is replaced.
        JsonObject post = server.state().getAsJsonArray("timeline").get(0).getAsJsonObject().deepCopy();
        post.addProperty("tm_id", 9);
        post.addProperty("tm_text", "Karne günü Cuma.");
        JsonArray timeline = new JsonArray();
        timeline.add(post);
        timeline.addAll(server.state().getAsJsonArray("timeline"));
        server.state().add("timeline", timeline);
        pull(list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The new post at row 0 is unliked and has a listener, while the liked one, now at row 1,
        // still reads "Beğendin". Liked state therefore follows the post and not the row position.
        assertEquals(Arrays.asList("Karne günü Cuma.", "Beğen"), texts(row(list, 0)));
        assertTrue(row(list, 0).findViewById(R.id.btn_card_like).hasOnClickListeners());
        assertTrue(texts(row(list, 1)).contains("Beğendin"));
    }

    /** Checks that the pull is over and the user was told, then pulls again and leaves the screen. */
    static void failedPullThenLeave(ActivityController<MainActivity> main, Student stu, RecyclerView list) {
        // The child at index 1 of the list's parent is the view the test treats as the refresh
        // spinner. Its return to GONE marks the failed request as finished.
        View spinner = ((ViewGroup) list.getParent()).getChildAt(1);
        // After offline(stu) the pull fails with the error_request toast. The base address is then
        // set back to SchoolServer.BASE so the second pull can reach the server.
        offline(stu);
        pull(list);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(main.get().getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
        stu.school_base_address = SchoolServer.BASE;
        // The second pull and leave(main) run while this thread holds the server's monitor.
        // Wherever the server takes the same lock, the screen is left before that pull can
        // complete, and settle() runs once the lock is released.
        synchronized (server) {
            pull(list);
            leave(main);
        }
        settle();
    }

    @Test
    public void aFailedPullIsReportedAndAPullOutlivingTheScreenIsHarmless() {
        Student elif = pupil();
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent().putExtra("student", elif));
        RecyclerView list = timeline(main.get());
        failedPullThenLeave(main, elif, list);
        // The row count is still 4 after the late pull, so its result did not alter the list of
        // the left screen.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void newsLinkPhotoAndAttachmentOpenTheirScreens() {
        RecyclerView list = timeline();
        // Row 0 is a text-only post, so its photo container and download button are both GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.photo_container).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_download).getVisibility());
        // Clicking the news title starts an ACTION_VIEW intent for the news link.
        row(list, 3).findViewById(R.id.txt_title).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://www.example.com/kayit", next.getDataString());
        // The photo in row 1 opens PhotoGalleryActivity with a one-item images list holding the
        // uploaded image URL, and place 1.
        row(list, 1).findViewById(R.id.img_photo).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList(file("timeline/bilim-senligi.jpg")),
                next.getStringArrayListExtra("images"));
        assertEquals(1, next.getIntExtra("place", 0));
        row(list, 2).findViewById(R.id.btn_download).performClick();
        // The download click starts the viewer only after an asynchronous step, so the test waits
        // with peek before taking the intent. The PDF screen gets the post's text as its title.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Veli toplantısı gündemi ektedir.", next.getStringExtra("title"));
    }
}
