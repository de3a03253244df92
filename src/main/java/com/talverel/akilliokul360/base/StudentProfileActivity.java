/*
 * Shows one pupil's profile. The Student passed in the "student" intent extra fills the header
 * texts and both images, and a three-tab pager holds the family, health and settings fragments.
 * Tapping the round photo opens a bottom menu with three actions. It can pick a new photo (request
 * code 1, which reloads the images on RESULT_OK), remove the pupil from the list stored in
 * JvrDatabase under "students", or refresh the pupil. A refresh deletes the stored copy, asks the
 * pupil's own API for card credentials, logs in with them through card_login and rewrites the
 * stored list; the failure handlers call update_failed to put the pupil back. Result 99 tells the
 * caller the stored list changed, and 98 that the user left with the toolbar's up arrow.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileActivity extends AppCompatActivity {
    private Context mContext;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private CircleImageView img_profile;
    private ImageView imgcover;
    /**
     * Last list read from JvrDatabase by the logout or update handler; each handler reloads it
     * before use, so it carries nothing between taps.
     */
    private ArrayList<Object> saved_students;
    /**
     * Set by card_login from the manifest metadata key "api_version" and appended to the API path
     * string.
     */
    String version;
    /**
     * Profile being shown. It must be in the launching intent, because onCreate dereferences it at
     * once, and the menu actions match stored pupils by its stu_id.
     */
    public Student stu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        // Pushes the toolbar down by the status bar height, so its contents do not sit under the
        // tinted status bar; getStatusBarHeight gives 0 when the system dimension is missing.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        toolbar.setTitle("");
        setTitle("");
        mContext = this;
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.profile_container);
        // A limit of 3 is at least the pager's page count, so all three fragments stay alive while
        // the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.profile_tabs);
        tabLayout.setupWithViewPager(mViewPager);
        stu = (Student) getIntent().getSerializableExtra("student");
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/proxima_nova_semibold.ttf");
        Typeface font_regular = Typeface.createFromAsset(this.getAssets(), "fonts/proxima_nova_regular.ttf");
        TextView txt_studentname = (TextView) findViewById(R.id.txt_student_title);
        txt_studentname.setText(stu.get_fullname());
        txt_studentname.setTypeface(font);
        TextView txt_school_title = (TextView) findViewById(R.id.txt_school_title);
        txt_school_title.setText(stu.school_title);
        txt_school_title.setTypeface(font_regular);
        TextView txt_school_city = (TextView) findViewById(R.id.txt_school_city);
        txt_school_city.setText(stu.school_state + ", " + stu.school_city);
        txt_school_city.setTypeface(font);

        img_profile = (CircleImageView) findViewById(R.id.profile_image);
        imgcover = (ImageView) findViewById(R.id.img_cover);
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
        load_profile_image();

    }

    /**
     * Builds a MaterialIntroView spotlight on the profile photo that shows info_text after a
     * one-second delay. uniq_id is passed as the library's usage id, and circlePadding widens the
     * focus circle around the photo.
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
     * Loads the pupil's profile image into both the round avatar and the cover view, each time
     * from a fresh ContextWrapper passed to get_profile_image. DiskCacheStrategy.SOURCE keeps the
     * original image data in Glide's disk cache.
     */
    public void load_profile_image() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        Glide.with(this)
                .load(stu.get_profile_image(cw))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(img_profile);
        Glide.with(this)
                .load(stu.get_profile_image(cw))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgcover);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openBottomSheet uses for the photo picker. Only a RESULT_OK
        // from it reloads the images; any other result leaves them as they are.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                load_profile_image();
            }
        }
    }


    /**
     * Shows the profile menu as a full-width dialog pinned to the bottom of the screen and wires
     * its three entries. The listeners are set after show() and still catch the first tap, because
     * clicks are delivered later on the main thread.
     */
    public void openBottomSheet() {
        final Dialog mBottomSheetDialog = new Dialog(StudentProfileActivity.this, R.style.MaterialDialogSheet);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_profile, null);

        TextView txtPhoto = (TextView) view.findViewById(R.id.txt_menu_take_photo);
        TextView txtLogout = (TextView) view.findViewById(R.id.txt_menu_logout);
        TextView txtUpdate = (TextView) view.findViewById(R.id.txt_menu_update);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        txtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectphoto = new Intent(StudentProfileActivity.this, SelectProfilePhotoActivity.class);
                selectphoto.putExtra("student", stu);
                // The picker gets the same Student, and its RESULT_OK under request code 1
                // triggers the image reload in onActivityResult.
                startActivityForResult(selectphoto, 1);
                mBottomSheetDialog.dismiss();
            }
        });
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this device's token for the pupil before the stored copy is dropped; the
                // id passed is the device's ANDROID_ID.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                stu.delete_deviceToken(android_id, mContext);
                JvrDatabase jdb = new JvrDatabase(mContext);
                saved_students = jdb.getListObject("students", Student.class);
                int myIndex = -1;
                // Finds the first stored pupil with the same stu_id. If none matches, myIndex
                // stays -1 and the list is written back unchanged.
                for (int i = 0; i < saved_students.size(); i++) {
                    Student rowStu = (Student) saved_students.get(i);
                    if (rowStu.stu_id == stu.stu_id) {
                        myIndex = i;
                        break;
                    }
                }
                if (myIndex >= 0) {
                    saved_students.remove(myIndex);
                }
                // The whole list is removed and rewritten under "students", so afterwards the key
                // holds exactly the filtered list.
                jdb.remove("students");
                jdb.putListObject("students", saved_students);
                Toast.makeText(mContext, mContext.getString(R.string.student_removed), Toast.LENGTH_SHORT).show();
                mBottomSheetDialog.dismiss();

                // Result 99 tells the caller that the stored pupil list changed, and the activity
                // closes right away.
                setResult(99, new Intent());
                finish();
            }
        });
        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drop the stored student, fetch its card credentials and log in again to reload it.
                // A failed update puts it back (update_failed).
                final int sid = stu.stu_id;
                final String apiuri = stu.get_api_uri();
                JvrDatabase jdb = new JvrDatabase(mContext);
                saved_students = jdb.getListObject("students", Student.class);
                int myIndex = -1;
                for (int i = 0; i < saved_students.size(); i++) {
                    Student rowStu = (Student) saved_students.get(i);
                    if (rowStu.stu_id == stu.stu_id) {
                        myIndex = i;
                        break;
                    }
                }
                if (myIndex >= 0) {
                    saved_students.remove(myIndex);
                }
                jdb.remove("students");
                jdb.putListObject("students", saved_students);
                Log.i("STEP", "STUDENT REMOVED");
                // The credential request goes to the pupil's own API path and carries only sid.
                // The reply's "cn" and "cp" fields are read as the card number and password for
                // card_login.
                JvrInternet xhr = new JvrInternet(apiuri);
                RequestParams rp = new RequestParams();
                rp.put("sid", sid);
                xhr.post("get_cd", rp, new JvrResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.i("STEP", "START ");
                    }

                    @Override
                    public void onFinish() {
                        Log.i("STEP", "FINISH ");
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("STEP", "ERROR " + responseString);
                        // An HTTP failure restores the pupil through update_failed, and the sheet
                        // stays open.
                        update_failed();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("STEP", "JSON " + response.toString());
                        try {
                            String card_number = response.getString("cn");
                            String card_password = response.getString("cp");
                            // The sheet is dismissed only after both credentials have been read. A
                            // missing key throws JSONException and takes the update_failed branch
                            // instead.
                            mBottomSheetDialog.dismiss();
                            card_login(card_number,card_password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            update_failed();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }
                });
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Code 98 marks leaving through the toolbar's up arrow, as distinct from 99 after
                // a logout or update.
                setResult(98, new Intent());
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Supplies the three profile tabs. getCount fixes the count at 3, so the pager asks only for
     * positions 0 to 2 and the null fallbacks in getItem and getPageTitle are not reached.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ProfileFamilyFragment();
                    break;
                case 1:
                    fragment = new ProfileHealthFragment();
                    break;
                case 2:
                    fragment = new ProfileSettingsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string = null;
            switch (position) {
                case 0:
                    string = getString(R.string.profile_tab1);
                    break;
                case 1:
                    string = getString(R.string.profile_tab2);
                    break;
                case 2:
                    string = getString(R.string.profile_tab3);
                    break;
            }
            return string;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, and then the reported height is 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Logs in with the card credentials at the app-wide API, which is the jvr_api_path string
     * followed by the manifest's api_version, and rebuilds the stored pupils from the reply. The
     * request carries a token made by make_token for the "card_login" action.
     */
    private void card_login(String card_number, String card_password) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = ai.metaData.getString("api_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        JvrInternet xhr = new JvrInternet(getResources().getString(R.string.jvr_api_path) + version);

        RequestParams rp = new RequestParams();
        rp.add("card_number", card_number);
        rp.add("card_password", card_password);
        rp.add("token", xhr.make_token("card_login"));

        // Kept so the response handler can open JvrDatabase with the activity as its context.
        final Activity activity = this;

        xhr.post("card_login", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish() {
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable thr) {
                update_failed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //if success then do login action
                try {
                    Boolean success = response.getBoolean("success");
                    if (success == true) {
                        JvrDatabase jdb = new JvrDatabase(activity);
                        JSONObject card = response.getJSONObject("card");
                        // Only a positive card_assigned_stu_count reaches the rebuild. The count,
                        // not the array length, bounds the loop, so an array shorter than the
                        // count throws JSONException and ends in update_failed.
                        int stu_count = card.getInt("card_assigned_stu_count");
                        if (stu_count > 0) {
                            JSONArray ogrenciler = card.getJSONArray("students");
                            ArrayList<Object> list_students = new ArrayList<Object>();
                            for (int i = 0; i < stu_count; i++) {
                                JSONObject ogr = ogrenciler.getJSONObject(i).optJSONObject("student");
                                JSONArray menu_information = ogrenciler.getJSONObject(i).getJSONArray("modules_1");
                                JSONArray menu_education = ogrenciler.getJSONObject(i).getJSONArray("modules_2");
                                // This local stu shadows the field, so the profile shown, and the
                                // pupil that update_failed would restore, keep referring to the
                                // original.
                                Student stu = new Student();
                                stu.stu_id = ogr.getInt("stu_id");
                                stu.firstname = ogr.getString("stu_firstname");
                                stu.lastname = ogr.getString("stu_lastname");
                                stu.gender = ogr.getInt("stu_sex");
                                stu.school_number = ogr.getInt("stu_okulno");
                                stu.cls_id = ogr.getInt("cls_id");
                                stu.cls_level = ogr.getInt("cls_level");
                                stu.cls_title = ogr.getString("cls_title");
                                stu.family_id = ogr.getInt("fam_id");
                                stu.fam_mother_name = ogr.getString("fam_mother_name");
                                stu.fam_father_name = ogr.getString("fam_father_name");
                                stu.fam_mother_phone = ogr.getString("fam_mother_phone");
                                stu.fam_father_phone = ogr.getString("fam_father_phone");
                                stu.fam_mother_email = ogr.getString("fam_mother_email");
                                stu.fam_father_email = ogr.getString("fam_father_email");
                                stu.fam_mother_job = ogr.getString("fam_mother_job");
                                stu.fam_father_job = ogr.getString("fam_father_job");
                                // School fields come from the card, not from the pupil entry, so
                                // every pupil on one card gets the same school data.
                                stu.school_title = card.getString("sch_title");
                                stu.school_city = card.getString("sch_city");
                                stu.school_state = card.getString("sch_state");
                                stu.school_base_address = card.getString("sch_api_path");
                                stu.school_address = card.getJSONObject("school").getString("school_address");
                                stu.school_phone = card.getJSONObject("school").getString("school_phone");
                                stu.school_email = card.getJSONObject("school").getString("school_email");
                                stu.school_latitude = card.getJSONObject("school").getDouble("school_latitude");
                                stu.school_longitude = card.getJSONObject("school").getDouble("school_longitude");
                                stu.school_facebook = card.getJSONObject("school").getString("school_facebook");
                                stu.school_twitter = card.getJSONObject("school").getString("school_twitter");
                                stu.school_instagram = card.getJSONObject("school").getString("school_instagram");
                                // modules_1 fills menu_information and modules_2 fills
                                // menu_education, with one MenuButtonModel per entry holding its
                                // id and title.
                                for (int m = 0; m < menu_information.length(); m++) {
                                    JSONObject menu = menu_information.getJSONObject(m);
                                    MenuButtonModel menubutton = new MenuButtonModel();
                                    menubutton.menu_id = menu.getInt("mam_module_id");
                                    menubutton.menu_title = menu.getString("mam_module_title");
                                    stu.menu_information.add(menubutton);
                                }
                                for (int m = 0; m < menu_education.length(); m++) {
                                    JSONObject menu = menu_education.getJSONObject(m);
                                    MenuButtonModel menubutton = new MenuButtonModel();
                                    menubutton.menu_id = menu.getInt("mam_module_id");
                                    menubutton.menu_title = menu.getString("mam_module_title");
                                    stu.menu_education.add(menubutton);
                                }
                                // Written on every pass, so after the loop start_student holds the
                                // last pupil; with two pupils it is the second. Notifications are
                                // switched on for each fetched pupil.
                                jdb.putObject("start_student", stu);
                                jdb.putInt("notfy_enabled_" + stu.stu_id, 1);
                                list_students.add(stu);
                            }
                            // Fetched pupils come first, then the stored ones that remain. For
                            // example, stored [A] and fetched [B'] give [B', A], because the
                            // refreshed pupil was already removed from storage before the request.
                            ArrayList<Object> saved_students = jdb.getListObject("students", Student.class);
                            if (saved_students.size() > 0) {
                                // A pupil that the card login has just fetched replaces its stored copy.
                                Student.remove_fetched_again(saved_students, list_students);
                                list_students.addAll(saved_students);
                            }
                            jdb.remove("students");
                            jdb.putListObject("students", list_students);
                            // skip_intro and start_action "select_student" are stored along with
                            // the list before result 99 closes the activity, as logout does.
                            jdb.putBoolean("skip_intro", true);
                            jdb.putString("start_action", "select_student");
                            Toast.makeText(mContext, "Öğrenci bilgileri güncellendi.", Toast.LENGTH_SHORT).show();
                            setResult(99, new Intent());
                            finish();
                        }

                    } else {
                        // A false success flag counts as a failed update.
                        update_failed();
                    }
                } catch (JSONException e) {
                    // A parse error partway leaves start_student and notfy_enabled_ values already
                    // written for earlier pupils. "students" is only rewritten after the loop, so
                    // update_failed sees the list without the refreshed pupil.
                    e.printStackTrace();
                    update_failed();
                }
            }
        });
    }

    /**
     * Puts the student that the update dropped back in the stored list, unless it is there
     * already, and tells the user that the update failed.
     */
    private void update_failed() {
        JvrDatabase jdb = new JvrDatabase(mContext);
        ArrayList<Object> students = jdb.getListObject("students", Student.class);
        // Matching is by stu_id only, so a copy stored by card_login with the same id counts as
        // present.
        for (Object saved : students) {
            if (((Student) saved).stu_id == stu.stu_id) {
                return;
            }
        }
        students.add(stu);
        jdb.remove("students");
        jdb.putListObject("students", students);
        Toast.makeText(mContext, "Öğrenci bilgileri güncellenemedi.", Toast.LENGTH_SHORT).show();
    }
}
