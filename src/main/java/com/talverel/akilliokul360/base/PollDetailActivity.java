/*
 * Shows one poll's questions to a student and sends the chosen answers to the student's API host.
 * onCreate reads the serialized Student and PollModel from the intent and sets up the toolbar.
 * Only when the poll is not completed does it wire the submit button and call fill_survey.
 * fill_survey posts "get_poll_questions", fills listQuestions and creates the PollQuestionAdapter.
 * The submit button then reads the adapter's answer list, requires one answer per question,
 * serializes the list with Gson and passes it to complete_poll. For a completed poll no questions
 * are loaded, so the list stays empty.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollDetailActivity extends AppCompatActivity {

    private Student stu;
    private PollModel poll;
    private ListView lstQues;
    /**
     * Filled only in fill_survey's success handler. The adapter is given this same list.
     */
    private ArrayList<PollQuestionModel> listQuestions=new ArrayList<>();
    /**
     * Null until the questions have loaded, which is why the submit handler checks it first.
     */
    private PollQuestionAdapter adapter;
    private Context mContext;
    private TextView btn_complete;
    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);
        // Both fields hold this activity so the anonymous listeners can hand it to dialogs and to
        // the adapter.
        mContext=this;
        mActivity=this;
        Intent i = getIntent();
        // poll is dereferenced a few lines below and stu in fill_survey, neither with a null
        // check, so the starting intent must carry both extras.
        stu = (Student) i.getSerializableExtra("student");
        poll = (PollModel) i.getSerializableExtra("poll");
        Toolbar toolbar = (Toolbar) findViewById(R.id.poll_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle("Anket");
        toolbar.setSubtitle(poll.poll_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        lstQues=(ListView)findViewById(R.id.list_questions);

        // is_completed equal to 1 marks a finished poll. For it the submit button gets no listener
        // and no questions are requested.
        if(poll.is_completed!=1){
            btn_complete=(TextView)findViewById(R.id.btn_complete_poll);
            btn_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No questions have been loaded (yet), so there is nothing to send.
                    if (adapter == null) {
                        return;
                    }
                    ArrayList<HashMap<Integer, String>> cevaplar = adapter.getValues();
                    // getValues keeps one entry per answered question, so its size is the answered
                    // count. For example, with 5 questions and 4 answered, 4 < 5 and the error
                    // dialog is shown.
                    int temp_cevap_count=cevaplar.size();
                    int temp_que_count=adapter.getCount();
                    // every question must be answered before submitting
                    if(temp_cevap_count<temp_que_count){
                        JvrDialog jdg = new JvrDialog(mContext);
                        jdg.show_alert(getString(R.string.error), getString(R.string.error_poll_complete), getString(R.string.btn_OK), R.drawable.ic_btn_polls, R.color.colorMebLightRed);
                    }else{
                        Gson gson = new Gson();
                        // Each element is a one-entry map, so the JSON is a list such as
                        // [{"12":"3"},{"13":"1"}], with the question id as key and the option
                        // number as value.
                        String answersJSON = gson.toJson(cevaplar);
                        complete_poll(answersJSON);
                    }
                }
            });
            fill_survey();
        }
    }

    /**
     * Posts the answers to "complete_poll" on the student's API host. On success (error 0) the
     * submit button is hidden, so the same answers are not sent again from this screen.
     */
    private void complete_poll(String jsondata){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr=new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        // The server receives the poll id, the student id and the JSON answer list as form fields.
        rp.put("poll_id",poll.poll_id);
        rp.put("stu_id",stu.stu_id);
        rp.put("answers",jsondata);
        xhr.post("complete_poll", rp, new JvrResponseHandler() {
            // Shows the save error. Failures without a text body and replies with a nonzero
            // "error" come here too.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_poll_save), getString(R.string.btn_OK), R.drawable.ic_btn_polls, R.color.colorMebLightRed);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // optInt returns 0 when "error" is absent, so a reply without that field counts as
                // success.
                if (response.optInt("error") != 0) {
                    onFailure(statusCode, headers, response.toString(), null);
                    return;
                }
                jdg.show_alert(getString(R.string.congurilations), getString(R.string.poll_complete_message), getString(R.string.btn_OK), R.drawable.ic_accept, R.color.colorMebLightRed);
                btn_complete.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Shows a progress dialog from onStart to onFinish. On a reply with error 0, it builds one
     * PollQuestionModel per entry of "poll_questions", in server order.
     */
    private void fill_survey(){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr=new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("poll_id",poll.poll_id);
        xhr.post("get_poll_questions", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.poll), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_request), getString(R.string.btn_OK), R.drawable.ic_btn_polls, R.color.colorMebLightRed);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                try {
                    int is_error=response.getInt("error");
                    // A nonzero error leaves the list empty and shows no alert.
                    if(is_error==0){
                        JSONArray lst_que = response.getJSONArray("poll_questions");
                        for(int i=0;i<lst_que.length();i++){
                            JSONObject q = lst_que.getJSONObject(i);
                            PollQuestionModel que=new PollQuestionModel();
                            // Every one of the ten answer keys is read with getString, so an entry
                            // missing any key throws JSONException, which ends the loop before the
                            // adapter is created.
                            que.que_id=q.getInt("que_id");
                            que.que_question=q.getString("que_question");
                            que.que_answer_1=q.getString("que_answer_1");
                            que.que_answer_2=q.getString("que_answer_2");
                            que.que_answer_3=q.getString("que_answer_3");
                            que.que_answer_4=q.getString("que_answer_4");
                            que.que_answer_5=q.getString("que_answer_5");
                            que.que_answer_6=q.getString("que_answer_6");
                            que.que_answer_7=q.getString("que_answer_7");
                            que.que_answer_8=q.getString("que_answer_8");
                            que.que_answer_9=q.getString("que_answer_9");
                            que.que_answer_10=q.getString("que_answer_10");
                            listQuestions.add(que);
                        }
                        // The adapter is created only after the whole array has been parsed, so
                        // the submit button stays inert until then.
                        adapter = new PollQuestionAdapter(mActivity, listQuestions);
                        lstQues.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
