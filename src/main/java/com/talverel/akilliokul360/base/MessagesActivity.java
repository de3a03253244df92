/*
 * Lists the student's message threads and leads to reading one thread or writing a new one.
 * onCreate reads the Student extra and the title. It makes the new-message button start
 * NewMessageActivity for a result and makes a tapped row open MessageDetailActivity with that
 * thread. fill_messages then loads the threads into msgList. msgList is shared: fill_messages
 * clears and refills it, and the row-click listener indexes it by row position. Any return from
 * NewMessageActivity triggers a reload.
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
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity{
    private Context mContext;
    private Activity mActivity;
    /**
     * The adapter is built over this same list object, so a row's position is also its index here.
     */
    private ArrayList<MessageModel> msgList = new ArrayList<>();
    private ListView myList;
    private Student stu;
    private MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        mContext = this;
        mActivity = this;
        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        // The toolbar title comes from the caller's "title" extra rather than a fixed string.
        String activtyTitle = i.getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.message_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(activtyTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        TextView btn_new_msg = (TextView) findViewById(R.id.btn_new_message);
        btn_new_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessagesActivity.this, NewMessageActivity.class);
                intent.putExtra("student", stu);

                // Request code 0 is not checked when the result comes back; see onActivityResult.
                startActivityForResult(intent,0);
            }
        });

        myList = (ListView) findViewById(R.id.list_messages);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open_message(msgList.get(position));
            }
        });
        fill_messages();
    }

    /**
     * Shows a MaterialIntroView hint around target after a 1000 ms delay. uniq_id is passed as the
     * usage id and circlePadding as the padding around the focus. performClick(false) means the
     * target is not clicked when the hint is dismissed.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding, View target){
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any request code and result code, so returning by the back arrow also
        // refetches the list.
        fill_messages();
    }

    /**
     * Fetches the thread list for stu_id. On failure the previous list stays on screen and the
     * user is told.
     */
    private void fill_messages(){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();

        // Only stu_id is sent; the server works out which threads belong to that student.
        rp.put("stu_id", stu.stu_id);

        xhr.post("get_messages_list", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.messages),getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int is_error = response.getInt("error");
                    if(is_error == 0){
                        JSONArray lst_msg = response.getJSONArray("messages");
                        // Cleared before refilling so that a reload after a new message does not
                        // list threads twice.
                        msgList.clear();
                        for(int i=0;i<lst_msg.length();i++) {
                            JSONObject msg = lst_msg.getJSONObject(i);
                            MessageModel mm = new MessageModel();
                            String tchtitle = msg.getString("user_name");
                            // A user_name of "0" is shown as the school label, and this label is
                            // also what MessageDetailActivity later shows as its subtitle.
                            if(tchtitle.equals("0")){
                                tchtitle = getString(R.string.school);
                            }
                            mm.msg_id = msg.getInt("msg_id");
                            mm.msg_is_replied = msg.getInt("msg_is_replied");
                            mm.msg_datetime = msg.getString("msg_date");
                            mm.msg_subject = msg.getString("msg_subject");
                            mm.msg_teacher = tchtitle;
                            msgList.add(mm);
                        }
                        // A fresh adapter is built over msgList and the list view is shown instead
                        // of the empty-state layout.
                        adapter = new MessageListAdapter(mActivity, msgList);
                        myList.setAdapter(adapter);
                        myList.setVisibility(View.VISIBLE);
                        ((LinearLayout)findViewById(R.id.lay_emptyList)).setVisibility(View.GONE);
                    }else{
                        // A non-zero error is shown as the empty-state layout, the same as having
                        // no threads, and no alert is raised.
                        myList.setVisibility(View.GONE);
                        ((LinearLayout)findViewById(R.id.lay_emptyList)).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A malformed response is only logged, and whatever the list showed before
                    // stays on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes both extras that MessageDetailActivity reads, under the keys it expects.
     */
    private void open_message(MessageModel msg){
        Intent intent = new Intent(MessagesActivity.this, MessageDetailActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("message", msg);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
