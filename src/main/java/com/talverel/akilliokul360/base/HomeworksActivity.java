/*
 * Lists a student's homework and opens the detail screen for a tapped row. onCreate clears the
 * "downloadedFiles" entry, reads the Student and title, and sets up the toolbar and row clicks. It
 * then calls fillArray, which posts the class and student ids to "get_hw_list". On success each
 * JSON item becomes a HomeworkModel in listHomeworks, which a HomeworkListAdapter then displays.
 * An error code or a failed request shows the empty layout.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworksActivity extends AppCompatActivity {

    private ListView lvHomeworks;
    /**
     * fillArray appends to this list and does not clear it. The row click handler reads it by list
     * position, so it must stay in step with the adapter built on it.
     */
    private ArrayList<HomeworkModel> listHomeworks = new ArrayList<HomeworkModel>();
    private Activity mActivity;
    private Student stu;
    private HomeworkListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeworks);
        mActivity = this;

        JvrDatabase jdx = new JvrDatabase(mActivity);
        // Clears the cached-PDF list each time this screen is created, so open_pdf's cache lookup
        // only finds entries recorded after that.
        jdx.remove("downloadedFiles");

        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        final String activityTitle = i.getStringExtra("title");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.homeworks_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        lvHomeworks = (ListView) findViewById(R.id.lvHomeworks);
        lvHomeworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into listHomeworks because the adapter shows that
                // same list.
                open_homework(listHomeworks.get(position));
            }
        });

        fillArray();
    }

    /**
     * Sends both Serializable extras that HomeworkDetailActivity reads in onCreate.
     */
    private void open_homework(HomeworkModel hm)
    {
        Intent intent = new Intent(mActivity, HomeworkDetailActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("homework", hm);
        startActivity(intent);
    }

    public void fillArray()
    {
        final JvrDialog jdg = new JvrDialog(this);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());

        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        rp.put("stu_id", stu.stu_id);

        xhr.post("get_hw_list", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.homeworks), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            // A failed request, or a reply that can't be read, shows the empty layout and tells the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                lvHomeworks.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                Toast.makeText(mActivity, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // A reply without "error" throws and ends up in onFailure through the catch
                    // below.
                    int error = response.getInt("error");
                    if(error == 0)
                    {
                        JSONArray list_hw = response.getJSONArray("homeworks");

                        HomeworkModel hm;
                        // Every key is required. A missing one throws, which ends the loop and
                        // skips setting the adapter; the empty layout shows instead. Items parsed
                        // before that stay in listHomeworks.
                        for(int i=0; i < list_hw.length(); i++){

                            JSONObject h = (JSONObject)list_hw.get(i);

                            hm = new HomeworkModel();

                            hm.homework_id = h.getInt("hw_id");
                            hm.homework_title = h.getString("hw_title");
                            hm.homework_description = h.getString("hw_description");
                            hm.homework_lesson = h.getString("ders");
                            hm.homework_date_start = h.getString("baslama");
                            hm.homework_date_due = h.getString("bitis");
                            hm.homework_to = h.getString("ilgili");
                            hm.homework_status = h.getInt("durum");
                            hm.homework_teacher = h.getString("ogretmen");
                            // May be an empty string; the detail screen then hides its PDF button.
                            hm.homework_pdf = h.getString("hw_pdf_file");

                            hm.homework_gra_is_completed = h.getInt("gra_is_completed");
                            hm.homework_gra_note = h.getString("gra_note");
                            hm.homework_gra_point = h.getString("gra_point");

                            listHomeworks.add(hm);
                        }

                        // The adapter holds listHomeworks itself, so the click handler and the
                        // rows read the same items.
                        adapter = new HomeworkListAdapter(mActivity, listHomeworks);
                        lvHomeworks.setAdapter(adapter);
                        lvHomeworks.setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.GONE);
                    }else{
                        lvHomeworks.setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply text is passed as the response string so that the usual failure
                    // path runs.
                    onFailure(statusCode, headers, response.toString(), e);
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
