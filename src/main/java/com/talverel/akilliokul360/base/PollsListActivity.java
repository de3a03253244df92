/*
 * Shows the polls for the student passed in by the launching Intent and lets the user open one
 * that is not yet completed. onCreate reads the Student and title extras, sets up the toolbar and
 * the row click listener, then calls fill_polls_list, which posts the class and student ids to
 * "get_polls_list". On success the response handler rebuilds pList, attaches a new adapter and
 * swaps the empty layout for the list. A tapped row is looked up in the same pList and handed to
 * open_poll, which either starts PollDetailActivity or shows an alert.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsListActivity extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;

    private Student std;

    /**
     * Backs both the adapter and the click lookup, so list positions match adapter rows; it is
     * refilled on each successful response.
     */
    private ArrayList<PollModel> pList = new ArrayList<>();
    private ListView lvPolls;
    private PollListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls_list);

        // set Context
        mContext = this;
        mActivity = this;

        // get intent Params
        Intent i = getIntent();
        // The student supplies the API address and the ids sent with the request, and is passed on
        // to PollDetailActivity.
        std = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.polls_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        // set list view
        lvPolls = (ListView) findViewById(R.id.list_polls);
        lvPolls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pList directly, which works because the adapter was built
                // from that same list.
                open_poll(pList.get(position));
            }
        });

        // fill polls list
        fill_polls_list();
    }


    // OPEN POLL
    private void open_poll(PollModel pm){
        // An is_completed value of 0 opens the poll; any other value, e.g. 1, shows the
        // already-joined alert instead.
        if(pm.is_completed == 0){
            Intent intent = new Intent(mContext, PollDetailActivity.class);
            // The student and the tapped poll are passed on under the keys "student" and "poll".
            intent.putExtra("student", std);
            intent.putExtra("poll", pm);
            startActivity(intent);
        }
        else{
            // open alert dialog
            JvrDialog jdg = new JvrDialog(mContext);
            jdg.show_alert(getString(R.string.poll), getString(R.string.error_poll_joined), getString(R.string.btn_OK), R.drawable.ic_accept, R.color.colorMebLightRed);
        }
    }


    // GET POLL LIST
    private void fill_polls_list(){
        // open dialog
        final JvrDialog jdg = new JvrDialog(mContext);

        // apiye bağlan
        JvrInternet xhr = new JvrInternet(std.get_api_uri());

        // bağlan
        RequestParams rp = new RequestParams();
        rp.put("cls_id", std.cls_id);
        rp.put("stu_id", std.stu_id);
        // onStart shows the progress dialog and onFinish hides it, so the dialog covers the whole
        // request.
        xhr.post("get_polls_list", rp, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // started
                jdg.start_progress(getString(R.string.poll), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                // finished
                jdg.stop_progress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    // An "error" value of 0 means the poll list is present; any other value hides
                    // the list and shows the empty layout.
                    int is_error = response.getInt("error");
                    if(is_error == 0){
                        // get json array
                        JSONArray lst_polls = response.getJSONArray("poll_list");
                        // Clearing first keeps a repeated load from appending duplicate polls.
                        pList.clear();
                        for(int i=0; i<lst_polls.length(); i++){
                            JSONObject po = (JSONObject) lst_polls.get(i);
                            PollModel poll = new PollModel();
                            // Each field is read with a throwing getter, so a missing key raises
                            // JSONException and stops the loop before the adapter is set; polls
                            // parsed before it stay in pList.
                            poll.poll_id = po.getInt("poll_id");
                            poll.poll_title = po.getString("poll_title");
                            poll.poll_description = po.getString("poll_description");
                            poll.poll_date = po.getString("poll_date");
                            poll.is_completed = po.getInt("is_completed");
                            poll.completed_date = po.getString("completed_date");
                            pList.add(poll);
                        }
                        // fill content list
                        adapter = new PollListAdapter(mActivity, pList);
                        lvPolls.setAdapter(adapter);
                        // show list view
                        lvPolls.setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.GONE);

                    }
                    else{
                        // errored - hide list view & show empty layer
                        lvPolls.setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e){
                    // Parse errors are only logged, so the list and empty layout keep whatever
                    // visibility they had.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // failed
            }
        });
    }



    // MENU ACTION
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow acts exactly like the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
