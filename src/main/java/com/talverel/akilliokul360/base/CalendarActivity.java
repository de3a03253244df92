/*
 * Shows a month calendar for a student, marks the days that have events and lists the events of a
 * tapped day, with a dialog to add one. onCreate reads the student from the intent, sets up the
 * toolbar, list and add button, configures the calendar fragment and starts ozelGunleriBoya. That
 * request's reply marks the days, and only then attaches the fragment and its date listener.
 * Tapping a date calls fillEventList, which stores the date, enables adding and refills eventList
 * from the server. The progress dialog opened in onCreate is closed by that first request's
 * onFinish, while each day's load opens and closes its own.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.loopj.android.http.RequestParams;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Events of the selected day. The same list object is handed to the adapter, and it is cleared
     * and refilled in place before each notifyDataSetChanged.
     */
    private List<CalendarEvent> eventList = new ArrayList<>(); // Liste: Eventler
    /**
     * Student read from the intent extra named student. Its api uri and stu_id address the
     * requests made here, so the activity needs that extra.
     */
    private Student stu;

    private ListView lst_events;
    private CalendarEventListAdapter adapter;
    private CaldroidFragment caldroidFragment;
    /**
     * One progress and alert helper, shared by onCreate, both requests and the add button.
     */
    private JvrDialog jdg;

    /**
     * Date last passed to fillEventList, in yyyy-MM-dd form. The create dialog sends this date and
     * then reloads it.
     */
    private String current_date;
    private Context context;
    private Toolbar toolbar;

    /**
     * Becomes true on the first fillEventList call. The add button therefore opens the dialog only
     * after a date has been selected and current_date is set.
     */
    private boolean event_addable = false; // Varsayılan olarak izin yok.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        context = this;
        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");

        toolbar = findViewById(R.id.calendar_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        toolbar.setSubtitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        jdg = new JvrDialog(this);
        // Opened before the marked-days request. That request's onStart does nothing, and its
        // onFinish closes this dialog.
        jdg.start_progress(
                getResources().getString(R.string.events),
                getResources().getString(R.string.general_loading)
        );
        TextView btn_add = findViewById(R.id.btn_add_event);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a date has been tapped, the button only shows the error alert.
                if(!event_addable) {
                    jdg.show_alert(
                            getResources().getString(R.string.error),
                            getResources().getString(R.string.error_create_event),
                            getResources().getString(R.string.btn_OK),
                            R.drawable.ic_calendar_white,
                            R.color.colorMebLightRed);
                }else {
                    showCreateEventDialog();
                }
            }
        });

        lst_events = findViewById(R.id.lst_event);

        adapter = new CalendarEventListAdapter(this, eventList);
        lst_events.setAdapter(adapter);

        lst_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position picks the event from eventList, the list the adapter
                // was built with.
                eventList.get(position).showNotificationDialog(context, stu);
            }
        });
        // Created here but not attached. The reply in ozelGunleriBoya attaches it after the days
        // are marked.
        caldroidFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        // Calendar counts months from 0, so the MONTH argument below adds 1: March is 2 in
        // Calendar and is passed as 3.
        Calendar cal = Calendar.getInstance();
        // Temel özellikler
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        // Shows only the weeks the month needs instead of always six rows, with weeks starting on
        // Monday.
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidMeb);
        caldroidFragment.setArguments(args);

        // The calendar appears only when this request ends, so the fragment arguments above must
        // already be set.
        ozelGunleriBoya();
        // Runtime permission checks exist from Android 6.0 (API 23) on, so older versions skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) verify_permissions();
    }

    // PERMISSIONS
    private void verify_permissions() {
        // The write permission decides whether to ask, and the request itself covers both read and
        // write.
        final int permission = ContextCompat.checkSelfPermission(this, WRITE_CALENDAR);
        if(permission != PackageManager.PERMISSION_GRANTED)
            if(ActivityCompat.shouldShowRequestPermissionRationale(CalendarActivity.this, WRITE_CALENDAR)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this);
                builder.setMessage("Etkinliklerinizi size hatırlatmak için.")
                        .setTitle("Takvim İzni");

                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        makeRequest();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();

            }else {
                makeRequest();
            }
    }

    protected void makeRequest()
    {
        // Request code 1 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this,
                new String[]{WRITE_CALENDAR, READ_CALENDAR},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 1:
                if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) return;
            default:
                break;
        }
    }

    private void show_info(String info_text, String uniq_id, int circlePadding, View target) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(1000)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(info_text)
                .setTarget(target)
                .setUsageId(uniq_id)
                .setTargetPadding(circlePadding)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow acts as back, and the event is still passed to the superclass
            // afterwards.
            case android.R.id.home:  onBackPressed(); break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // ----------------------------
    // FUNC: İLGİLİ GÜNÜN EVENTLERİ
    private void fillEventList(final String event_date) {
        // Set before the request is sent, so adding stays possible even if the load fails.
        event_addable = true;
        current_date = event_date;
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        // The server gets the day in yyyy-MM-dd form together with the student's id.
        rp.put("date", event_date);
        rp.put("stu_id", stu.stu_id);
        xhr.post("get_events_in_date", rp, new JvrResponseHandler() {
            // A failed load shows no events under the new date, and the user is told.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                eventList.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(context, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }
            @Override public void onStart() {
                // Each day's load shows its own progress dialog, which onFinish closes.
                jdg.start_progress(
                        getResources().getString(R.string.events),
                        getResources().getString(R.string.general_loading)); }
            @Override
            public void onFinish() {
                jdg.stop_progress();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int hasError = response.getInt("error");
                    // A nonzero error value leaves the list as it was, and a JSON error is only
                    // logged.
                    if(hasError == 0) {
                        eventList.clear();
                        JSONArray olaylar = response.getJSONArray("events");
                        for(int i=0; i<olaylar.length(); i++) {
                            JSONObject olay = olaylar.getJSONObject(i);
                            CalendarEvent eve = new CalendarEvent();
                            eve.event_id = olay.getInt("eve_id");
                            eve.event_title = olay.getString("eve_title");
                            eve.event_start = olay.getString("eve_time");
                            eve.event_end = olay.getString("eve_time_end");
                            // Each event is given the requested date and this activity, since only
                            // the id, title and times are read from each item.
                            eve.event_date = event_date;
                            eve.me = CalendarActivity.this;
                            eventList.add(eve);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });
    }
    // ----------------------------

    // ----------------------------
    // FUNC: ÖZEL GÜNLERİ BOYAMA
    private void ozelGunleriBoya() {
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("faker", "-");
        // Asks for the days that have events; no date or student id is sent.
        xhr.post("get_event_calendar", rp, new JvrResponseHandler() {
            // A failed request is reported, and the calendar is still shown, without marked days.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                // The empty object has no events_in_month, so onSuccess hits a JSONException and
                // marks no days, but it still marks today and attaches the calendar.
                onSuccess(statusCode, headers, new JSONObject());
            }
            @Override public void onStart() { }
            @Override
            public void onFinish() {
                jdg.stop_progress();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Calendar cal = Calendar.getInstance();
                // One border drawable is shared by every marked day.
                Drawable bg = CalendarActivity.this.getResources().getDrawable(R.drawable.calendar_border);
                try {
                    JSONArray list_events = response.getJSONArray("events_in_month");
                    for(int i=0; i<list_events.length(); i++) {
                        JSONObject olay = (JSONObject) list_events.get(i);
                        String tarih = olay.getString("eve_date");
                        // eve_date is split on hyphens into year, month and day. A month part of
                        // 03 becomes 2, because Calendar months count from 0.
                        String[] zaman = tarih.split("-");
                        int yil = Integer.parseInt(zaman[0]);
                        int ay = Integer.parseInt(zaman[1])-1;
                        int gun = Integer.parseInt(zaman[2]);
                        // cal is reused across items, so each set changes only the date, and the
                        // time of day stays the one from getInstance.
                        cal.set(yil,ay,gun);
                        Date boyanacak = cal.getTime();
                        if (caldroidFragment != null) {
                            caldroidFragment.setBackgroundDrawableForDate(bg, boyanacak);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without the days, or a day without its date, marks no more days.
                    e.printStackTrace();
                }
                // Bugünü işaretle
                cal.setTime(new Date());
                Date bugun = cal.getTime();
                // Today's text color comes from a color resource id and is set after the event
                // backgrounds, so today is marked even when parsing failed.
                caldroidFragment.setTextColorForDate(R.color.colorMebLightRed, bugun);


                // The calendar appears only at this point, already carrying the backgrounds
                // set above. The reply may come after the screen's state was saved (the app went
                // to the background), where a plain commit would throw.
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(R.id.calendar1, caldroidFragment);
                t.commitAllowingStateLoss();

                // yyyy-MM-dd is the form the events request takes, and the second pattern gives
                // the long day text shown as the toolbar subtitle.
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                final SimpleDateFormat formatter_title = new SimpleDateFormat("dd MMMM yyyy, EEEE");
                final CaldroidListener listener = new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {
                        // Selecting a date sets the subtitle and then loads that day, which also
                        // enables adding.
                        String selected_date = formatter.format(date);
                        toolbar.setSubtitle(formatter_title.format(date));
                        fillEventList(selected_date);
                    }

                    @Override
                    public void onChangeMonth(int month, int year) { }

                    @Override
                    public void onLongClickDate(Date date, View view) {
                        Log.i("UZUN BASTIM",formatter.format(date));


                    }

                    @Override
                    public void onCaldroidViewCreated() {
                        if (caldroidFragment.getLeftArrowButton() != null) {
                            Log.i("TAKVIM","OLUSTU");
                            caldroidFragment.getLeftArrowButton();
                            caldroidFragment.getRightArrowButton();
                            caldroidFragment.getMonthTitleTextView();
                            caldroidFragment.getWeekdayGridView();
                        }
                    }
                };

                // The listener is attached after the commit, so date taps are handled only once
                // this reply has arrived.
                caldroidFragment.setCaldroidListener(listener);
            }
        });

    }
    // ----------------------------

    private void showCreateEventDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.layout_dialog_event_input);
        dialog.setTitle(getResources().getString(R.string.new_event));

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog_ok);
        final TimePicker picker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        final EditText eventTitle = (EditText) dialog.findViewById(R.id.txt_dialog_event_title);

        picker.setIs24HourView(true);
        // The picker starts at the current hour, and the minutes keep the picker's default.
        picker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt_event_title = eventTitle.getText().toString();
                // An empty title puts an error on the field and keeps the dialog open.
                if (TextUtils.isEmpty(txt_event_title)) {
                    eventTitle.setError(getResources().getString(R.string.error_event_title));
                }else {
                    String event_hour = String.valueOf(picker.getCurrentHour());
                    String event_minute = String.valueOf(picker.getCurrentMinute());
                    // Hour and minute are joined as plain integers, so 14 and 30 give 14:30.
                    String event_time = event_hour+":"+event_minute;
                    // current_date is set by this point, because the dialog opens only when
                    // event_addable is true.
                    stu.createEvent(current_date,event_time,txt_event_title,context);
                    // Refresh event listview
                    fillEventList(current_date);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
