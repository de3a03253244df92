/*
 * Holds one event of a school calendar day and offers to copy it into the device calendar.
 * showNotificationDialog builds a confirmation dialog from the event's own fields, and its yes
 * button calls add_to_calendar. add_to_calendar checks the calendar write permission, parses the
 * date and times into epoch milliseconds in the default time zone, picks a calendar and inserts
 * the event through the CalendarContract provider. The Student passed to the dialog is carried
 * through and becomes the event's description.
 */
package com.talverel.akilliokul360.base;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * One event of a calendar day. event_date is yyyy-MM-dd; event_start and event_end are "H:m" times,
 * event_end may be empty.
 */
public class CalendarEvent {

    public int event_id;
    public String event_title;
    public String event_start;
    public String event_end;
    public String event_date;
    public Activity me;

    /**
     * Shows the event and, on yes, adds it to the device calendar as a reminder.
     */
    public void showNotificationDialog(final Context context, final Student stu) {
        // With no end time only the start is shown, e.g. "9:30"; otherwise "9:30 - 10:15", the
        // same form the list row uses.
        String time = TextUtils.isEmpty(event_end) ? event_start : event_start + " - " + event_end;
        new AlertDialog.Builder(context)
                .setTitle(event_title)
                .setMessage(event_date + ", " + time + "\n\n" + context.getString(R.string.event_add_to_calendar))
                .setPositiveButton(context.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs when yes is tapped; the no button has a null listener, so it only
                        // closes the dialog.
                        add_to_calendar(context, stu);
                    }
                })
                .setNegativeButton(context.getString(R.string.btn_no), null)
                .show();
    }

    private void add_to_calendar(Context context, Student stu) {
        // The permission is only checked, never requested here, so without a grant the user sees a
        // toast and nothing is inserted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getString(R.string.event_calendar_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        // Times are not zero-padded ("9:5"); without an end the event lasts one hour.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:m");
        long start, end;
        try {
            // parse reads in the default time zone, which matches the EVENT_TIMEZONE written
            // below; e.g. "2025-04-12 9:5" gives 09:05 local time on that day.
            start = formatter.parse(event_date + " " + event_start).getTime();
            // An empty end gives start plus 3,600,000 ms; a date or time that does not parse ends
            // the method before anything is written.
            end = TextUtils.isEmpty(event_end) ? start + DateUtils.HOUR_IN_MILLIS : formatter.parse(event_date + " " + event_end).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        ContentResolver cr = context.getContentResolver();
        // Stays 1 when the query returns no cursor or no rows; otherwise the id of the first
        // calendar row is used.
        long calendar_id = 1;
        Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) calendar_id = cur.getLong(0);
            cur.close();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event_title);
        // Records which student the event belongs to.
        values.put(CalendarContract.Events.DESCRIPTION, stu.get_fullname());
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
        // The toast follows the insert call directly; the returned row Uri is not read.
        cr.insert(CalendarContract.Events.CONTENT_URI, values);
        Toast.makeText(context, context.getString(R.string.event_added_to_calendar), Toast.LENGTH_SHORT).show();
    }
}
