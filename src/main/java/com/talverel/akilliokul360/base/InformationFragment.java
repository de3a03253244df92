/*
 * Builds the information menu screen. It inflates a layout of seven buttons, gives them all one
 * asset font, and makes visible and relabels each button whose id appears in the current student's
 * information menu list. A click on a button calls an open_ method, which starts a separate
 * activity and passes it the student from the hosting MainActivity plus the button's current text
 * as the screen title. onCreateView must run before any open_ method, because it fills the stu and
 * ma fields those methods read.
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

public class InformationFragment extends Fragment {

    private Student stu;
    /**
     * Host activity, filled in onCreateView. Every open_ method uses it as the Intent context.
     */
    private MainActivity ma;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_information, container, false);

        // The cast assumes the host is MainActivity; attaching this fragment to any other activity
        // type throws ClassCastException here.
        ma = (MainActivity) getActivity();
        stu = ma.stu;

        // Loaded once per onCreateView call and shared by all seven buttons.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima_nova_regular.ttf");

        // Obje tanimlamalari
        final Button btn_foodlist = (Button) rootView.findViewById(R.id.btn_info_foodlist);
        btn_foodlist.setTypeface(font);
        btn_foodlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read at click time, not when the listener is made. So the title
                // passed on is whatever menu_title the loop below set, or the layout's own text if
                // no menu entry matched.
                open_foodlist(btn_foodlist.getText().toString());
            }
        });

        final Button btn_calendar = (Button) rootView.findViewById(R.id.btn_info_calendar);
        btn_calendar.setTypeface(font);
        btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_calendar(btn_calendar.getText().toString());
            }
        });

        final Button btn_service = (Button) rootView.findViewById(R.id.btn_info_service);
        btn_service.setTypeface(font);
        btn_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_service(btn_service.getText().toString());
            }
        });

        final Button btn_pdfs = (Button) rootView.findViewById(R.id.btn_info_bulletins);
        btn_pdfs.setTypeface(font);
        btn_pdfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_pdfs(btn_pdfs.getText().toString());
            }
        });

        final Button btn_notfy = (Button) rootView.findViewById(R.id.btn_info_notifications);
        btn_notfy.setTypeface(font);
        btn_notfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_notifications(btn_notfy.getText().toString());
            }
        });

        final Button btn_msg = (Button) rootView.findViewById(R.id.btn_info_messages);
        btn_msg.setTypeface(font);
        btn_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_messages(btn_msg.getText().toString());
            }
        });

        final Button btn_polls = (Button) rootView.findViewById(R.id.btn_polls);
        btn_polls.setTypeface(font);
        btn_polls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_polls(btn_polls.getText().toString());
            }
        });

        // Each menu_id below maps to one button: 12 food list, 13 bulletins, 16 messages, 17
        // service, 21 calendar, 22 notifications, 23 polls. Ids without a branch change nothing.
        // If an id repeats, the later entry's title wins, because setText runs again. Example: an
        // entry with menu_id 21 and title "Calendar" makes btn_calendar visible and labelled
        // "Calendar", and a later click opens CalendarActivity with title "Calendar".
        for (int i = 0; i < stu.menu_information.size(); ++i) {
            MenuButtonModel mb = stu.menu_information.get(i);

            if (mb.menu_id == 11) {
            }

            if (mb.menu_id == 12) {
                btn_foodlist.setVisibility(View.VISIBLE);
                btn_foodlist.setText(mb.menu_title);
            }

            if (mb.menu_id == 13) {
                btn_pdfs.setVisibility(View.VISIBLE);
                btn_pdfs.setText(mb.menu_title);
            }

            if (mb.menu_id == 16) {
                btn_msg.setVisibility(View.VISIBLE);
                btn_msg.setText(mb.menu_title);
            }

            if (mb.menu_id == 17) {
                btn_service.setVisibility(View.VISIBLE);
                btn_service.setText(mb.menu_title);
            }

            if (mb.menu_id == 21) {
                btn_calendar.setVisibility(View.VISIBLE);
                btn_calendar.setText(mb.menu_title);
            }

            if (mb.menu_id == 22) {
                btn_notfy.setVisibility(View.VISIBLE);
                btn_notfy.setText(mb.menu_title);
            }

            if (mb.menu_id == 23) {
                btn_polls.setVisibility(View.VISIBLE);
                btn_polls.setText(mb.menu_title);
            }
        }

        return rootView;
    }

    /**
     * Every open_ method follows this same pattern. The student goes under key "student" and the
     * label under "title", so each target activity can read both extras by the same keys.
     */
    public void open_polls(String activityTitle) {
        Intent intent = new Intent(ma, PollsListActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_messages(String activityTitle) {
        Intent intent = new Intent(ma, MessagesActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_foodlist(String activityTitle) {
        Intent intent = new Intent(ma, FoodlistActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_calendar(String activityTitle) {
        Intent intent = new Intent(ma, CalendarActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_service(String activityTitle) {
        Intent intent = new Intent(ma, ServiceActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_pdfs(String activityTitle) {
        Intent intent = new Intent(ma, PdfListActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }

    public void open_notifications(String activityTitle) {
        Intent intent = new Intent(ma, NotificationListActivity.class);
        intent.putExtra("student", stu);
        intent.putExtra("title", activityTitle);
        startActivity(intent);
    }
}
