/*
 * Robolectric tests of the media tab's album list and of one album's photo screen, against the
 * server object from the base class, whose state they read. Each test opens MainActivity with a
 * student extra and waits until the list shows its two albums. It then drives likes, navigation,
 * sharing and the gallery through clicks. Liked ids are checked in JvrDatabase under
 * likedAlbumsList and likedPhotosList and counts in the server state, so each like is shown to be
 * both stored locally and sent once.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.DashboardTest.file;
import static com.talverel.akilliokul360.base.DashboardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The Media tab's albums, and an album's photos. */
public class AlbumsTest extends AppTestBase {

    /**
     * Starts MainActivity with a fresh test student and returns its album list once it is filled.
     */
    private RecyclerView albums() {
        return albums(start(MainActivity.class, new Intent().putExtra("student", pupil())));
    }

    private RecyclerView albums(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.material_listview_gallery);
        // Loading is asynchronous, so the test polls until both albums are bound before reading
        // rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * Reads a like counter from a server-side JSON item as an int.
     */
    private static int likes(JsonObject item, String key) {
        return item.get(key).getAsInt();
    }

    @Test
    public void mediaTabListsAlbumsAndAnAlbumIsLikedOnce() {
        RecyclerView list = albums();
        // The first row's texts in view order; the like label and count sit at indexes 3 and 4,
        // which the later asserts read.
        assertEquals(Arrays.asList("Bilim Şenliği", "12 Nisan 2025", "+2", "Beğen", "4 beğeni"), texts(row(list, 0)));
        assertEquals("Bahar Gezisi", texts(row(list, 1)).get(0));
        View like = row(list, 0).findViewById(R.id.btn_card_like);
        like.performClick();
        JvrDatabase jdb = new JvrDatabase(app);
        // The like is sent asynchronously and the id is stored only after the reply, so the test
        // waits on the stored list.
        waitFor(() -> !jdb.getListInt("likedAlbumsList").isEmpty());
        assertEquals(Collections.singletonList(1), jdb.getListInt("likedAlbumsList"));
        // The count goes from 4 to 5 and the label switches from "Beğen" to "Beğendin".
        assertEquals(Arrays.asList("Beğendin", "5 beğeni"), texts(row(list, 0)).subList(3, 5));
        // performClick returns false when the view has no click listener, so this proves the liked
        // button lost its listener rather than just ignoring the tap.
        assertFalse(like.performClick());
        // The server saw a single increment, 4 to 5, despite the second click.
        assertEquals(5, likes(server.state().getAsJsonArray("albums").get(0).getAsJsonObject(), "album_likes"));
    }

    @Test
    public void aFailedPullIsReportedAndAPullOutlivingTheScreenIsHarmless() {
        Student elif = pupil();
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent().putExtra("student", elif));
        RecyclerView list = albums(main.get());
        // Shared DashboardTest scenario: a failed pull, then leaving the screen while a pull is
        // running; afterwards the list still holds its two albums.
        DashboardTest.failedPullThenLeave(main, elif, list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void albumPhotosListLikeShareAndOpenTheGallery() {
        // Tapping the cover requests AlbumActivity; the test takes that Intent from the shadow and
        // starts the activity itself.
        row(albums(), 0).findViewById(R.id.album_kapak_big).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        AlbumActivity album = start(AlbumActivity.class, open);
        RecyclerView photos = album.findViewById(R.id.material_listview_album);
        // The first album holds four photos.
        waitFor(() -> photos.getAdapter().getItemCount() == 4);
        assertEquals("Bilim Şenliği", album.getTitle());
        assertEquals(Arrays.asList("Volkan", "12 Nisan 2025", "Beğen", "5 beğeni", "Paylaş"), texts(row(photos, 1)));
        View like = row(photos, 1).findViewById(R.id.btn_card_like);
        like.performClick();
        JvrDatabase jdb = new JvrDatabase(app);
        waitFor(() -> !jdb.getListInt("likedPhotosList").isEmpty());
        // Photo id 12 is the second row.
        assertEquals(Collections.singletonList(12), jdb.getListInt("likedPhotosList"));
        assertTrue(texts(row(photos, 1)).contains("6 beğeni"));
        // A liked photo's button also loses its listener, so no second like is sent.
        assertFalse(like.performClick());
        JsonObject photo = server.state().getAsJsonArray("albums").get(0).getAsJsonObject()
                .getAsJsonArray("photos").get(1).getAsJsonObject();
        assertEquals(6, likes(photo, "file_liked"));

        // Clears earlier started intents so the next one read is the share chooser.
        shadowOf(app).clearNextStartedActivities();
        row(photos, 1).findViewById(R.id.btn_share_photo).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The share goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream points at a local file that is not empty, so the photo was saved
        // before sharing.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        row(photos, 2).findViewById(R.id.img_photo).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets every photo of the album in order, with position 2 for the tapped third
        // row.
        assertEquals(Arrays.asList(file("albums/1/deney.jpg"), file("albums/1/volkan.jpg"), file("albums/1/odul.jpg"),
                file("albums/1/sinif.jpg")), gallery.getStringArrayListExtra("images"));
        assertEquals(2, gallery.getIntExtra("position", 0));
        assertEquals(1, gallery.getIntExtra("place", 0));
    }

    @Test
    public void likesStoredEarlierShowAsLikedAndCannotBeSentAgain() {
        JvrDatabase jdb = new JvrDatabase(app);
        // Seeds likes before the screen opens: album 1 and photo 11.
        jdb.putListInt("likedAlbumsList", new ArrayList<>(Collections.singletonList(1)));
        jdb.putListInt("likedPhotosList", new ArrayList<>(Collections.singletonList(11)));
        RecyclerView list = albums();
        assertEquals("Beğendin", texts(row(list, 0)).get(3));
        // The stored like removes album 1's listener while album 2 keeps its own.
        assertFalse(row(list, 0).findViewById(R.id.btn_card_like).performClick());
        assertTrue(row(list, 1).findViewById(R.id.btn_card_like).hasOnClickListeners());
        row(list, 0).findViewById(R.id.album_kapak_big).performClick();
        AlbumActivity album = start(AlbumActivity.class, shadowOf(app).getNextStartedActivity());
        RecyclerView photos = album.findViewById(R.id.material_listview_album);
        waitFor(() -> photos.getAdapter().getItemCount() == 4);
        // Photo 11 is the first row and shows as liked from the stored list alone.
        assertEquals("Beğendin", texts(row(photos, 0)).get(2));
        assertFalse(row(photos, 0).findViewById(R.id.btn_card_like).performClick());
        assertTrue(row(photos, 1).findViewById(R.id.btn_card_like).hasOnClickListeners());
    }
}
