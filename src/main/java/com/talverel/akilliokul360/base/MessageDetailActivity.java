/*
 * Shows one message thread as a chat and lets the user post replies to it. onCreate reads the
 * Student and MessageModel extras, which give every later request its API address, stu_id and
 * msg_id. It then calls fill_chat_history to load the earlier talks and wires the send button to
 * send_message. Both requests go through JvrInternet with a JvrResponseHandler callback. Each
 * loaded talk and each accepted reply is appended through displayMessage, which adds to whichever
 * ChatAdapter the adapter field holds at that moment and scrolls to the last row.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends AppCompatActivity {
    private ListView messagesContainer;
    private Button sendBtn;
    private EditText messageET;
    private ArrayList<ChatMessage> chatHistory;
    private ChatAdapter adapter;
    private Context mContext;
    private Student stu;
    private MessageModel msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        mContext = this;
        Intent i = getIntent();
        // Both extras must be present: msg is dereferenced for the subtitle a few lines down, and
        // stu is dereferenced when the first request is built.
        stu = (Student) i.getSerializableExtra("student");
        msg = (MessageModel) i.getSerializableExtra("message");

        Toolbar toolbar = (Toolbar) findViewById(R.id.msg_detail_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.talking));
        // The subtitle is the thread's teacher name, which MessagesActivity has already replaced
        // with the school label when the server sent "0".
        toolbar.setSubtitle(msg.msg_teacher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageET = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (Button) findViewById(R.id.chatSendButton);
        // The list has an empty adapter from the start, so a sent reply can be shown even when the
        // history fails to load. A loaded history replaces it.
        adapter = new ChatAdapter(this, new ArrayList<ChatMessage>());
        messagesContainer.setAdapter(adapter);
        // The history request starts only after the placeholder adapter is attached, so
        // displayMessage always has an adapter to add to.
        fill_chat_history();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String messageText = messageET.getText().toString();
                // TextUtils.isEmpty does not trim, so text made only of spaces passes this check
                // and is sent.
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }else{
                    send_message(messageText);
                }
            }
        });
    }

    /**
     * Posts the reply to send_talk with the thread's msg_id, the text and stu_id. messageText is
     * final so the callback can put the same text into the bubble it shows.
     */
    private void send_message(final String messageText){
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("msg_id", msg.msg_id);
        rp.put("msg_content",messageText);
        rp.put("stu_id",stu.stu_id);

        xhr.post("send_talk", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("onFailure",responseString);
                message_cannot_send();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("mesaj json",response.toString());
                    // If the response has no "error" key, getInt throws and the catch below only
                    // logs it, so the user sees neither a bubble nor an alert.
                    int has_error = response.getInt("error");
                    if(has_error == 0) {
                        // The bubble takes the server's date_time rather than the device clock, so
                        // it carries the same kind of timestamp as the loaded history rows.
                        String tarih = response.getString("date_time");
                        ChatMessage chatMessage = new ChatMessage();
                        // Id 0 matches the id given to every history row, so ids do not tell rows
                        // apart.
                        chatMessage.setId(0L);
                        chatMessage.setMessage(messageText);
                        chatMessage.setDate(tarih);
                        chatMessage.setMe(true);

                        // The input is cleared only after the server accepts the reply, so after a
                        // failure the text stays in the field for another try.
                        messageET.setText("");
                        displayMessage(chatMessage);
                    }else{
                        message_cannot_send();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used both when the request fails and when the server answers with a non-zero error, so the
     * user sees the same alert in both cases.
     */
    private void message_cannot_send(){
        JvrDialog jdg = new JvrDialog(mContext);
        jdg.show_alert(getString(R.string.error),getString(R.string.error_message_not_send),getString(R.string.btn_OK),R.drawable.ic_message_send, R.color.colorMebLightRed);
    }

    /**
     * Appends one row to the current adapter, refreshes the list and scrolls to the bottom. It is
     * called once for every history row and once for every accepted reply.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selecting count minus one shows the newest row, for example position 4 when 5 rows are
        // listed.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Loads every talk for msg_id. Each success builds a fresh empty adapter and refills it. On a
     * non-zero error nothing is shown and the empty adapter stays; a failed request is reported.
     */
    private void fill_chat_history(){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("msg_id", msg.msg_id);

        xhr.post("get_message_talks", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.talk_history),getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_request), getString(R.string.btn_OK), R.drawable.ic_message_send, R.color.colorMebLightRed);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int is_error = response.getInt("error");
                    if(is_error == 0){
                        JSONArray lst_msg = response.getJSONArray("talks");
                        // chatHistory is rebuilt on every successful load, so rows from an earlier
                        // load are not carried over.
                        chatHistory = new ArrayList<ChatMessage>();
                        for(int i=0;i<lst_msg.length();i++) {
                            JSONObject talk = lst_msg.getJSONObject(i);
                            ChatMessage cht = new ChatMessage();
                            int sender = talk.getInt("sender");
                            cht.setId(0L);
                            // Sender 0 marks the talk as the user's own, the same flag
                            // send_message sets on replies. Any other value, such as 1, marks it
                            // as the other side's.
                            if(sender==0) {
                                cht.setMe(true);
                            }
                            else{
                                cht.setMe(false);
                            }
                            cht.setMessage(talk.getString("msg_content"));
                            cht.setDate(talk.getString("msg_sended_datetime"));
                            chatHistory.add(cht);
                        }
                        adapter = new ChatAdapter(MessageDetailActivity.this, new ArrayList<ChatMessage>());
                        messagesContainer.setAdapter(adapter);
                        // Each row goes through displayMessage, so a history of 3 talks gives 3
                        // refreshes and ends scrolled to position 2.
                        for(int i=0; i<chatHistory.size(); i++) {
                            displayMessage(chatHistory.get(i));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow behaves like the back button. Every item still reaches the
        // super call.
        switch (menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
