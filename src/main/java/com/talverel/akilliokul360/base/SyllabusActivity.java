/*
 * Shows a student's weekly lesson timetable as five swipeable weekday pages under a tab strip,
 * with a toolbar whose up arrow goes back. onCreate reads the student and a title from the
 * launching intent. It wires a send button that asks the student to show its family email dialog,
 * and attaches GunlerPagerAdapter to both the pager and the tabs. The adapter builds one
 * SyllabusDayFragment per page, giving it a day number from 1 to 5 and the same student, and each
 * fragment loads its own day. Last, the tab for today is selected.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import java.util.Calendar;

public class SyllabusActivity extends AppCompatActivity {

    private GunlerPagerAdapter gunlerAdapter;
    private ViewPager gunlerPager;
    /**
     * Kept because inside the click listener `this` is the listener, not the activity.
     */
    private Context context;
    /**
     * Student taken from the intent extra "student"; the send button and every page fragment use
     * this same object.
     */
    private Student stu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);

        context = this;

        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");

        /*Toolbar with back button*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.syllabus_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Called after setSupportActionBar so the title is shown on the toolbar.
        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        /*Toolbar with back button*/

        TextView btn_send = (TextView) findViewById(R.id.btn_send_syllabus);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stu.showFamilyEmailDialog(context, "ders_programi");
            }
        });

        gunlerAdapter = new GunlerPagerAdapter(getSupportFragmentManager());
        gunlerPager = (ViewPager) findViewById(R.id.container_syllabus);
        // With five pages and a limit of five, every page stays alive once created. So each day's
        // fragment is built and loads its data up front rather than on swipe, and swiping back
        // does not reload it.
        gunlerPager.setOffscreenPageLimit(5);
        gunlerPager.setAdapter(gunlerAdapter);

        gunlerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_syllabus);
        tabLayout.setupWithViewPager(gunlerPager);

        // Weekends open on the first weekday tab
        int current_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Worked example: on a Wednesday, tab 2 is selected, and getItem maps position 2 to day 3.
        switch (current_day ){
            case Calendar.SUNDAY:
                tabLayout.getTabAt(0).select();
                break;
            case Calendar.MONDAY:
                tabLayout.getTabAt(0).select();
                break;
            case Calendar.TUESDAY:
                tabLayout.getTabAt(1).select();
                break;
            case Calendar.WEDNESDAY:
                tabLayout.getTabAt(2).select();
                break;
            case Calendar.THURSDAY:
                tabLayout.getTabAt(3).select();
                break;
            case Calendar.FRIDAY:
                tabLayout.getTabAt(4).select();
                break;
            case Calendar.SATURDAY:
                tabLayout.getTabAt(0).select();
                break;
        }

    }


    /**
     * Spotlights target after a one second delay with a centred, minimal focus circle widened by
     * circlePadding. It fades in without dot animation and does not pass a tap through to the
     * target; uniq_id is given to the library as the usage id.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding, View target) {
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
        // The up arrow acts as back, but the call still falls through to super and returns its
        // result for every item.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }



    /**
     * Maps pager positions 0 to 4 onto weekday pages; as a FragmentPagerAdapter, the fragment
     * manager keeps each fragment it creates, so getItem runs once per position.
     */
    public class GunlerPagerAdapter extends FragmentPagerAdapter {

        public GunlerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Day and student travel as arguments, so the fragment gets them back when the system
         * recreates it; the keys "day" and "stu" must match what SyllabusDayFragment reads.
         */
        private Fragment create_fragment(int gun) {
            Bundle bundle = new Bundle();

            bundle.putInt("day", gun);
            bundle.putSerializable("stu", stu);

            SyllabusDayFragment df = new SyllabusDayFragment();
            df.setArguments(bundle);

            return df;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position p yields day p + 1, e.g. position 0 gives day 1; any other position yields
            // null, which a count of 5 keeps from being asked.
            switch (position) {
                case 0:
                    fragment = create_fragment(1);
                    break;
                case 1:
                    fragment = create_fragment(2);
                    break;
                case 2:
                    fragment = create_fragment(3);
                    break;
                case 3:
                    fragment = create_fragment(4);
                    break;
                case 4:
                    fragment = create_fragment(5);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            // Same mapping for titles: position p reads short_day_name_(p + 1), so tab labels line
            // up with the pages' day numbers.
            switch (position) {
                case 0:
                    title = getString(R.string.short_day_name_1);
                    break;
                case 1:
                    title = getString(R.string.short_day_name_2);
                    break;
                case 2:
                    title = getString(R.string.short_day_name_3);
                    break;
                case 3:
                    title = getString(R.string.short_day_name_4);
                    break;
                case 4:
                    title = getString(R.string.short_day_name_5);
                    break;
            }

            return title;
        }
    }
}
