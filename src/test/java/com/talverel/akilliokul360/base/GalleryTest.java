/*
 * Tests PhotoGalleryActivity started with an image list and a place extra. A swipe moves the pager
 * to the next photo. The save button queues one DownloadManager request for the photo on screen,
 * titled "Yeni Fotoğraf", under Pictures/MobilOkul360, and shows a toast. An image path that is
 * not a full URL is saved from the storage host, and with a single image the strip beside the
 * pager is hidden.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.DashboardTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The photo gallery, opened as an album's photo card opens it. */
public class GalleryTest extends AppTestBase {

    /**
     * Position is always 0, and only place and the images change per test.
     */
    private PhotoGalleryActivity gallery(int place, String... images) {
        return start(PhotoGalleryActivity.class, new Intent().putExtra("position", 0).putExtra("place", place)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(images))));
    }

    /**
     * Clicks save and returns the shadow of the single queued download request, failing when the
     * queue does not hold exactly one.
     */
    private static ShadowDownloadManager.ShadowRequest saved(PhotoGalleryActivity gallery) {
        gallery.findViewById(R.id.btn_save).performClick();
        DownloadManager downloads = (DownloadManager) gallery.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        return shadowOf(shadowOf(downloads).getRequest(0));
    }

    @Test
    public void swipeToTheNextPhotoAndSaveIt() {
        PhotoGalleryActivity gallery = gallery(1, file("albums/1/deney.jpg"), file("albums/1/volkan.jpg"));
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(R.id.scroll_gallery_view)).getChildAt(0);
        // Drags right to left from 10 px inside the right edge at half height, in ten 25 px moves
        // 10 ms apart. That is 250 px over 110 ms, enough for the pager to settle on page 1.
        float y = pager.getHeight() / 2f, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x - 250, y, 0));
        waitFor(() -> pager.getCurrentItem() == 1);
        ShadowDownloadManager.ShadowRequest request = saved(gallery);
        assertEquals(file("albums/1/volkan.jpg"), request.getUri().toString());
        assertEquals("Yeni Fotoğraf", request.getTitle());
        // The destination must be a numbered Fotograflar-N.jpg file in that folder.
        assertTrue(request.getDestination().getPath().matches(".*/Pictures/MobilOkul360/Fotograflar-\\d+\\.jpg"));
        assertEquals("Fotoğraf galeriye kaydediliyor.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSingleStoredPhotoHidesTheStripAndSavesFromTheStorageHost() {
        // The child at index 1 of the gallery view is the strip, which must be GONE for one image.
        PhotoGalleryActivity gallery = gallery(0, "2025/bahar.jpg");
        View strip = ((ViewGroup) gallery.findViewById(R.id.scroll_gallery_view)).getChildAt(1);
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals("https://storage.example/gallery/2025/bahar.jpg", saved(gallery).getUri().toString());
    }
}
