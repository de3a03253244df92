/*
 * Hosts the main screen for one student: a toolbar whose title follows the selected page, an
 * icon-only tab strip over a five-page pager, and a profile image that opens the student profile.
 * The Student comes from the launching intent's "student" extra, and the pages and every screen
 * this activity starts all read it from here. An optional "attach" map sends the user straight to
 * one of those screens. Push setup runs once in onCreate, while the two push receivers are tied to
 * onResume, onPause and the per-student "notfy_enabled_" flag. A second back press within three
 * seconds, or a returned result code of 99, goes back to student selection and closes this screen.
 */
package com.talverel.akilliokul360.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set in onCreate from the launching intent; pages such as MediaFragment read it directly from
     * this activity when they build their views.
     */
    public Student stu;
    private TextView txt_main_title;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later; a back press while
     * it is true leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Hands registration results from the push library to checkMessage; registered only while
     * notifications are on for this student.
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    /**
     * Receives pushed messages while this screen is in the foreground; the payload is read from
     * the "pw_data_json_string" extra.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
        }
    };
    /**
     * The {ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Target of the profile click and of the overlay built in show_info.
     */
    private CircleImageView img_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //enable crash handling and reporting
        CustomActivityOnCrash.setEnableAppRestart(false);
        CustomActivityOnCrash.setShowErrorDetails(true);
        CustomActivityOnCrash.install(this);

        //set - custom toolbar view

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //custom toolbar texts
        txt_main_title = (TextView) toolbar.findViewById(R.id.main_toolbar_title);
        // The title starts on the first page's text because ViewPager does not call onPageSelected
        // for the initial page.
        txt_main_title.setText(getString(R.string.main_tab1));
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 5 is more than the four neighbours any page can have, so once created all
        // five pages stay alive and are not rebuilt when the user swipes back.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Positions 0 to 4 match the adapter's five pages; any other position leaves the title
            // unchanged.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        txt_main_title.setText(getString(R.string.main_tab1));
                        break;
                    case 1:
                        txt_main_title.setText(getString(R.string.main_tab2));
                        break;
                    case 2:
                        txt_main_title.setText(getString(R.string.main_tab3));
                        break;
                    case 3:
                        txt_main_title.setText(getString(R.string.main_tab4));
                        break;
                    case 4:
                        txt_main_title.setText(getString(R.string.main_tab5));
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page; getPageTitle returns null, so the
        // tabs carry only the icons set below, in the same order as getItem.
        tabLayout.setupWithViewPager(mViewPager);


        tabLayout.getTabAt(0).setIcon(R.drawable.background_tab_dashboard);
        tabLayout.getTabAt(1).setIcon(R.drawable.background_tab_user);
        tabLayout.getTabAt(2).setIcon(R.drawable.background_tab_education);
        tabLayout.getTabAt(3).setIcon(R.drawable.background_tab_gallery);
        tabLayout.getTabAt(4).setIcon(R.drawable.background_tab_phone);

        //get Student object
        Intent i = getIntent();
        // stu must be set before the pages build their views, since they read it from this
        // activity.
        stu = (Student) i.getSerializableExtra("student");

        // The optional "attach" extra maps one action name to its value; only the first key the
        // iterator yields is used.
        HashMap<String, String> attach = (HashMap<String, String>) i.getSerializableExtra("attach");
        if (attach != null) {
            String action = attach.keySet().iterator().next();
            String avalue = attach.get(action);
            do_notification_action(action, avalue);
        }


        // Push setup reads stu.stu_id, so it has to run after stu is taken from the intent.
        initPushWoosh();

        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        img_profile = (CircleImageView) findViewById(R.id.main_profile_image);

        // Glide loads the profile image into the circular view; DiskCacheStrategy.SOURCE keeps the
        // original downloaded data in the disk cache.
        Glide.with(this).load(stu.get_profile_image(cw)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_profile);


        img_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openStudentProfile(stu);
            }
        });

    }


    /**
     * Shows an intro overlay that focuses on img_profile with info_text after a 1000 ms delay;
     * uniq_id is passed as the overlay's usage id, and circlePadding widens the ring around the
     * target.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(1000)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(info_text)
                .setTarget(img_profile)
                .setUsageId(uniq_id)
                .setTargetPadding(circlePadding)
                .show();

    }


    /**
     * Maps a notification action to the screen it opens, passing stu and, for most actions, a
     * fixed title; an unknown action opens nothing. The checks are separate ifs, but one action
     * string can match only one of them.
     */
    private void do_notification_action(String action, String avalue) {
        if (action.equals("open_notification")) {
            Intent i_action = new Intent(MainActivity.this, NotificationListActivity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Bildirim Merkezi");
            this.startActivity(i_action);
        }
        if (action.equals("open_polls")) {
            Intent i_action = new Intent(MainActivity.this, PollsListActivity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Anketler");
            this.startActivity(i_action);
        }
        if (action.equals("open_album")) {
            // avalue has the form "title~id", so for example "Trip~12" gives album_title "Trip"
            // and album_id 12; album_vfy is set to 0 here.
            String[] parameters = avalue.split("~");
            Intent i_action = new Intent(MainActivity.this, AlbumActivity.class);
            i_action.putExtra("student", stu);
            PhotoAlbum album = new PhotoAlbum();
            album.album_vfy = 0;
            album.album_id = Integer.parseInt(parameters[1]);
            album.album_title = parameters[0];
            i_action.putExtra("album", album);
            this.startActivity(i_action);
        }


        if (action.equals("open_messages")) {
            Intent i_action = new Intent(MainActivity.this, MessagesActivity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Mesajlar");
            this.startActivity(i_action);
        }


        if (action.equals("open_dayreport")) {
            Intent i_action = new Intent(MainActivity.this, DayReport2Activity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Günsonu");
            this.startActivity(i_action);
        }

        if (action.equals("open_service")) {
            Intent i_action = new Intent(MainActivity.this, ServiceActivity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Servis Takip");
            this.startActivity(i_action);
        }

        if (action.equals("open_homeworks")) {
            Intent i_action = new Intent(MainActivity.this, HomeworksActivity.class);
            i_action.putExtra("student", stu);
            i_action.putExtra("title", "Ödevler");
            this.startActivity(i_action);
        }

    }

    /**
     * Uses request code 99; the profile screen's answer is handled in onActivityResult.
     */
    private void openStudentProfile(Student current_student) {

        Intent profile_intent = new Intent(MainActivity.this, StudentProfileActivity.class);
        profile_intent.putExtra("student", current_student);
        startActivityForResult(profile_intent, 99);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned result code of 99 sends the user to student selection with the "hack" extra
        // set to 1 and finishes this screen.
        if (resultCode == 99) {
            Intent main_intent = new Intent(MainActivity.this, SelectStudentActivity.class);
            main_intent.putExtra("hack", 1);
            startActivity(main_intent);
            finish();
        }

    }


    @Override
    public void onBackPressed() {
        // Second press within the 3000 ms window: normal back handling runs, then student
        // selection opens and this screen is finished.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            Intent main_intent = new Intent(MainActivity.this, SelectStudentActivity.class);
            main_intent.putExtra("hack", 1);
            startActivity(main_intent);
            finish();
            return;
        }
        // The first press only arms the flag and shows the exit hint; the delayed task disarms it,
        // so presses more than three seconds apart never leave.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.toast_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 3000);
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the page's fragment is not already held by the
         * fragment manager; positions outside 0 to 4 give null.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DashboardFragment();
                    break;
                case 1:
                    fragment = new InformationFragment();
                    break;
                case 2:
                    fragment = new EducationFragment();
                    break;
                case 3:
                    fragment = new MediaFragment();
                    break;
                case 4:
                    fragment = new SchoolFragment();
                    break;
            }

            return fragment;
        }

        /**
         * Must match the cases in getItem, the titles in onPageSelected and the five tab icons set
         * in onCreate.
         */
        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Null titles keep the tabs icon-only.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            return null;
        }
    }


    /**
     * Reads the per-student flag "notfy_enabled_<stu_id>" from JvrDatabase: 1 registers the
     * receivers, 0 drops them, and any other value changes neither. A startup failure in the push
     * library is swallowed so the screen still opens, and registration for push is requested
     * either way.
     */
    private void initPushWoosh() {
        JvrDatabase jd = new JvrDatabase(this);
        int pushes = jd.getInt("notfy_enabled_" + stu.stu_id);
        if (pushes == 1) {
            registerReceivers();
        }
        if (pushes == 0) {
            unregisterReceivers();
        }
        PushManager pushManager = PushManager.getInstance(MainActivity.this);
        try {
            pushManager.onStartup(MainActivity.this);
        } catch (Exception e) {
            //push notifications may be unavailable
        }
        //Register for push!
        pushManager.registerForPushNotifications();
        // The device's ANDROID_ID serves as the token: unless "token_sended_<stu_id>" reads 1, it
        // is handed to the student record and sent as the "deviceToken" tag.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        int sended_token = jd.getInt("token_sended_" + stu.stu_id);
        if (sended_token != 1) {
            stu.set_deviceToken(android_id, MainActivity.this);
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put("deviceToken", android_id);
            PushManager.sendTags(this, tags, null);
        }
        // The launching intent may carry a push event, which is handled here once the push library
        // has started.
        checkMessage(getIntent());
    }


    /**
     * Push messages are accepted only from senders holding the app's C2D_MESSAGE permission;
     * registration results arrive on a separate action and go to the other receiver.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * Each unregister has its own try, because unregisterReceiver throws when the receiver is not
     * registered, and the second receiver must still be dropped after the first fails.
     */
    public void unregisterReceivers() {
        //Unregister receivers
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // receiver may already be unregistered
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts are received only
        // while the screen is in the foreground, and only while this student's notifications are
        // on. initPushWoosh may have registered them already, so they are dropped first.
        unregisterReceivers();
        if (new JvrDatabase(this).getInt("notfy_enabled_" + stu.stu_id) == 1) {
            registerReceivers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    /**
     * A null intent is skipped. Otherwise only the first matching event extra is reported, checked
     * in the order listed, and resetIntentValues then removes that kind of extra so a later call
     * does not report it again.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                showMessage("register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("unregister error");
            }

            resetIntentValues();
        }
    }

    /**
     * Removes at most one event extra, using the same order as checkMessage, and stores the intent
     * back as the activity's intent.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();

        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        //reset old intent
        setIntent(mainAppIntent);
    }


    private void showMessage(String message) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one first, so resetIntentValues inside checkMessage
        // clears the extra from this intent and not from the old one.
        setIntent(intent);
        checkMessage(intent);
    }

}
