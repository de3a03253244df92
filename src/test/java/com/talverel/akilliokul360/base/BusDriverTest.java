/*
 * Drives the driver's side of the bus service against the school server's bus state. service()
 * signs in, checks the stored username and follows the started intents through the service list to
 * the detail screen; markFirst swipes the first pupil row to reveal its action and confirms it.
 * One test checks the mark reaches the server, feeds a GPS fix through the shadow LocationManager,
 * starts and stops the service and compares the server's position, on-way flag and listener count.
 * The other points the stored school address at a closed port so the mark fails and the pupil
 * returns.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import schoolserver.SchoolServer;

/** The bus driver signs in, marks pupils, runs the service with GPS positions, stops it. */
public class BusDriverTest extends AppTestBase {

    /**
     * Every confirmation in this class is answered through the newest dialog's positive button, so
     * each yes() must follow the click that opened that dialog.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A hand-made left swipe across the row's vertical centre: down 10 px from the right edge,
     * then move and up at x 10, 50 and 60 ms later; a row with top 120 and height 80 is swiped at
     * y 160.
     */
    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Signs the driver in and opens the service list; returns the intent that opens the service. */
    private Intent service() {
        ServiceLoginActivity login = start(ServiceLoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.txt_school_api)).setText(SchoolServer.BASE);
        ((TextView) login.findViewById(R.id.txt_tch_username)).setText("hasan.celik");
        ((TextView) login.findViewById(R.id.txt_tch_password)).setText("3600");
        login.findViewById(R.id.btn_service_login).performClick();
        // Read right after the click with no wait, so the username is stored before any reply
        // comes.
        assertEquals("hasan.celik", new JvrDatabase(app).getString("tch_username"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), next.getComponent().getClassName());

        ServiceListActivity services = start(ServiceListActivity.class, next);
        ListView list = services.findViewById(R.id.list_services);
        // The service list fills from a server reply, so its single row is waited for.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("34 MDK 123", ((TextView) list.getChildAt(0).findViewById(R.id.txt_plate)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ListView markFirst(ServiceDetailActivity detail) {
        ListView pupils = detail.findViewById(R.id.list_swipe_students);
        waitFor(() -> pupils.getChildCount() == 2);
        swipeLeft(pupils, pupils.getChildAt(0));
        // After the swipe the row gains a third child, the mark action, which appears only once
        // the looper has run the swipe's effects.
        waitFor(() -> ((ViewGroup) pupils.getChildAt(0)).getChildCount() == 3);
        ((ViewGroup) pupils.getChildAt(0)).getChildAt(2).performClick();
        yes();
        return pupils;
    }

    @Test
    public void driverMarksPupilsAndSendsTheBusPosition() {
        // The test reads and writes this object directly: clearing bus_on_way first makes the
        // later wait for 1 prove that starting the service was sent.
        JsonObject bus = server.state().getAsJsonArray("buses").get(0).getAsJsonObject();
        bus.addProperty("bus_on_way", 0);
        ServiceDetailActivity detail = start(ServiceDetailActivity.class, service());
        ListView pupils = markFirst(detail);
        // The mark must reach the server as pupil 101 with insert_type 1.
        ProfileTest.waitForServer(() -> bus.getAsJsonArray("marks").toString().contains("\"stu_id\":101,\"insert_type\":1"));
        // A saved mark takes the pupil off the list, two rows becoming one.
        waitFor(() -> pupils.getChildCount() == 1);

        // Permission, enabled GPS provider and last known fix are set before the start click, so
        // the first position sent is this fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0082);
        here.setLongitude(28.9784);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        detail.findViewById(R.id.btn_start_service).performClick();
        yes();
        // Advances the paused main looper's clock by 10 ms so work posted with a short delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ProfileTest.waitForServer(() -> bus.get("bus_on_way").getAsInt() == 1);
        assertEquals(41.0082, bus.get("bus_current_lat").getAsDouble(), 1e-6);
        assertEquals(28.9784, bus.get("bus_current_lon").getAsDouble(), 1e-6);
        // The count after starting is compared with the count after 60 simulated seconds, so
        // periodic work must not keep adding location listeners.
        int listening = shadowOf(lm).getRequestLocationUpdateListeners().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(listening, shadowOf(lm).getRequestLocationUpdateListeners().size());

        detail.findViewById(R.id.btn_stop_service).performClick();
        yes();
        ProfileTest.waitForServer(() -> bus.get("bus_on_way").getAsInt() == 0);
        // Stopping the service must remove every location listener.
        assertEquals(0, shadowOf(lm).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void aMarkThatIsNotSavedPutsThePupilBack() {
        Intent next = service();
        // Set after service() has used the working address but before the detail screen opens, so
        // only the mark request goes to the closed port.
        new JvrDatabase(app).putString("school_api", "http://localhost:1");
        ListView pupils = markFirst(start(ServiceDetailActivity.class, next));
        waitFor(() -> app.getString(R.string.error_request).equals(ShadowToast.getTextOfLatestToast()));
        // The failed mark puts the row back, so the list returns to two pupils.
        waitFor(() -> pupils.getChildCount() == 2);
    }
}
