/*
 * Shows one student's school day report. It fetches a day from a REST endpoint, shows the teacher
 * name, star rating and note, and splits the day object into five header-to-text lists shown as
 * icon tabs. onCreate reads the Student from the intent and requests with an empty date, and the
 * date picker requests again with the picked date. Each successful reply stores the day object in
 * gun, the five loaders rebuild their lists from it, and only then does a new SectionsPagerAdapter
 * hand those lists to one list fragment per tab. A reply with a nonzero error hides the tabs and
 * clears teacher, stars and note.
 */
package com.talverel.akilliokul360.base;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is written by the network callback and read later by the note button, the date dialog
 * and the pager adapter, so the section lists must be rebuilt before a new adapter is attached.
 */
public class DayReport2Activity extends AppCompatActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id there yields null.
     */
    static final int DATE_DIALOG_ID = 999;
    private Button btn_date;
    private TextView txt_teacher;
    private ProperRatingBar rtb;


    /**
     * Student from the intent extra "student". Its stu_id and API base drive every request, and it
     * is forwarded to the food list screen and to each tab fragment. The caller must supply it,
     * because getDayReport dereferences it on the first call from onCreate.
     */
    private Student stu;
    /**
     * Start at today and seed the date picker when it is first built; onDateSet overwrites them.
     */
    private int year;
    private int month;
    private int day;

    private Context context;
    /**
     * Teacher note of the loaded day. The note button shows it only when it is non-empty, and it
     * is set to null when a day cannot be loaded.
     */
    private String daily_note;
    /**
     * The "day" object of the last successful reply; every loader reads its keys from here, so it
     * must be assigned before they run.
     */
    private JSONObject gun;

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_day_report2);

        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        final String activityTitle = i.getStringExtra("title"); //If our parent has sent a title along with the Student object, we use it in the header
        Toolbar toolbar = (Toolbar) findViewById(R.id.dayreport2_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        // Kept for the anonymous click listener below, where this would name the listener rather
        // than the activity.
        context = this;

        btn_date = (Button) findViewById(R.id.btn_change_date);

        txt_teacher = (TextView) findViewById(R.id.txt_teacher);
        rtb = (ProperRatingBar) findViewById(R.id.rtb_stars);

        Button btn_note = (Button) findViewById(R.id.btn_daily_note);
        btn_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty note makes the button do nothing, so no blank dialog appears.
                if (!TextUtils.isEmpty(daily_note)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.dayreport_teacher_notes));
                    builder.setMessage(daily_note);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // get current date
        final Calendar c = Calendar.getInstance();
        // These values only seed the picker; the first report request still passes an empty date.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);


        // showDialog is the Activity's managed dialog API: the dialog for this id is created once
        // through onCreateDialog and reused on later clicks.
        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);

            }

        });

        // Opens the food list for the same student and passes the same title on.
        TextView btn_goto_foodlist=(TextView)findViewById(R.id.btn_goto_foodlist);
        btn_goto_foodlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DayReport2Activity.this,FoodlistActivity.class);
                intent.putExtra("student",stu);
                intent.putExtra("title",activityTitle);
                startActivity(intent);
            }
        });

        // The first load passes an empty date. In onSuccess, an empty date is the only case that
        // raises the error alert when no day comes back; a picked date with no day only clears the
        // views.
        getDayReport("");
    }

    /**
     * Shows a MaterialIntroView overlay that circles target after a one second delay, with
     * circlePadding around it and info_text as the caption. uniq_id is the usage id the library
     * keys this intro on, so each target needs its own id.
     */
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
                .setUsageId(uniq_id) //THIS SHOULD BE UNIQUE ID
                .setTargetPadding(circlePadding)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the date id builds a dialog, opened on the current date fields and styled with
        // DateDialogTheme.
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                return new DatePickerDialog(this, R.style.DateDialogTheme,
                        datePickerListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            // DatePicker months run from 0, so one is added for the request string.
            month = selectedMonth + 1;
            day = selectedDay;

            // The date is sent as year-month-day with no zero padding, so single-digit months and
            // days keep one digit.
            String tarih = year + "-" + month + "-" + day;
            getDayReport(tarih);

        }
    };

    /**
     * Posts stu_id and day_date to get_day_report_v2 and handles the reply asynchronously, so this
     * method returns before any view changes. The progress dialog opens in onStart and closes in
     * onFinish, which runs after success and failure alike.
     */
    public void getDayReport(String tarih) {
        final JvrDialog jdg = new JvrDialog(this);

        //*** REST API baglantisi basliyor ***
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("stu_id", stu.stu_id);
        rp.put("day_date", tarih);
        xhr.post("get_day_report_v2", rp, new JsonHttpResponseHandler() {
            public void onStart() {
                jdg.start_progress(getString(R.string.dayreport), getString(R.string.general_loading));
            }

            public void onFinish() {
                jdg.stop_progress();
            }

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // A missing or mistyped key in the reply or in the day object jumps to the catch
                // below. Any fields already set before that key stay set, and the tabs keep their
                // previous state.
                try {

                    // Both views are needed in the success and the error branch, so they are
                    // looked up before the error check.
                    mViewPager = (ViewPager) findViewById(R.id.container_gsb);

                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_gsb);

                    int hasError = response.getInt("error");
                    if (hasError == 0) { /*Basarili durum*/
                        String ogretmen = response.getString("user_name");
                        int stars = response.getInt("stars_1");
                        txt_teacher.setText(ogretmen);

                        rtb.setRating(stars);

                        // gun must be set here, before the loaders, which read only from it.
                        gun = response.getJSONObject("day");
                        btn_date.setText(HumanReadableDate(gun.getString("day_date_f")));

                        daily_note = gun.getString("day_note");

                        // Each loader replaces its header list and map with fresh instances, so
                        // nothing of the previous day stays in them.
                        duyguyukle();
                        saglikyukle();
                        yemekyukle();
                        uykuyukle();
                        egitimyukle();


                        // A new adapter makes the pager call getItem again for the pages it shows,
                        // so fragments receive the lists just built.
                        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                        // ViewPager raises limits below 1 to 1, so the neighbouring page is still
                        // kept alive.
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setAdapter(mSectionsPagerAdapter);
                        mViewPager.getAdapter().notifyDataSetChanged();

                        // Tabs are built from the adapter's five pages with null titles, so tabs 0
                        // to 4 exist and carry icons only. If getCount dropped below five, one of
                        // these getTabAt calls would return null.
                        tabLayout.setupWithViewPager(mViewPager);
                        tabLayout.getTabAt(0).setIcon(R.drawable.background_tab_gsb2_tab1);
                        tabLayout.getTabAt(1).setIcon(R.drawable.background_tab_gsb2_tab2);
                        tabLayout.getTabAt(2).setIcon(R.drawable.background_tab_gsb2_tab3);
                        tabLayout.getTabAt(3).setIcon(R.drawable.background_tab_gsb2_tab4);
                        tabLayout.getTabAt(4).setIcon(R.drawable.background_tab_gsb2_tab5);

                        mViewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                        tabLayout.setVisibility(View.INVISIBLE);
                        // Nothing of an earlier day stays: no note, teacher or stars.
                        daily_note = null;
                        txt_teacher.setText("");
                        rtb.setRating(0);
                        if(TextUtils.isEmpty(tarih)) { //Son kayit olan gunu gosteriyor, eger bir tarih secildiyse gun bulunamadi hatasi vermesin
                            jdg.show_alert(getString(R.string.error), getString(R.string.error_dayreport), getString(R.string.btn_OK), R.drawable.ic_note, R.color.colorMebLightRed);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * The home arrow goes back like the system back button; super still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps English month and weekday names in the server's day_date_f text for string resources.
     * Each replace hits every occurrence and matches case exactly, so lowercase or abbreviated
     * names pass through unchanged. Months are replaced first, then weekdays.
     */
    private String HumanReadableDate(String date) {

        String new_date;
        new_date = date.replace("January", getString(R.string.month_1));
        new_date = new_date.replace("February", getString(R.string.month_2));
        new_date = new_date.replace("March", getString(R.string.month_3));
        new_date = new_date.replace("April", getString(R.string.month_4));
        new_date = new_date.replace("May", getString(R.string.month_5));
        new_date = new_date.replace("June", getString(R.string.month_6));
        new_date = new_date.replace("July", getString(R.string.month_7));
        new_date = new_date.replace("August", getString(R.string.month_8));
        new_date = new_date.replace("September", getString(R.string.month_9));
        new_date = new_date.replace("October", getString(R.string.month_10));
        new_date = new_date.replace("November", getString(R.string.month_11));
        new_date = new_date.replace("December", getString(R.string.month_12));

        new_date = new_date.replace("Sunday", getString(R.string.dayname_1));
        new_date = new_date.replace("Monday", getString(R.string.dayname_2));
        new_date = new_date.replace("Tuesday", getString(R.string.dayname_3));
        new_date = new_date.replace("Wednesday", getString(R.string.dayname_4));
        new_date = new_date.replace("Thursday", getString(R.string.dayname_5));
        new_date = new_date.replace("Friday", getString(R.string.dayname_6));
        new_date = new_date.replace("Saturday", getString(R.string.dayname_7));

        return new_date;

    }

    /**
     * Each section keeps its headers in display order, plus a map from each header to a one-item
     * text list; the adapter passes both to that section's tab fragment.
     */
    private HashMap<String, List<String>> listDataChild_duygu;
    private ArrayList<String> listDataHeader_duygu;

    private HashMap<String, List<String>> listDataChild_saglik;
    private ArrayList<String> listDataHeader_saglik;

    private HashMap<String, List<String>> listDataChild_yemek;
    private ArrayList<String> listDataHeader_yemek;

    private HashMap<String, List<String>> listDataChild_uyku;
    private ArrayList<String> listDataHeader_uyku;

    private HashMap<String, List<String>> listDataChild_egt;
    private ArrayList<String> listDataHeader_egt;

    /**
     * Reads day_duyguN_chk and day_duyguN_txt for N from 1 to 10. An item is listed only when its
     * chk is exactly "1", with dayreport_title_N as the header and its text as the only child.
     */
    private void duyguyukle() {

        listDataHeader_duygu = new ArrayList<String>();
        listDataChild_duygu = new HashMap<String, List<String>>();
        int sayaci = 0;
        for (int i = 1; i < 11; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_1);
            if (i == 2) ht = getString(R.string.dayreport_title_2);
            if (i == 3) ht = getString(R.string.dayreport_title_3);
            if (i == 4) ht = getString(R.string.dayreport_title_4);
            if (i == 5) ht = getString(R.string.dayreport_title_5);
            if (i == 6) ht = getString(R.string.dayreport_title_6);
            if (i == 7) ht = getString(R.string.dayreport_title_7);
            if (i == 8) ht = getString(R.string.dayreport_title_8);
            if (i == 9) ht = getString(R.string.dayreport_title_9);
            if (i == 10) ht = getString(R.string.dayreport_title_10);
            // A missing key throws for this item only; it is logged and the loop moves on to the
            // next N.
            try {
                String duygu_chk = gun.getString("day_duygu" + Integer.toString(i) + "_chk");
                String duygu_txt = gun.getString("day_duygu" + Integer.toString(i) + "_txt");
                if (duygu_chk.equals("1")) {
                    listDataHeader_duygu.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(duygu_txt);
                    // sayaci equals the header count before the add, so get(sayaci) returns the
                    // header just added, and that header becomes the map key.
                    listDataChild_duygu.put(listDataHeader_duygu.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Ten items titled dayreport_title_11 to 20. Items 1 to 8 follow the chk flag like the other
     * sections. For items 9 and 10 no flag is read: they are listed whenever their text is
     * non-empty.
     */
    private void saglikyukle() {

        listDataHeader_saglik = new ArrayList<String>();
        listDataChild_saglik = new HashMap<String, List<String>>();
        int sayaci = 0;
        for (int i = 1; i < 11; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_11);
            if (i == 2) ht = getString(R.string.dayreport_title_12);
            if (i == 3) ht = getString(R.string.dayreport_title_13);
            if (i == 4) ht = getString(R.string.dayreport_title_14);
            if (i == 5) ht = getString(R.string.dayreport_title_15);
            if (i == 6) ht = getString(R.string.dayreport_title_16);
            if (i == 7) ht = getString(R.string.dayreport_title_17);
            if (i == 8) ht = getString(R.string.dayreport_title_18);
            if (i == 9) ht = getString(R.string.dayreport_title_19);
            if (i == 10) ht = getString(R.string.dayreport_title_20);

            try {
                if (i < 9) {
                    //checkbox kontrolu , i deposu 1 den 8'kadar
                    String saglik_chk = gun.getString("day_saglik" + Integer.toString(i) + "_chk");
                    String saglik_txt = gun.getString("day_saglik" + Integer.toString(i) + "_txt");
                    if (saglik_chk.equals("1")) {
                        listDataHeader_saglik.add(ht);
                        List<String> children = new ArrayList<String>();
                        children.add(saglik_txt);
                        listDataChild_saglik.put(listDataHeader_saglik.get(sayaci), children);
                        sayaci++;
                    }
                } else {

                    //yaziya bakiliyor bos mu diye
                    String saglik_txt = gun.getString("day_saglik" + Integer.toString(i) + "_txt");
                    // For example, a non-empty day_saglik9_txt lists dayreport_title_19 with that
                    // text, even if no day_saglik9_chk key exists.
                    if (!saglik_txt.equals("")) {
                        listDataHeader_saglik.add(ht);
                        List<String> children = new ArrayList<String>();
                        children.add(saglik_txt);
                        listDataChild_saglik.put(listDataHeader_saglik.get(sayaci), children);
                        sayaci++;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Three items under keys day_uykuN_chk and day_uykuN_txt, titled dayreport_title_21 to 23,
     * listed by the same chk rule.
     */
    private void uykuyukle() {
        listDataHeader_uyku = new ArrayList<String>();
        listDataChild_uyku = new HashMap<String, List<String>>();
        int sayaci = 0;
        for (int i = 1; i < 4; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_21);
            if (i == 2) ht = getString(R.string.dayreport_title_22);
            if (i == 3) ht = getString(R.string.dayreport_title_23);

            try {
                String uyku_chk = gun.getString("day_uyku" + Integer.toString(i) + "_chk");
                String uyku_txt = gun.getString("day_uyku" + Integer.toString(i) + "_txt");
                if (uyku_chk.equals("1")) {
                    listDataHeader_uyku.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(uyku_txt);
                    listDataChild_uyku.put(listDataHeader_uyku.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills one list from four key groups in turn: day_sabah 1 to 4 (titles 24 to 27), day_ogle 1
     * to 4 (28 to 31), day_ikindi 1 to 4 (32 to 35) and day_meyve 1 to 2 (36 to 37). sayaci is
     * shared across all four loops so it keeps matching the list size. For example, two checked
     * day_sabah items leave it at 2, so the first checked day_ogle header is read back at index 2.
     */
    private void yemekyukle() {
        listDataHeader_yemek = new ArrayList<String>();
        listDataChild_yemek = new HashMap<String, List<String>>();
        int sayaci = 0;

        for (int i = 1; i < 5; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_24);
            if (i == 2) ht = getString(R.string.dayreport_title_25);
            if (i == 3) ht = getString(R.string.dayreport_title_26);
            if (i == 4) ht = getString(R.string.dayreport_title_27);
            try {
                String yemek_chk = gun.getString("day_sabah" + Integer.toString(i) + "_chk");
                String yemek_txt = gun.getString("day_sabah" + Integer.toString(i) + "_txt");
                if (yemek_chk.equals("1")) {
                    listDataHeader_yemek.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(yemek_txt);
                    listDataChild_yemek.put(listDataHeader_yemek.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Appends to the same list. sayaci carries over from the loop above; restarting it at zero
        // would key the map with an earlier header.
        for (int i = 1; i < 5; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_28);
            if (i == 2) ht = getString(R.string.dayreport_title_29);
            if (i == 3) ht = getString(R.string.dayreport_title_30);
            if (i == 4) ht = getString(R.string.dayreport_title_31);
            try {
                String yemek_chk = gun.getString("day_ogle" + Integer.toString(i) + "_chk");
                String yemek_txt = gun.getString("day_ogle" + Integer.toString(i) + "_txt");
                if (yemek_chk.equals("1")) {
                    listDataHeader_yemek.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(yemek_txt);
                    listDataChild_yemek.put(listDataHeader_yemek.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        for (int i = 1; i < 5; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_32);
            if (i == 2) ht = getString(R.string.dayreport_title_33);
            if (i == 3) ht = getString(R.string.dayreport_title_34);
            if (i == 4) ht = getString(R.string.dayreport_title_35);
            try {
                String yemek_chk = gun.getString("day_ikindi" + Integer.toString(i) + "_chk");
                String yemek_txt = gun.getString("day_ikindi" + Integer.toString(i) + "_txt");
                if (yemek_chk.equals("1")) {
                    listDataHeader_yemek.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(yemek_txt);
                    listDataChild_yemek.put(listDataHeader_yemek.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // This group has only two items, hence the bound of 3.
        for (int i = 1; i < 3; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_36);
            if (i == 2) ht = getString(R.string.dayreport_title_37);

            try {
                String yemek_chk = gun.getString("day_meyve" + Integer.toString(i) + "_chk");
                String yemek_txt = gun.getString("day_meyve" + Integer.toString(i) + "_txt");
                if (yemek_chk.equals("1")) {
                    listDataHeader_yemek.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(yemek_txt);
                    listDataChild_yemek.put(listDataHeader_yemek.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Twelve fixed items titled dayreport_title_38 to 49, listed by the chk rule, and then up to
     * six day_bransN entries appended to the same list with the same running sayaci.
     */
    private void egitimyukle() {
        listDataHeader_egt = new ArrayList<String>();
        listDataChild_egt = new HashMap<String, List<String>>();
        int sayaci = 0;
        for (int i = 1; i < 13; i++) {
            String ht = "";
            if (i == 1) ht = getString(R.string.dayreport_title_38);
            if (i == 2) ht = getString(R.string.dayreport_title_39);
            if (i == 3) ht = getString(R.string.dayreport_title_40);
            if (i == 4) ht = getString(R.string.dayreport_title_41);
            if (i == 5) ht = getString(R.string.dayreport_title_42);
            if (i == 6) ht = getString(R.string.dayreport_title_43);
            if (i == 7) ht = getString(R.string.dayreport_title_44);
            if (i == 8) ht = getString(R.string.dayreport_title_45);
            if (i == 9) ht = getString(R.string.dayreport_title_46);
            if (i == 10) ht = getString(R.string.dayreport_title_47);
            if (i == 11) ht = getString(R.string.dayreport_title_48);
            if (i == 12) ht = getString(R.string.dayreport_title_49);
            try {
                String egt_chk = gun.getString("day_egt" + Integer.toString(i) + "_chk");
                String egt_txt = gun.getString("day_egt" + Integer.toString(i) + "_txt");
                if (egt_chk.equals("1")) {
                    listDataHeader_egt.add(ht);
                    List<String> children = new ArrayList<String>();
                    children.add(egt_txt);
                    listDataChild_egt.put(listDataHeader_egt.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // For these entries the header is the entry's own _txt value and the child is its _konu
        // value, unlike the fixed items, whose header is a string resource. All three keys must
        // exist, or the entry is skipped.
        for (int i = 1; i < 7; i++) {
            try {
                String brans_konu = gun.getString("day_brans" + Integer.toString(i) + "_konu");
                String brans_chk = gun.getString("day_brans" + Integer.toString(i) + "_chk");
                String brans_txt = gun.getString("day_brans" + Integer.toString(i) + "_txt");
                if (brans_chk.equals("1")) {
                    listDataHeader_egt.add(brans_txt);
                    List<String> children = new ArrayList<String>();
                    children.add(brans_konu);
                    // If two listed entries share the same _txt, this put replaces the earlier
                    // child in the map while the header list holds both.
                    listDataChild_egt.put(listDataHeader_egt.get(sayaci), children);
                    sayaci++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Serves five pages in the fixed section order duygu, saglik, yemek, uyku, egt, each a
     * DayReport2ListFragment built from the lists the loaders built last.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every fragment gets stu and its position; positions 0 to 4 also get the heads list
            // and the items map of one section.
            DayReport2ListFragment myFragment = new DayReport2ListFragment();
            Bundle args = new Bundle();
            args.putSerializable("stu", stu);
            args.putInt("position", position);
            if (position == 0) {
                // This order must match the tab icons set in onSuccess, where tab 0 gets the tab1
                // icon and so on.
                args.putStringArrayList("heads", listDataHeader_duygu);
                args.putSerializable("items", listDataChild_duygu);
            }

            if (position == 1) {
                args.putStringArrayList("heads", listDataHeader_saglik);
                args.putSerializable("items", listDataChild_saglik);
            }
            if (position == 2) {
                args.putStringArrayList("heads", listDataHeader_yemek);
                args.putSerializable("items", listDataChild_yemek);
            }
            if (position == 3) {
                args.putStringArrayList("heads", listDataHeader_uyku);
                args.putSerializable("items", listDataChild_uyku);
            }
            if (position == 4) {
                args.putStringArrayList("heads", listDataHeader_egt);
                args.putSerializable("items", listDataChild_egt);
            }

            myFragment.setArguments(args);
            return myFragment;

        }

        /**
         * POSITION_NONE makes notifyDataSetChanged discard and rebuild every page rather than keep
         * fragments built from an earlier day.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        /**
         * With no titles, the tab strip shows only the icons set after setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
