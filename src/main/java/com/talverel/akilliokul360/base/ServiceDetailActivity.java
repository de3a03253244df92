/*
 * Runs one bus trip for a teacher: it lists the students of the ServiceModel passed in the
 * "service" extra, lets each row be marked by a left swipe, and reports the bus position while a
 * trip runs. Each swipe action opens a confirm dialog. On yes, send_service_list posts the mark
 * and the row is dropped at once; it comes back only if the request fails. Start and stop also go
 * through confirm dialogs. start_the_service schedules updateData on handler, and updateData
 * reschedules itself until stop_the_service or onDestroy removes it.
 */
package com.talverel.akilliokul360.base;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ServiceDetailActivity extends AppCompatActivity {

    /**
     * Only one of the two buttons is visible at a time; start_the_service and stop_the_service
     * swap them.
     */
    private TextView btn_start_service;
    private TextView btn_stop_service;
    private String apibase;
    private ServiceModel sm;
    private String tch_u;
    private String tch_p;
    private String api_version;
    private SwipeMenuListView list_students;
    /**
     * The same list object as sm.students, and it is also handed to StudentsListAdapter. Rows are
     * removed and re-added on this list in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ServiceStudentModel> students;
    private StudentsListAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so updateData always runs on
     * the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first run of updateData, which replaces it on every run.
     */
    private GPSTracker gps;
    /**
     * 30000 ms, so while a trip runs a position is posted every 30 seconds.
     */
    private static int bus_refresh_time = 30000;
    /**
     * Holds the last fix that was sent and its time, from which the next post derives its speed.
     */
    private Location old_location;
    /**
     * True between start_the_service and stop_the_service; the home button checks it.
     */
    private boolean is_on_way = false;
    /**
     * Sent as service_first_move: 1 for the first location post of a trip and 0 for every later
     * one.
     */
    private int service_start_push = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        // The extra must be present, because sm and its students are used throughout the screen.
        sm = (ServiceModel) getIntent().getSerializableExtra("service");
        students = sm.students;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(sm.plate);
        toolbar.setSubtitle(sm.driver_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        JvrDatabase jdb = new JvrDatabase(this);
        apibase = jdb.getString("school_api");
        tch_u = jdb.getString("tch_username");
        tch_p = jdb.getString("tch_password");
        try {
            // api_version comes from the application's manifest meta-data and becomes part of
            // every request URL built below.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            api_version = ai.metaData.getString("api_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        list_students = (SwipeMenuListView) findViewById(R.id.list_swipe_students);

        // Every row gets the same two actions. Index 0 is the first item added (rollcall5) and
        // index 1 the second (rollcall6), and the click listener's switch relies on this order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                    // Yoklama Almama
                    SwipeMenuItem serviceNo = new SwipeMenuItem(getApplicationContext());
                    serviceNo.setBackground(R.color.colorMebLightRed);
                    serviceNo.setWidth(100);
                    serviceNo.setTitleColor(Color.WHITE);
                    serviceNo.setTitle(getString(R.string.rollcall5));
                    serviceNo.setTitleSize(18);
                    menu.addMenuItem(serviceNo);
                    // Yoklama Alma
                    SwipeMenuItem serviceYes = new SwipeMenuItem(getApplicationContext());
                    serviceYes.setBackground(R.color.successColor);
                    serviceYes.setWidth(100);
                    serviceYes.setTitleColor(Color.WHITE);
                    serviceYes.setTitle(getString(R.string.rollcall6));
                    serviceYes.setTitleSize(18);
                    menu.addMenuItem(serviceYes);

            }
        };
        // set creator
        list_students.setMenuCreator(creator);


        // Menus open only by swiping a row to the left.
        list_students.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        list_students.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped action within the row's menu, in the order
                // the creator added them.
                switch (index) {
                    case 0:
                        // position is the row that was swiped; the dialog keeps it and removes
                        // that row only if the user confirms.
                        select_no(students.get(position), position);
                        break;
                    case 1:
                        select_yes(students.get(position), position);
                        break;
                }
                return false;
            }
        });


        adapter = new StudentsListAdapter(this, apibase, students);
        list_students.setAdapter(adapter);
        btn_start_service = (TextView) findViewById(R.id.btn_start_service);
        btn_start_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepare_service_for_start();
            }
        });
        btn_stop_service = (TextView) findViewById(R.id.btn_stop_service);
        btn_stop_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepare_service_for_stop();
            }
        });
    }

    /**
     * Only asks for confirmation. Because setCancelable(false) is used, back or an outside tap
     * cannot dismiss the dialog, so the user must pick yes or no.
     */
    private void prepare_service_for_start() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.btn_tch_service));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.service_start_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        start_the_service();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Uses the same confirm flow as the start dialog; yes ends the trip through stop_the_service.
     */
    private void prepare_service_for_stop() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.btn_tch_service));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.service_stop_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        stop_the_service();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * old_location is reset to 0,0 with time 0, so the first post sends a speed of about 0. updateData is
     * posted after only 10 ms, so the first fix goes out almost at once.
     */
    private void start_the_service() {
        // Marks the coming post as the trip's first; updateData clears the flag after posting.
        service_start_push = 1;
        old_location = new Location("");
        old_location.setLatitude(0);
        old_location.setLongitude(0);
        handler.postDelayed(updateData,10);
        // From here on, the home button asks to stop the trip instead of leaving the screen.
        is_on_way = true;
        btn_start_service.setVisibility(View.GONE);
        btn_stop_service.setVisibility(View.VISIBLE);
    }

    private void stop_the_service() {
        // Removing the pending run first keeps updateData from creating another tracker after this
        // one is stopped.
        handler.removeCallbacks(updateData);
        gps.stopUsingGPS();// Bu sefer Bitti
        btn_start_service.setVisibility(View.VISIBLE);
        btn_stop_service.setVisibility(View.GONE);
        is_on_way = false;
        //Seferi Bitir
        RequestParams rp = new RequestParams();
        rp.put("username", tch_u);
        rp.put("password", tch_p);
        rp.put("service_id", sm.id);
        JvrInternet jit = new JvrInternet(apibase+"/api/"+api_version);
        jit.post("stop_the_service", rp, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Asks before sending ssm with insert_type 0. On yes, the row is removed right away, before
     * the request finishes.
     */
    private void select_no(final ServiceStudentModel ssm, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(ssm.title);

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.service_no_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        send_service_list(ssm, 0);
                        // position must still point at ssm when yes is pressed. A failed request
                        // adds ssm back at the end of the list, not at this index.
                        students.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Works like select_no, but sends insert_type 1.
     */
    private void select_yes(final ServiceStudentModel ssm, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(ssm.title);

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.service_yes_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        send_service_list(ssm, 1);
                        students.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts one student's state for this service: transport_type is 0 from select_no and 1 from
     * select_yes. The progress dialog covers the request and is closed in onFinish, whether the
     * request succeeds or fails. A failed request puts the student's row back, at the end of the
     * list, so that it can be marked again.
     */
    private void send_service_list(final ServiceStudentModel ssm, int transport_type) {
        final JvrDialog jdg = new JvrDialog(this);
        RequestParams rp = new RequestParams();
        rp.put("username", tch_u);
        rp.put("password", tch_p);
        rp.put("stu_id", ssm.id);
        rp.put("service_id", sm.id);
        rp.put("insert_type", transport_type);
        JvrInternet jit = new JvrInternet(apibase+"/api/"+api_version);
        jit.post("insert_service_list", rp, new JvrResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                jdg.start_progress(getString(R.string.services_bus), getString(R.string.general_loading));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A successful HTTP reply can still carry an error. A non-zero "error" field is
                // routed to onFailure so the row comes back the same way; a missing field reads as
                // 0 and counts as success.
                if (response.optInt("error") != 0) {
                    // throwable is null on this path.
                    onFailure(statusCode, headers, response.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                students.add(ssm);
                adapter.notifyDataSetChanged();
                Toast.makeText(ServiceDetailActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // While a trip runs, leaving goes through the stop dialog instead, and the screen
                // stays open after the trip is stopped.
                if (is_on_way) {
                    prepare_service_for_stop();
                } else {
                    onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Each run takes one fix, posts it with the derived speed, and schedules the next run. The
     * next run is scheduled even when GPS is unavailable.
     */
    private Runnable updateData = new Runnable(){
        public void run(){
            // A new GPSTracker is created on every run, and the previous one is stopped first, so
            // only the last one, which stop_the_service and onDestroy stop, is listening.
            if (gps != null) {
                gps.stopUsingGPS();
            }
            gps = new GPSTracker(ServiceDetailActivity.this);
            // check if GPS enabled
            if(gps.canGetLocation()){
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                Location onceki = old_location;
                onceki.setLatitude(old_location.getLatitude());
                onceki.setLongitude(old_location.getLongitude());
                Location suanki = new Location("");
                suanki.setLatitude(latitude);
                suanki.setLongitude(longitude);
                double myDistance = GPSTracker.distance(onceki, suanki);
                // sn is the wall-clock time in milliseconds. For example, 250 m covered in the
                // 30000 ms between runs gives 250 / 30000 * 3600 = 30 km/h.
                long sn = Calendar.getInstance().getTimeInMillis();
                // km/h: metres per millisecond since the previous fix, times 3600.
                double speed = myDistance / (sn - onceki.getTime()) * 3600;
                // Saved after the speed is computed, so the next run measures from this fix and
                // this time.
                old_location.setLatitude(latitude);
                old_location.setLongitude(longitude);
                old_location.setTime(sn);

                JvrInternet xhr = new JvrInternet(apibase+"/api/"+api_version);
                RequestParams rp = new RequestParams();
                rp.put("service_id",              sm.id);
                rp.put("service_latitude",        latitude);
                rp.put("service_longitude",       longitude);
                rp.put("service_speed",           speed);
                rp.put("service_first_move",      service_start_push);
                xhr.post("set_service_location", rp, new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        service_start_push = 0;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                    }
                });
                // Cleared as soon as the post is handed off, so later runs send 0 even if this
                // first post fails.
                service_start_push = 0;
            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // Rescheduling at the end keeps at most one pending run; stop_the_service and
            // onDestroy remove it.
            handler.postDelayed(updateData, bus_refresh_time);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the tracker and the pending run so no location post follows the screen's end. The
        // catch lets the screen close even when gps was never created.
        try {
            gps.stopUsingGPS();
            handler.removeCallbacks(updateData);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
