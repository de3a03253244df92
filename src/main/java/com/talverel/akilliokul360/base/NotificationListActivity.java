/*
 * Hosts two tabs of notification lists for the student passed in the "student" extra, and titles
 * itself from the "title" extra. Each tab is a NotificationListFragment built with a type code and
 * the student: 0 for the first tab and 1 for the second. When a detail screen started from a tab
 * returns, onActivityResult marks the adapter's data as changed. Because getItemPosition answers
 * POSITION_NONE, the pager then re-adds its pages, so each fragment's view is made again and its
 * list is fetched anew.
 */
package com.talverel.akilliokul360.base;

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

public class NotificationListActivity extends AppCompatActivity {

    /**
     * Read by the inner adapter when it builds each page, so it must be set before the adapter is
     * created.
     */
    private Student stu;
    /**
     * Kept so onActivityResult can reach the pager's adapter.
     */
    private ViewPager sayfaPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        Intent i = getIntent();

        stu = (Student) i.getSerializableExtra("student");
        String activityTitle = i.getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.notify_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        SayfaPagerAdapter sayfaAdapter = new SayfaPagerAdapter(getSupportFragmentManager());

        sayfaPager = (ViewPager) findViewById(R.id.container_notifications);
        // With only two pages, a limit of 2 keeps both fragments alive, and each loads its list
        // once as its view is created.
        sayfaPager.setOffscreenPageLimit(2);
        sayfaPager.setAdapter(sayfaAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_notifications);
        tabLayout.setupWithViewPager(sayfaPager);
    }

    /**
     * An inner class rather than a static one, so create_fragment can read the activity's stu
     * field.
     */
    public class SayfaPagerAdapter extends FragmentPagerAdapter {

        public SayfaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The keys "notfy_type" and "stu" must match the ones NotificationListFragment reads from
         * its arguments.
         */
        private Fragment create_fragment(int notfy_type) {
            Bundle bundle = new Bundle();
            bundle.putInt("notfy_type", notfy_type);
            bundle.putSerializable("stu", stu);

            NotificationListFragment fragment = new NotificationListFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            // Only positions 0 and 1 produce a fragment; getCount keeps the pager within that
            // range.
            switch (position) {
                case 0:
                    fragment = create_fragment(0);
                    break;
                case 1:
                    fragment = create_fragment(1);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page count as changed, so notifyDataSetChanged rebuilds the pages rather
            // than keeping the current ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            // Tab titles follow the same positions as getItem, with new notifications on tab 0 and
            // read ones on tab 1.
            switch (position) {
                case 0:
                    title = getString(R.string.new_notifies);
                    break;
                case 1:
                    title = getString(R.string.readed_notifies);
                    break;
            }

            return title;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes for any request or result code. The result of a detail screen opened by a
        // fragment arrives here first, and super passes it on to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        sayfaPager.getAdapter().notifyDataSetChanged();
    }
}
