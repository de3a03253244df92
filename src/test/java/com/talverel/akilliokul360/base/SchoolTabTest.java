/*
 * Checks the school tab of the main screen for the test pupil: the school details it lists, then
 * the intents its phone, mail and social buttons start, read from Robolectric's record of started
 * activities. With CALL_PHONE granted, the phone click starts the call directly. Without it, the
 * click starts the permission request, and the test answers that request through receiveResult,
 * first with a denial and then with a grant, to check that only a grant leads to the call.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The school tab of MainActivity. */
public class SchoolTabTest extends AppTestBase {

    private MainActivity school() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("student", pupil()));
        // Drops the intents recorded while the screen started, so each getNextStartedActivity
        // below sees only what a click started.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void mapMarkerCallMailAndSocialLinks() {
        MainActivity main = school();
        List<String> shown = texts(main.findViewById(R.id.activity_school_nestedscrollview));
        // The first text gives the school's name together with its map coordinates.
        assertTrue(shown.get(0).contains("• Moda Koleji (40.9873, 29.0261)"));
        assertTrue(shown.containsAll(Arrays.asList("Caferağa Mah. Moda Cad. No:36 Kadıköy/İstanbul", "02163600360",
                "bilgi@modakoleji.example")));
        // Granted in advance, so the phone click starts ACTION_CALL itself instead of a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.lay_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02163600360", call.getDataString());
        main.findViewById(R.id.lay_mail).performClick();
        // The mail click starts a chooser, so the ACTION_SENDTO intent is read from its
        // EXTRA_INTENT; its subject names the pupil.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("bilgi@modakoleji.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Elif Yılmaz hakkında", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        main.findViewById(R.id.btn_soc_facebook).performClick();
        assertEquals("http://facebook.com/modakoleji", shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btn_soc_instagram).performClick();
        // Null means the Instagram button started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Clicks the phone row while the permission is not held, which must start the permission
     * request, then hands the activity a result shaped like the platform's answer: the requested
     * names and the same result code repeated, so every requested permission gets it.
     */
    private void answer(MainActivity main, int result) {
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.lay_phone).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CALL_PHONE, names[0]);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void callAsksForThePermissionAndCallsOnlyWhenGranted() {
        MainActivity main = school();
        answer(main, PackageManager.PERMISSION_DENIED);
        // The denial is answered first on the same screen, so the grant after it must still lead
        // to the call.
        assertEquals("Bazı izinler alınamadı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals("tel:02163600360", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
