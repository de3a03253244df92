/*
 * Shows one student's attendance for a school year as a grid of months by days. onCreate reads the
 * Student and the title from the launching intent, sets up the toolbar and font, and calls
 * fillArray. fillArray posts the student's ids to the get_rollcall action at that student's own
 * API address. When the reply's error is 0, each record becomes a RollcallDayModel in liste with a
 * letter code. For any reply that parses, initTable then builds a fixed column of month names and
 * a scrollable part of eleven rows of 31 cells, marking in red each day that has a record.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollcallActivity extends AppCompatActivity{

    /**
     * Must be supplied as the "student" extra, because fillArray reads its API address and ids
     * right away.
     */
    private Student      stu;
    /**
     * Reassigned by every makeTableRowWithText call, so it only ever refers to the last cell
     * created.
     */
    private TextView     recyclableTextView;
    private Typeface     font;
    /**
     * Filled only in the success callback and read by initTable afterwards, so the table is built
     * only after the records arrive.
     */
    private ArrayList<RollcallDayModel> liste = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollcall);

        Intent i     = getIntent();
        stu          = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");
        Toolbar toolbar = (Toolbar)findViewById(R.id.rollcall_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.ttf");
        fillArray();
    }

    private void initTable() {
        TableRow.LayoutParams WW_tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
        // Widths are percentages of the screen width. On a 1080 px wide screen, the month column
        // is 1080 * 25 / 100 = 270 px and each day cell is 118 px, so the 31 day cells span about
        // 3.4 screen widths.
        int widthOfMonths = 25;
        int widthofCells  = 11;

        TableLayout fixedColumn  = (TableLayout) findViewById(R.id.fixed_column);
        TableLayout scrollablePart = (TableLayout) findViewById(R.id.scrollable_part);

        // Row 0 is the day-number header; rows 1 to 10 are September through June.
        for(int i = 0; i <= 10; i++){
            String monthName        = getRollCallMonthName(i);
            String bgColor          = "#ffffff";

            if (i == 0){
                bgColor = "#dedede";
            }

            int textHeight          = getResources().getDimensionPixelSize(R.dimen.rollcall_row_cell_height);

            if (i == 0) {
                textHeight = getResources().getDimensionPixelSize(R.dimen.rollcall_first_row_cell_height);
            }

            TextView fixedView  = makeTableRowWithText(monthName, widthOfMonths, textHeight, false, bgColor, true, 10, false);

            // The fixed month column is always drawn grey, overriding the white background passed
            // for month rows.
            fixedView.setBackgroundColor(Color.parseColor("#dedede"));
            fixedColumn.addView(fixedView);

            TableRow row = new TableRow(this);
            row.setLayoutParams(WW_tableRowParams);
            row.setGravity(Gravity.CENTER);
            row.setBackgroundColor(Color.WHITE);


            for(int gun = 1; gun <=31; gun++){

                String cellText       = Integer.toString(gun);
                boolean isHeader      = true;
                boolean hasEvent      = false;

                // Only the header row shows day numbers; month rows start blank and show only the
                // code of a matching record.
                if (i > 0){
                    cellText  = "";
                    isHeader = false;
                }
                // A linear scan where the first record matching both day and calendar month wins.
                // Records for July or August never match, because no row maps to those months.
                for (int d=0; d<liste.size(); d++){
                    RollcallDayModel rm = liste.get(d);
                    if ( ( rm.rc_cell_day == gun ) && (rm.rc_cell_month == RollcallActivity.this.convertRealMonthIndex(i)) ){
                        cellText = rm.rc_cell_type_text;
                        hasEvent = true;
                        break;
                    }
                }
                // isHeader is passed as isMonthName, so header cells keep a plain background while
                // month-row cells get the day-cell drawable.
                row.addView(makeTableRowWithText(cellText, widthofCells, textHeight, true, bgColor, isHeader, 0, hasEvent));
            }
            scrollablePart.addView(row);
        }
    }

    /**
     * Builds one cell. Settings applied later override earlier ones: the day drawable replaces the
     * plain color, and the event color replaces both.
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels, boolean centerAlign, String bgColor, boolean isMonthName, int paddingLeft, boolean hasEvent) {
        int screenWidth             = getResources().getDisplayMetrics().widthPixels;
        recyclableTextView          = new TextView( this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setBackgroundColor(Color.parseColor(bgColor));
        // Multiplying before dividing keeps the integer result. For example, 11 * 1080 / 100 gives
        // 118, whereas 11 / 100 alone would be 0.
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(fixedHeightInPixels);
        recyclableTextView.setGravity(Gravity.CENTER_VERTICAL);
        // The plain float overload of setTextSize uses scaled pixels.
        recyclableTextView.setTextSize(16);
        recyclableTextView.setPadding(paddingLeft, 0, 0, 0);
        recyclableTextView.setTypeface(font);
        if (centerAlign){
            recyclableTextView.setGravity(Gravity.CENTER);
        }
        if (!isMonthName){
            recyclableTextView.setBackgroundResource(R.drawable.background_rollcall_day);
        }
        if (hasEvent){
            recyclableTextView.setBackgroundColor(getResources().getColor(R.color.colorMebLightRed));
            recyclableTextView.setTextColor(Color.WHITE);
        }
        return recyclableTextView;
    }

    // Maps a table row (school year starting in September) to its calendar month.
    private int convertRealMonthIndex(int m){
        int i;
        switch (m) {
            case 1: i = 9; break;
            case 2: i = 10; break;
            case 3: i = 11; break;
            case 4: i = 12; break;
            case 5: i = 1; break;
            case 6: i = 2; break;
            case 7: i = 3; break;
            case 8: i = 4; break;
            case 9: i = 5; break;
            case 10: i = 6; break;
            // The header row (0) and any out-of-range row map to 0, which matches a record only if
            // that record's month is 0.
            default: i = 0; break;
        }
        return i;
    }

    private String getRollCallMonthName(int m) {
        String s;
        switch (m) {
            // The header row's month cell is left empty; indexes beyond 10 give null.
            case 0: s = ""; break;
            case 1: s = getString(R.string.month_9); break;
            case 2: s = getString(R.string.month_10); break;
            case 3: s = getString(R.string.month_11); break;
            case 4: s = getString(R.string.month_12); break;
            case 5: s = getString(R.string.month_1); break;
            case 6: s = getString(R.string.month_2); break;
            case 7: s = getString(R.string.month_3); break;
            case 8: s = getString(R.string.month_4); break;
            case 9: s = getString(R.string.month_5); break;
            case 10: s = getString(R.string.month_6); break;
            default: s = null; break;
        }
        return s;
    }

    /**
     * Requests this student's records from the student's own API address. The table is built only
     * inside the success callback, so a failed request leaves it unbuilt and is reported.
     */
    public void fillArray(){

        final JvrDialog     jdg = new JvrDialog(this);
        // The client is built per call from the student's own address, not the shared API path
        // used at card login.
        final JvrInternet   xhr = new JvrInternet(stu.get_api_uri());

        RequestParams rp = new RequestParams();
        rp.put("stu_id",stu.stu_id);
        rp.put("cls_id",stu.cls_id);

        xhr.post("get_rollcall", rp, new JvrResponseHandler(){
            @Override
            public void onStart() {
                // The progress dialog opens when the request starts and is closed in onFinish,
                // whatever the outcome.
                jdg.start_progress(getString(R.string.rollcall), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(RollcallActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int error = response.getInt("error");
                    // A non-zero error still builds the table, with no records and no message. A
                    // JSONException leaves the table unbuilt and only prints the exception.
                    if (error == 0) {
                        JSONArray devamsizliklar = response.getJSONArray("rollcalls");
                        for(int i=0; i < devamsizliklar.length(); i++){
                            RollcallDayModel rm = new RollcallDayModel();
                            int rc_yarim    = devamsizliklar.getJSONObject(i).getInt("rc_yarim");
                            int rc_tam      = devamsizliklar.getJSONObject(i).getInt("rc_tam");
                            int rc_nobetci  = devamsizliklar.getJSONObject(i).getInt("rc_nobetci");
                            int rc_gec      = devamsizliklar.getJSONObject(i).getInt("rc_gec");
                            String rc       = "";

                            // Codes are joined in the fixed order Y, T, N, G, and only a flag
                            // equal to 1 adds its letter; for example, rc_tam 1 and rc_gec 1 give
                            // "TG".
                            if (rc_yarim == 1){
                                rc += "Y";
                            }
                            if (rc_tam == 1){
                                rc += "T";
                            }
                            if (rc_nobetci == 1){
                                rc += "N";
                            }
                            if (rc_gec == 1){
                                rc += "G";
                            }
                            // Month and day are calendar numbers, compared in initTable against
                            // convertRealMonthIndex of each row.
                            rm.rc_cell_month = devamsizliklar.getJSONObject(i).getInt("rc_month");
                            rm.rc_cell_day = devamsizliklar.getJSONObject(i).getInt("rc_day");
                            rm.rc_cell_type_text = rc;
                            liste.add(rm);
                        }
                        initTable();
                    }else{
                        initTable();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            // The toolbar's up arrow acts like the system Back button.
            case android.R.id.home : {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
