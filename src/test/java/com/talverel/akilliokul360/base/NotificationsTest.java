/*
 * Covers the notification list and detail screens, where the list activity holds one fragment per
 * notfy_type, 0 for new and 1 for read, each with its own ListView. Opening a notification marks
 * it read on the server. Picking the first FabSpeedDial entry records the answer and finishes the
 * detail. Delivering result code 1 back to the list makes both fragments show the new split.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

/** Notification lists, detail with read receipt, agree through the FabSpeedDial menu. */
public class NotificationsTest extends AppTestBase {

    /**
     * Returns null while no fragment of that type has a view yet, so callers treat null as not
     * ready.
     */
    private static ListView list(NotificationListActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("notfy_type") == type && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.list_notfy);
            }
        }
        return null;
    }

    private static boolean shows(NotificationListActivity activity, int type, String... titles) {
        ListView lv = list(activity, type);
        // Each row contributes its title and then its date, so the expected texts alternate title
        // and timestamp in list order.
        return lv != null && lv.getAdapter() != null && texts(lv).equals(Arrays.asList(titles));
    }

    /**
     * Maps id to index id - 1, relying on the server array holding notifications in id order from
     * 1.
     */
    private static JsonObject notification(int id) {
        return server.state().getAsJsonArray("notifications").get(id - 1).getAsJsonObject();
    }

    @Test
    public void openingAndAgreeingMovesTheNotificationToTheReadList() {
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Bildirimler");
        NotificationListActivity activity = start(NotificationListActivity.class, intent);
        waitFor(() -> shows(activity, 0, "Gezi izni", "14.04.2025 10:30", "Kütüphane haftası", "13.04.2025 09:00")
                && shows(activity, 1, "Karne günü", "10.01.2025 14:00"));
        ListView fresh = list(activity, 0);
        fresh.performItemClick(fresh.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());

        NotificationDetailActivity screen = start(NotificationDetailActivity.class, new Intent(detail));
        assertTrue(texts(screen).contains("15 Mayıs'taki müze gezisine katılımı onaylıyor musunuz?"));
        // Opening the detail alone marks the notification read; the wait ends when the server has
        // not_mem_read set to 1.
        waitFor(() -> notification(1).get("not_mem_read").getAsInt() == 1);
        ViewGroup fab = screen.findViewById(R.id.fab_notfy);
        // Child 1 of the speed dial opens its menu, and child 0 holds the menu entries.
        fab.getChildAt(1).performClick();
        ViewGroup menu = (ViewGroup) fab.getChildAt(0);
        assertEquals("Katılıyorum", texts(menu.getChildAt(0)).get(0));
        menu.getChildAt(0).performClick();
        // Choosing the answer finishes the detail at once, while the answer reaches the server
        // later, hence the wait below.
        assertTrue(screen.isFinishing());
        waitFor(() -> notification(1).get("not_answered").getAsInt() == 1);
        assertEquals(1, notification(1).get("not_mem_answer").getAsInt());

        // The list reacts to result code 1 by reloading, which moves the answered notification
        // from the new list to the top of the read list.
        shadowOf(activity).receiveResult(detail, 1, null);
        waitFor(() -> shows(activity, 0, "Kütüphane haftası", "13.04.2025 09:00")
                && shows(activity, 1, "Gezi izni", "14.04.2025 10:30", "Karne günü", "10.01.2025 14:00"));
    }
}
