/*
 * Shows a student's exams grouped by lesson in an expandable list. onCreate reads the student and
 * screen title from the launching intent, sets up the toolbar with a back arrow, then calls
 * fillArray. fillArray posts the class and student ids to get_exams at the student's API address.
 * When the reply has error 0, prepareListData turns the lessons array into header titles and a
 * title-to-exams map, and an ExamsListAdapter is bound over them. Any other error value hides the
 * list and shows the empty-state layout, and a progress dialog covers the request from start to
 * finish.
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamsActivity extends AppCompatActivity {

    private Context context;
    private ExpandableListView eLv;
    private ExpandableListAdapter listAdapter;
    private List<String> listDataHeader;
    private HashMap<String, List<ExaminationModel>> listDataChild;
    private Student stu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams);

        Intent i = getIntent();
        this.stu = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.exams_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        // Kept so the response handler can pass the activity as a Context, since this inside the
        // handler is the handler itself.
        context = this;

        eLv = (ExpandableListView) findViewById(R.id.expListView_Exams);

        fillArray();
    }

    public void fillArray(){
        final JvrDialog jdg = new JvrDialog(this);

        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        rp.put("stu_id", stu.stu_id);
        xhr.post("get_exams", rp, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.exams), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            // A failed request does nothing beyond the onFinish dismissal, so the list and empty
            // layout keep whatever visibility they had.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int error;

                // A missing error or lessons key, or any malformed exam field, throws
                // JSONException, which is only logged; the adapter and views are then left as they
                // were.
                try {
                    error = response.getInt("error");
                    if(error == 0) {
                        prepareListData(response.getJSONArray("lessons"));

                        listAdapter = new ExamsListAdapter(context, listDataHeader, listDataChild);
                        eLv.setAdapter(listAdapter);

                        eLv.setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.GONE);
                    } else {
                        eLv.setVisibility(View.GONE);

                        LinearLayout empList = (LinearLayout) findViewById(R.id.lay_emptyList);
                        empList.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds both collections from scratch on each call, so a repeated fetch never appends to
     * earlier data. Example: lessons [{les_title "Math", exams [a, b]}, {les_title "Art", exams
     * []}] give headers [Math, Art] and a map of Math to [a, b] and Art to an empty list.
     */
    private void prepareListData(JSONArray lessons) throws JSONException {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ExaminationModel>>();

        for(int i=0; i<lessons.length(); i++){
            String lesson_title = lessons.getJSONObject(i).getString("les_title");
            JSONArray lesson_exams = lessons.getJSONObject(i).getJSONArray("exams");

            ArrayList<ExaminationModel> examList = new ArrayList<ExaminationModel>();
            for(int z=0; z<lesson_exams.length(); z++){
                ExaminationModel em = new ExaminationModel();
                em.exam_id = lesson_exams.getJSONObject(z).getInt("exa_id");
                em.exam_date = lesson_exams.getJSONObject(z).getString("exa_date");
                em.exam_student_order = lesson_exams.getJSONObject(z).getInt("stu_order");
                em.exam_grade = lesson_exams.getJSONObject(z).getInt("exa_point");
                em.exam_title = lesson_exams.getJSONObject(z).getString("exa_title");
                em.exam_is_readed = lesson_exams.getJSONObject(z).getInt("exa_is_readed");
                em.exam_readed_date = lesson_exams.getJSONObject(z).getString("exa_read_date");

                examList.add(em);
            }

            listDataHeader.add(lesson_title);
            // The map is keyed by title, so two lessons with the same les_title add two headers
            // but share one map entry holding the later lesson's exams, and both groups then show
            // those exams.
            listDataChild.put(listDataHeader.get(i), examList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves like the system back button.
            case android.R.id.home: {
                ExamsActivity.this.onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
