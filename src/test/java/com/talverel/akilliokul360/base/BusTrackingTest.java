/*
 * Opens the parent's bus tracking screen for the seed card's first pupil and checks it against the
 * first bus in the server's state. With the bus on its way the map layout shows plate, driver,
 * phone, route and speed, and the map fragment's text lists a marker at the bus's position; after
 * the server's position and speed change, one simulated second lets the screen fetch them again.
 * With bus_on_way cleared the no-service layout shows and the map is gone. The last test leaves
 * the screen before the bus info can arrive and expects no data ever shown.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The parent's bus tracking screen. */
public class BusTrackingTest extends AppTestBase {

    private Intent opening() {
        return new Intent().putExtra("student", pupil()).putExtra("title", "Servis Takibi");
    }

    private ServiceActivity open() {
        return start(ServiceActivity.class, opening());
    }

    private static JsonObject bus() {
        return server.state().getAsJsonArray("buses").get(0).getAsJsonObject();
    }

    @Test
    public void busInfoAndMarkerFollowTheServersPosition() {
        ServiceActivity screen = open();
        waitFor(() -> shown(screen, R.id.lay_map) && texts(screen).contains("34 MDK 123"));
        assertTrue(texts(screen).containsAll(Arrays.asList("Hasan Çelik", "05324443360", "Kadıköy - Moda")));
        TextView speed = screen.findViewById(R.id.txt_speed);
        // The map fragment's view is read as a TextView whose text lists each marker as plate and
        // coordinates.
        TextView map = (TextView) screen.getSupportFragmentManager().findFragmentById(R.id.service_map).getView();
        assertEquals("28 km/h", speed.getText().toString());
        assertTrue(map.getText().toString().contains("• 34 MDK 123 (40.9911, 29.0302)"));

        bus().addProperty("bus_current_lat", 40.995);
        bus().addProperty("bus_current_lon", 29.04);
        bus().addProperty("bus_current_speed", "35 km/h");
        // One simulated second on the main looper lets the screen's timed refresh run; the new
        // reply then comes through waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> speed.getText().toString().equals("35 km/h"));
        assertTrue(map.getText().toString().contains("• 34 MDK 123 (40.995, 29.04)"));
        // The old latitude must be gone, so the marker was moved rather than a second one added.
        assertFalse(map.getText().toString().contains("40.9911"));
    }

    @Test
    public void busNotOnItsWayShowsTheNoServiceLayout() {
        bus().addProperty("bus_on_way", 0);
        ServiceActivity screen = open();
        waitFor(() -> shown(screen, R.id.lay_noservice));
        assertEquals(View.GONE, screen.findViewById(R.id.lay_map).getVisibility());
    }

    @Test
    public void leavingBeforeTheBusInfoComesStartsNoPolling() {
        Intent intent = opening();
        ActivityController<ServiceActivity> screen;
        // The screen is built and left while the test holds the server object's monitor, so the
        // leave happens before the test lets time pass for replies.
        synchronized (server) {
            screen = controller(ServiceActivity.class, intent);
            leave(screen);
        }
        // Settling, a simulated second, then settling again gives any late reply and any refresh
        // it might schedule the chance to run.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // An empty speed text shows no bus info was applied to the destroyed screen.
        assertEquals("", ((TextView) screen.get().findViewById(R.id.txt_speed)).getText().toString());
    }
}
