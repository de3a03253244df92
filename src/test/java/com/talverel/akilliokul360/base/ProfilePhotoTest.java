/*
 * Follows a photo from the profile's bottom sheet through the picker screen to the server and back
 * into the profile view. The test writes a solid red 600x500 PNG to the cache dir and hands its
 * file Uri back as the GET_CONTENT result. It waits for the upload of pupil 101's photo, delivers
 * the picker's result to the profile, and checks that the centre pixel of the profile image turns
 * red.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The profile photo is picked, saved, uploaded and shown. */
public class ProfilePhotoTest extends AppTestBase {

    @Test
    public void pickedPhotoIsSavedUploadedAndShown() throws Exception {
        // Reuses ProfileTest's helpers, which fix the device ID and open the profile, then choose
        // the photo entry from the sheet.
        StudentProfileActivity profile = ProfileTest.profile(this);
        ProfileTest.sheet(profile, R.id.txt_menu_take_photo);
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectProfilePhotoActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(101, ((Student) select.getSerializableExtra("student")).stu_id);

        SelectProfilePhotoActivity activity = start(SelectProfilePhotoActivity.class, select);
        activity.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File image = new File(app.getCacheDir(), "secilen.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No real picker runs, so the chosen file comes back as a hand-delivered RESULT_OK with
        // its Uri as data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The picker screen ends itself with RESULT_OK once the image is taken, before the upload
        // is seen on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        waitFor(() -> server.uploaded_photo(101) != null);

        // The profile reloads its image only after this result arrives.
        shadowOf(profile).receiveResult(select, Activity.RESULT_OK, null);
        View circle = profile.findViewById(R.id.profile_image);
        waitFor(() -> centre(circle) == Color.RED);
        // A freshly opened picker must show the saved photo as its preview.
        SelectProfilePhotoActivity again = start(SelectProfilePhotoActivity.class, select);
        assertNotNull(((ImageView) again.findViewById(R.id.img_profile_photo)).getDrawable());
    }

    /**
     * The view must already be laid out; a zero width or height makes createBitmap throw.
     */
    private static int centre(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
