/*
 * Builds the education menu for the student held by the hosting MainActivity, with five buttons:
 * homeworks, exams, roll call, syllabus and the second-version day report. The student's
 * menu_education entries decide which buttons are shown and how they are labelled, by matching
 * menu_id values. A click passes the button's current text to the matching open_ method. That
 * method starts the target activity with the student and that text as the "student" and "title"
 * extras, so each screen's title is the label the menu loop set.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class EducationFragment extends Fragment {

    private MainActivity ma;
    private Student stu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_education, container, false);

        // The fragment must be hosted by MainActivity, and its stu must already be filled, because
        // the menu loop below dereferences it.
        ma = (MainActivity) getActivity();
        stu = ma.stu;

        // Loaded from assets once and shared by all five buttons.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima_nova_regular.ttf");

        // Final so the listener can read the button text at click time, which picks up the title
        // set by the loop below rather than the layout's text.
        final Button btn_homeworks = (Button) rootView.findViewById(R.id.btn_edu_homeworks);
        btn_homeworks.setTypeface(font);
        btn_homeworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_homeworks(btn_homeworks.getText().toString());
            }
        });

        final Button btn_exams = (Button) rootView.findViewById(R.id.btn_edu_exams);
        btn_exams.setTypeface(font);
        btn_exams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_exams(btn_exams.getText().toString());
            }
        });

        final Button btn_rollcall = (Button) rootView.findViewById(R.id.btn_edu_rollcall);
        btn_rollcall.setTypeface(font);
        btn_rollcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_rollcall(btn_rollcall.getText().toString());
            }
        });

        final Button btn_syllabus = (Button) rootView.findViewById(R.id.btn_edu_syllabus);
        btn_syllabus.setTypeface(font);
        btn_syllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_syllabus(btn_syllabus.getText().toString());
            }
        });

        final Button btn_dayreport2 = (Button) rootView.findViewById(R.id.btn_edu_day_report_v2);
        btn_dayreport2.setTypeface(font);
        btn_dayreport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_dayreport2(btn_dayreport2.getText().toString());
            }
        });

        // Buttons are only ever made visible here, never hidden, so a button whose id is absent
        // keeps the visibility its layout gives it. If two entries share an id, the later entry's
        // title wins.
        for(int i=0; i<stu.menu_education.size(); i++){
            MenuButtonModel mb = stu.menu_education.get(i);

            // Ids 5, 6, 7, 8 and 38 select homeworks, exams, roll call, syllabus and day report v2
            // in that order; any other id is ignored.
            if(mb.menu_id == 5) {
                btn_homeworks.setVisibility(View.VISIBLE);
                btn_homeworks.setText(mb.menu_title);
            }
            if(mb.menu_id == 6) {
                btn_exams.setVisibility(View.VISIBLE);
                btn_exams.setText(mb.menu_title);
            }
            if(mb.menu_id == 7) {
                btn_rollcall.setVisibility(View.VISIBLE);
                btn_rollcall.setText(mb.menu_title);
            }
            if(mb.menu_id == 8) {
                btn_syllabus.setVisibility(View.VISIBLE);
                btn_syllabus.setText(mb.menu_title);
            }
            if(mb.menu_id == 38) {
                btn_dayreport2.setVisibility(View.VISIBLE);
                btn_dayreport2.setText(mb.menu_title);
            }
        }

        return rootView;
    }

    /**
     * All five open_ methods share this pattern; ExamsActivity, for one, reads the student back as
     * a serializable extra under "student" and its heading under "title".
     */
    public void open_homeworks(String activityTitle){
        Intent intent = new Intent(ma, HomeworksActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_exams(String activityTitle){
        Intent intent = new Intent(ma, ExamsActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_rollcall(String activityTitle){
        Intent intent = new Intent(ma, RollcallActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_syllabus(String activityTitle){
        Intent intent = new Intent(ma, SyllabusActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_dayreport2(String activityTitle){
        Intent intent = new Intent(ma, DayReport2Activity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }
}
