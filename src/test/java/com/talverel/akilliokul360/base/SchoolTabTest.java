package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 10: the school tab of MainActivity. */
public class SchoolTabTest extends AppTestBase {

    private MainActivity school() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("student", pupil()));
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void mapMarkerCallMailAndSocialLinks() {
        MainActivity main = school();
        List<String> shown = texts(main.findViewById(R.id.activity_school_nestedscrollview));
        assertTrue(shown.get(0).contains("• Moda Koleji (40.9873, 29.0261)"));
        assertTrue(shown.containsAll(List.of("Caferağa Mah. Moda Cad. No:36 Kadıköy/İstanbul", "02163600360",
                "bilgi@modakoleji.example")));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.lay_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02163600360", call.getDataString());
        main.findViewById(R.id.lay_mail).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("bilgi@modakoleji.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Elif Yılmaz hakkında", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        main.findViewById(R.id.btn_soc_facebook).performClick();
        assertEquals("http://facebook.com/modakoleji", shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btn_soc_instagram).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void answer(MainActivity main, int result) {
        main.findViewById(R.id.lay_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).clearNextStartedActivities();
        System.out.println("DBG asked " + asked.requestCode + " " + java.util.Arrays.toString(asked.requestedPermissions) + " toasts " + ShadowToast.shownToastCount());
        for (android.widget.Toast t : shadowOf(main.getApplication()).getShownToasts()) System.out.println("DBG toast " + ShadowToast.getTextOfLatestToast() + " " + t.getDuration());
        new Throwable().printStackTrace(System.out);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void callAsksForThePermissionAndCallsOnlyWhenGranted() {
        MainActivity main = school();
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Bazı izinler alınamadı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        answer(main, PackageManager.PERMISSION_GRANTED);
        System.out.println("DBG " + shadowOf(main).getNextStartedActivity() + " " + ShadowToast.shownToastCount());
        assertEquals("tel:02163600360", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
