/*
 * Shows one homework, passed in the Intent together with the Student, as read-only text. The grade
 * labels and values are hidden when the completed flag is 0. The PDF button appears only when a
 * PDF name is set, and it hands off to HomeworkModel.open_pdf. The send button passes the PDF name
 * to the Student's family email dialog.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

public class HomeworkDetailActivity extends AppCompatActivity {

    private Student stu;
    private Context context;
    private HomeworkModel hm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);

        context = this;

        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        // Both extras must be present: setTitle dereferences hm right away, and the button
        // handlers use stu.
        hm = (HomeworkModel) i.getSerializableExtra("homework");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.homework_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        setTitle(hm.homework_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        TextView hw_teacher = (TextView)findViewById(R.id.txt_hw_detail_teacher);
        hw_teacher.setText(hm.homework_teacher);

        TextView hw_lesson = (TextView)findViewById(R.id.txt_hw_detail_lesson);
        hw_lesson.setText(hm.homework_lesson);

        TextView hw_title = (TextView)findViewById(R.id.txt_hw_detail_title);
        hw_title.setText(hm.homework_title);

        TextView hw_desc = (TextView)findViewById(R.id.txt_hw_detail_desc);
        hw_desc.setText(hm.homework_description);

        TextView gra_point_label = (TextView)findViewById(R.id.txt_hidden_label1);
        TextView gra_note_label = (TextView)findViewById(R.id.txt_hidden_label2);
        TextView gra_point = (TextView)findViewById(R.id.txt_hw_detail_gra_point);
        TextView gra_note = (TextView)findViewById(R.id.txt_hw_detail_gra_note);

        // Only 0 hides the grade rows; any other value shows the point and note, which are stored
        // as strings.
        if(hm.homework_gra_is_completed == 0)
        {
            gra_point_label.setVisibility(View.GONE);
            gra_note_label.setVisibility(View.GONE);
            gra_point.setVisibility(View.GONE);
            gra_note.setVisibility(View.GONE);
        }else{
            gra_point.setText(hm.homework_gra_point);
            gra_note.setText(hm.homework_gra_note);

        }

        final Button btnpdf = (Button)findViewById(R.id.btn_hw_pdf);
        // TextUtils.isEmpty is true for both null and "", so either value hides the button.
        if(TextUtils.isEmpty(hm.homework_pdf)){
            btnpdf.setVisibility(View.GONE);
        }else{
            btnpdf.setVisibility(View.VISIBLE);

            btnpdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PDF folder is used as the base path. open_pdf then opens a cached copy
                    // or downloads the file and starts the viewer from this activity.
                    hm.open_pdf(stu.get_pdf_folder(),context, stu);
                }
            });
        }


        TextView btn_send = (TextView) findViewById(R.id.btn_send_homework);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homework_pdf is passed even when it is empty or null, because the send button is
                // shown whether or not the PDF button is.
                stu.showFamilyEmailDialog(context, hm.homework_pdf);
            }
        });

    }

    /**
     * Same overlay as the food list screen, but without a click listener.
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
                .show();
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
