/*
 * Writes a new message thread to a teacher of the student's class. onCreate wires the send button
 * and calls fill_teachers, which loads the teachers for cls_id into the auto-complete field. It
 * also tracks whether a teacher was picked from the suggestions. prepare_message checks that pick
 * and a non-empty subject and body, then send_message posts them. On success the screen finishes
 * with a result, and MessagesActivity reloads. is_selected and selected_teacher_id are the shared
 * state: only a suggestion click sets them, and any edit of the field clears is_selected.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageActivity extends AppCompatActivity {
    private Context mContext;
    private Student stu;
    /**
     * Holds the picked teacher's tch_id. It is only read while is_selected is true.
     */
    private int selected_teacher_id;
    private MaterialEditText et_subject;
    private MaterialEditText et_message;
    private AutoCompleteTextView teacher_input;
    private ArrayList<TeacherModel> teacherList = new ArrayList<>();
    private TeacherAutoCompleteAdapter adapter;
    /**
     * Starts false, so sending is refused until a suggestion has been clicked.
     */
    private boolean is_selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        mContext = this;
        stu = (Student) getIntent().getSerializableExtra("student");

        Toolbar toolbar = (Toolbar) findViewById(R.id.new_message_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.new_message));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        TextView btn_send_message = (TextView) findViewById(R.id.btn_send_message);

        btn_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepare_message();
            }
        });
        et_subject = (MaterialEditText) findViewById(R.id.txt_subject);
        et_message = (MaterialEditText) findViewById(R.id.txt_msg);

        teacher_input = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        // A threshold of 1 shows suggestions from the first typed character, once fill_teachers
        // has attached the adapter.
        teacher_input.setThreshold(1);
        teacher_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit cancels an earlier pick, so a name typed out in full without clicking a
                // suggestion never counts as chosen.
                is_selected=false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged clears the flag as well, which has the same effect as clearing
                // it in onTextChanged.
                is_selected=false;
            }
        });
        teacher_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The id is taken from the teacherList entry that is the picked item, so of two
                // teachers with the same name the picked one is chosen. With no match,
                // is_selected stays false and pos stays -1.
                TeacherModel t = (TeacherModel) parent.getItemAtPosition(position);
                int pos = -1;
                is_selected=false;
                for (int i = 0;i < teacherList.size();i++) {
                    if(teacherList.get(i) == t) {
                        selected_teacher_id = teacherList.get(i).tch_id;
                        pos = i;
                        is_selected=true;
                        break;
                    }
                }
                System.out.println("Position " + pos);
                // After a pick, focus moves to the subject field, the next input to fill in.
                et_subject.requestFocus();
            }
        });
        fill_teachers();
    }

    /**
     * Checks run in a fixed order: first that a teacher is picked, then the trimmed subject and
     * body. For example, a subject of "  " trims to empty and shows error_new_message even when a
     * teacher is chosen.
     */
    private void prepare_message(){
        JvrDialog jdg = new JvrDialog(mContext);
        if(is_selected) {
            String txt_konu = et_subject.getText().toString().trim();
            String txt_mesaj = et_message.getText().toString().trim();
            if (!TextUtils.isEmpty(txt_konu) && !TextUtils.isEmpty(txt_mesaj)) {
                //send message
                send_message(txt_konu, txt_mesaj);
            } else {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_new_message), getString(R.string.btn_OK), R.drawable.ic_accept, R.color.colorMebLightRed);
            }
        }else{
            jdg.show_alert(getString(R.string.error), getString(R.string.error_new_message_choose_teacher), getString(R.string.btn_OK), R.drawable.ic_accept, R.color.colorMebLightRed);
        }
    }

    /**
     * Posts the thread with stu_id, the picked teacher as user_id, the subject and the body to
     * send_message.
     */
    private void send_message(String konu, String mesaj){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("stu_id", stu.stu_id);
        rp.put("user_id", selected_teacher_id);
        rp.put("subject", konu);
        rp.put("message", mesaj);

        xhr.post("send_message", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.a_message),getString(R.string.sending_wait));
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure.
                jdg.stop_progress();
            }

            // A failed send keeps the screen open with the typed message, so it can be sent again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_message_not_send), getString(R.string.btn_OK), R.drawable.ic_message_send, R.color.colorMebLightRed);
            }

            // Only a sent message (error 0) closes the screen, with RESULT_OK and result = 1, so
            // that MessagesActivity reloads.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt gives 0 when "error" is missing or is not a number, so such a response
                // counts as sent and closes the screen.
                if (response.optInt("error") != 0) {
                    onFailure(statusCode, headers, response.toString(), null);
                    return;
                }
                // The result reuses the intent that started this screen, so the student extra goes
                // back with result = 1.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("result",1);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    private void fill_teachers(){
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        // Only teachers of the student's class are requested, through cls_id.
        rp.put("cls_id", stu.cls_id);

        xhr.post("get_user_list_for_message", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.teachers),getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                jdg.show_alert(getString(R.string.error), getString(R.string.error_request), getString(R.string.btn_OK), R.drawable.ic_accept, R.color.colorMebLightRed);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int is_error = response.getInt("error");
                    if(is_error == 0){
                        JSONArray lst_tch = response.getJSONArray("teachers");
                        // Rows are appended without clearing. fill_teachers runs once, from
                        // onCreate, so teacherList starts empty.
                        for(int i=0;i<lst_tch.length();i++) {
                            JSONObject tch = lst_tch.getJSONObject(i);
                            TeacherModel teacher = new TeacherModel();
                            teacher.tch_id = tch.getInt("user_id");
                            teacher.tch_title = tch.getString("user_name");
                            teacher.tch_branch = tch.getString("user_job");
                            teacherList.add(teacher);
                        }
                        // Until this adapter is attached, typing in the field shows no suggestions
                        // and no teacher can be picked.
                        adapter = new TeacherAutoCompleteAdapter(mContext,R.layout.layout_teacher_item,R.id.txt_teacher, teacherList);
                        teacher_input.setAdapter(adapter);
                    } else {
                        // A non-zero error gets the same alert as a failed request, with the
                        // response text passed as responseString.
                        onFailure(statusCode, headers, response.toString(), null);
                    }

                } catch (JSONException e) {
                    // A malformed teacher list also goes to onFailure, so the user always sees an
                    // alert instead of a silently empty field.
                    onFailure(statusCode, headers, response.toString(), e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow behaves like the back button, which leaves the screen without
        // setting a result.
        switch (menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
