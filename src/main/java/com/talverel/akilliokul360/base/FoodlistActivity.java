/*
 * Shows a class's meal list for one chosen day, fetched from a remote API, in an expandable list
 * grouped by meal. onCreate reads the Student and title from the launching Intent and sets up the
 * toolbar, the send button and a week calendar, then loads the list with an empty date string.
 * Each calendar tap updates the subtitle and calls get_food_list again with the tapped date. A
 * successful reply runs prepareListData, which rebuilds the header list and child map, and a new
 * FoodListAdapter is built on them. Each completed request toggles the filled and empty layouts.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import noman.weekcalendar.WeekCalendar;
import noman.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodlistActivity extends AppCompatActivity {

    private WeekCalendar wc;
    private Student stu;
    private Context context;
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    /**
     * Meal titles in display order; replaced by a new list on every prepareListData call.
     */
    private List<String> listDataHeader;
    /**
     * Maps each meal title in listDataHeader to its dishes; the titles themselves are the keys, so
     * header and map must be built together.
     */
    private HashMap<String, List<String>> listDataChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodlist);

        Intent i = getIntent();
        // The Student must be present: get_food_list dereferences stu on the first load, so a
        // missing extra throws a NullPointerException there.
        stu = (Student) i.getSerializableExtra("student");
        final String activityTitle = i.getStringExtra("title");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.foodlist_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        setTitle(activityTitle);
        // The subtitle starts as the "today" label because the first load sends an empty date
        // rather than a formatted one.
        toolbar.setSubtitle(getString(R.string.today));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        context = this;
        TextView btn_food_send = (TextView)findViewById(R.id.btn_send_foodlist);
        expListView =  (ExpandableListView) findViewById(R.id.lvExp);

        btn_food_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email dialog belongs to Student; this screen passes a fixed string key,
                // while the homework detail screen passes its PDF name.
                stu.showFamilyEmailDialog(context, "yemeklistesi");
            }
        });



        wc = (WeekCalendar) findViewById(R.id.weekCalendar);
        wc.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onDateClick(DateTime dt) {
                // yyyy-MM-dd gives a zero-padded year-month-day for the request, while the
                // subtitle uses a long, locale-formatted pattern that includes the weekday name.
                String tiklanan = dt.toString("yyyy-MM-dd");
                toolbar.setSubtitle(dt.toString("d MMMM yyyy, EEEE"));
                get_food_list(tiklanan);
            }
        });

        // An empty date is sent on first load, before any day has been tapped.
        get_food_list("");
    }

    /**
     * Builds an intro overlay that highlights the target view after a 1000 ms delay with a fade.
     * The usage id identifies the tip to the library, and the click listener does nothing.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding, View target)
    {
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
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId)
                    {
                    }
                })
                .show();
    }

    /**
     * All eight keys are required. A missing one makes getInt or getString throw a JSONException
     * before the fields are replaced, so the old header list and map stay intact. The exception
     * reaches the catch in onSuccess.
     */
    private void prepareListData(JSONObject liste) throws JSONException {
        int is_sabah = liste.getInt("food_is_sabah"),
                is_ogle = liste.getInt("food_is_ogle"),
                is_ikindi = liste.getInt("food_is_ikindi"),
                is_aksam = liste.getInt("food_is_aksam");

        String f_sabah = liste.getString("fm_sabah"),
               f_ogle = liste.getString("fm_ogle"),
               f_ikindi = liste.getString("fm_ikindi"),
               f_aksam = liste.getString("fm_aksam");

        // New collections are created instead of clearing the old ones, so the adapter that is
        // still attached keeps its own lists until a new adapter replaces it.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        int length = 4;
        int headerIndex = 0;

        // The four slots are checked in a fixed order, which sets the display order. Each pass
        // matches at most one branch, and a flag must equal exactly 1 to show its meal. Example:
        // sabah 0, ogle 1, ikindi 1 puts the ogle title at index 0 and the ikindi title at index
        // 1.
        for(int meal=0; meal < length; meal++){
            if(meal == 0 && is_sabah == 1){
                listDataHeader.add(getString(R.string.food_title_1));

                List<String> list_sabah = new ArrayList<String>();
                // split(",") keeps inner empty items and drops trailing ones. For example,
                // "a,b,,c" gives four items including one empty, and "" gives a single empty item.
                // Spaces after commas stay in the dish names.
                String[] sabah = f_sabah.split(",");
                for (int i = 0; i < sabah.length; i++)
                    list_sabah.add(sabah[i]);

                // headerIndex always equals the index of the title just added, because it grows
                // only when a title is appended.
                listDataChild.put(listDataHeader.get(headerIndex), list_sabah);
                headerIndex++;
            }
            if(meal == 1 && is_ogle == 1){
                listDataHeader.add(getString(R.string.food_title_2));

                List<String> list_ogle = new ArrayList<String>();
                String[] ogle = f_ogle.split(",");
                for (int i = 0; i < ogle.length; i++)
                    list_ogle.add(ogle[i]);

                listDataChild.put(listDataHeader.get(headerIndex), list_ogle);
                headerIndex++;
            }
            if(meal == 2 && is_ikindi == 1){
                listDataHeader.add(getString(R.string.food_title_3));

                List<String> list_ikindi = new ArrayList<String>();
                String[] ikindi = f_ikindi.split(",");
                for (int i = 0; i < ikindi.length; i++)
                    list_ikindi.add(ikindi[i]);

                listDataChild.put(listDataHeader.get(headerIndex), list_ikindi);
                headerIndex++;
            }
            if(meal == 3 && is_aksam == 1){
                listDataHeader.add(getString(R.string.food_title_4));

                List<String> list_aksam = new ArrayList<String>();
                String[] aksam = f_aksam.split(",");
                for (int i = 0; i < aksam.length; i++)
                    list_aksam.add(aksam[i]);

                listDataChild.put(listDataHeader.get(headerIndex), list_aksam);
                headerIndex++;
            }

        }

    }

    /**
     * tarih is either empty or a yyyy-MM-dd string. It is posted with the class id to
     * "get_food_day", and a new progress dialog is made for each call.
     */
    public void get_food_list(String tarih)
    {
        final JvrDialog jdg = new JvrDialog(this);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());

        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        rp.put("list_date", tarih);

        xhr.post("get_food_day", rp, new JvrResponseHandler() {
            @Override
            public void onStart()
            {
                // Any exception from the progress dialog is ignored so that it cannot break the
                // request callbacks.
                try {
                    jdg.start_progress(getString(R.string.foodlist), getString(R.string.general_loading));
                }catch (Exception e){}
            }

            @Override
            public void onFinish()
            {
                try {
                    jdg.stop_progress();
                }catch (Exception e){}
            }

            // A failed load shows the empty layout under the new date, and the user is told.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ((LinearLayout) findViewById(R.id.lay_filledList)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                Toast.makeText(context, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try {
                    // Any value other than 0 shows the empty layout without a toast.
                    int hasError = response.getInt("error");
                    if(hasError == 0)
                    {
                        // A JSONException here skips the adapter and visibility changes, so the
                        // previous day's list stays on screen with no message.
                        prepareListData(response.getJSONObject("food_list"));

                        // A new adapter is built on each success because prepareListData makes new
                        // collections rather than updating the old ones.
                        listAdapter = new FoodListAdapter(context, listDataHeader, listDataChild);
                        expListView.setAdapter(listAdapter);

                        ((LinearLayout) findViewById(R.id.lay_filledList)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.GONE);
                    }else{
                        ((LinearLayout) findViewById(R.id.lay_filledList)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
