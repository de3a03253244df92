/*
 * Drives the calendar screen for the seed card's first pupil. The first test shows the month still
 * appears when the days request fails, with an error toast and no marked days, and when the reply
 * arrives after the screen was paused, saved and stopped. The second checks the three marked days,
 * lists today's event by clicking today's grid cell, adds an event through the dialog and finds it
 * in the server's events, then adds the first event to the phone calendar and checks the one
 * insert's title, start and end.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;

/** The calendar's marked days, a day's events, a new event and an event reminder. */
public class CalendarTest extends AppTestBase {

    /**
     * Today shifted by the given number of days as a date4j DateTime, the key type of Caldroid's
     * marked-day map; day(3) is three days after today.
     */
    private static DateTime day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return CalendarHelper.convertDateToDateTime(c.getTime());
    }

    private static void pickToday(CaldroidFragment month) {
        // Caldroid reuses NUMBER_OF_PAGES page fragments in turn, so the virtual position modulo
        // that count picks the page on screen.
        DateGridFragment page = month.getFragments().get(month.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        // Today's index in the page's date list is used as both the grid child and the click
        // position.
        int cell = page.getGridAdapter().getDatetimeList().indexOf(day(0));
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    private static CaldroidFragment month(CalendarActivity screen) {
        return (CaldroidFragment) screen.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    @Test
    public void theCalendarShowsWhenItsDaysFailOrComeAfterTheScreenWasPutAway() {
        // offline() points the pupil at a closed port, so the days request fails before the month
        // is shown.
        Intent intent = new Intent().putExtra("student", offline(pupil())).putExtra("title", "Takvim");
        CalendarActivity screen = start(CalendarActivity.class, intent);
        waitFor(() -> month(screen) != null);
        assertEquals(screen.getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
        assertTrue(month(screen).getBackgroundForDateTimeMap().isEmpty());

        Intent later = new Intent().putExtra("student", pupil());
        ActivityController<CalendarActivity> away;
        // The second screen is paused, has its state saved and is stopped while the server
        // object's monitor is held, so its reply can only come after it is put away.
        synchronized (server) {
            away = controller(CalendarActivity.class, later);
            away.pause().saveInstanceState(new Bundle()).stop();
        }
        waitFor(() -> month(away.get()) != null);
    }

    @Test
    public void markedDaysEventsOfADayNewEventAndReminder() {
        // Calendar permissions are granted up front because the reminder at the end writes into
        // CalendarContract.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Takvim");
        CalendarActivity screen = start(CalendarActivity.class, intent);
        CaldroidFragment[] month = new CaldroidFragment[1];
        waitFor(() -> (month[0] = (CaldroidFragment) screen.getSupportFragmentManager().findFragmentById(R.id.calendar1)) != null
                && month[0].getView() != null);
        assertTrue(month[0].getBackgroundForDateTimeMap().keySet().containsAll(Arrays.asList(day(0), day(3), day(10))));
        // Exactly three days are marked: today, three days on and ten days on.
        assertEquals(3, month[0].getBackgroundForDateTimeMap().size());

        ListView events = screen.findViewById(R.id.lst_event);
        pickToday(month[0]);
        waitFor(() -> events.getAdapter().getCount() == 1 && texts(events).contains("Kütüphane haftası açılışı"));
        assertTrue(texts(events).contains("09:00 - 09:40"));
        // The subtitle uses the default locale with the same pattern, so the expected text is
        // today formatted that way.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy, EEEE").format(new Date()), screen.getSupportActionBar().getSubtitle());

        screen.findViewById(R.id.btn_add_event).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Yeni Etkinlik", texts(form.getWindow().getDecorView()).get(0));
        ((EditText) form.findViewById(R.id.txt_dialog_event_title)).setText("Doktor randevusu");
        TimePicker time = form.findViewById(R.id.dialog_time);
        time.setCurrentHour(15);
        time.setCurrentMinute(30);
        form.findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> "Etkinlik eklendi.".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray saved = server.state().getAsJsonArray("events");
        // The new event is taken as the last entry of the server's events list.
        JsonObject added = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals(101, added.get("stu_id").getAsInt());
        assertEquals(day(0).format("YYYY-MM-DD"), added.get("date").getAsString());
        // The picker was set to 15 and 30, sent as 15:30.
        assertEquals("15:30", added.get("eve_time").getAsString());
        // Clicking today again reloads the day, now with two events.
        pickToday(month[0]);
        waitFor(() -> events.getAdapter().getCount() == 2 && texts(events).contains("Doktor randevusu"));

        // The first row is the seeded event, as the insert checks below show by its title.
        events.performItemClick(events.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Etkinlik takviminize eklendi.".equals(ShadowToast.getTextOfLatestToast()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("Kütüphane haftası açılışı", values.get(CalendarContract.Events.TITLE));
        // The expected start is today at 09:00:00.000 local time, matching the row text 09:00 -
        // 09:40.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), values.get(CalendarContract.Events.DTSTART));
        // The end is 40 minutes after the start: 40 × 60000 = 2,400,000 ms.
        assertEquals(start.getTimeInMillis() + 40 * 60000, values.get(CalendarContract.Events.DTEND));
    }
}
