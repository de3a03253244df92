/*
 * Lets a user sign in with a 16-character card number and a password, then stores the students
 * tied to that card. The click handler checks both fields, disables the button and shows a
 * progress dialog before card_login posts the credentials and a token to the card_login action of
 * the API client built in onCreate. On a successful reply, each student entry becomes a Student
 * carrying the card's school details and two menu lists. These are merged with the students
 * already saved in JvrDatabase and written back, and the app moves on to SelectStudentActivity.
 * Failed requests, rejected cards, cards with no students and replies that raise a JSONException
 * show an error alert, and onFinish re-enables the button and closes the progress dialog.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCardActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous response handler can open JvrDatabase without referring to the outer
     * activity by name.
     */
    Context context;
    Button btn_card_login;
    /**
     * Client for the card API, built in onCreate from the jvr_api_path string plus version and
     * used only by card_login.
     */
    JvrInternet xhr;
    /**
     * Shared by the click handler, which opens the progress dialog, and the response callbacks,
     * which close it or show alerts.
     */
    JvrDialog jpd;
    /**
     * Read from the manifest meta-data key "api_version"; if the package lookup throws, the
     * exception is only printed and version stays unset.
     */
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_card);

        Toolbar toolbar = (Toolbar)findViewById(R.id.register_card_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.card_login_title));
        setSupportActionBar(toolbar);

        context = RegisterCardActivity.this;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = ai.metaData.getString("api_version");
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // The version is appended directly to the base path, with no separator added here.
        xhr     = new JvrInternet(getResources().getString(R.string.jvr_api_path) + version);
        jpd = new JvrDialog(this);

        final MaterialEditText txtcardnumber = (MaterialEditText)findViewById(R.id.txt_card_number);
        final MaterialEditText txtcardpwd    = (MaterialEditText)findViewById(R.id.txt_card_password);
        this.btn_card_login                  = (Button)findViewById(R.id.btn_card_login);

        this.btn_card_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input, including input made only of spaces, is caught first so it gets the
                // "enter card number" message rather than the length message.
                if (txtcardnumber.getText().toString().trim().equalsIgnoreCase("")) {
                    txtcardnumber.setError(getString(R.string.error_enter_card_number));
                } else {
                    // The length is taken from the untrimmed text, so leading or trailing spaces
                    // count toward the 16 characters.
                    if (txtcardnumber.getText().length() != 16) {
                        txtcardnumber.setError(getString(R.string.error_invalid_card_number));
                    } else {
                        txtcardnumber.setError(null);
                        if (txtcardpwd.getText().toString().trim().equalsIgnoreCase("")){
                            txtcardpwd.setError(getString(R.string.error_card_password));
                        }else{
                            txtcardpwd.setError(null);
                            // Disabling the button before the request stops a second tap from
                            // sending a duplicate login; onFinish turns it back on.
                            btn_card_login.setEnabled(false);
                            btn_card_login.setClickable(false);
                            jpd.start_progress(getString(R.string.process), getString(R.string.checking_card));
                            card_login(txtcardnumber.getText().toString(), txtcardpwd.getText().toString());
                        }
                    }
                }

            }
        });
    }

    private void card_login(String card_number, String card_password){
        RequestParams rp = new RequestParams();

        rp.add("card_number",card_number);
        rp.add("card_password", card_password);
        // The token comes from the JvrInternet client for the "card_login" action name and is sent
        // alongside the credentials.
        rp.add("token",xhr.make_token("card_login"));
        xhr.post("card_login", rp, new JvrResponseHandler(){
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish() {
                btn_card_login.setEnabled(true);
                btn_card_login.setClickable(true);
                jpd.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                jpd.show_alert(getString(R.string.error), getString(R.string.error_request), getString(R.string.btn_OK),  R.drawable.ic_card_mini, R.color.colorMebLightRed);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A false success flag means the server rejected the card, which leads to the
                    // invalid-card alert below.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        JvrDatabase jdb = new JvrDatabase(context);
                        JSONObject card = response.getJSONObject("card");
                        // An assigned student count of zero or less leads to the "card is empty"
                        // alert instead of any storage or navigation.
                        int stu_count   = card.getInt("card_assigned_stu_count");

                        if (stu_count > 0) {

                            JSONArray ogrenciler = card.getJSONArray("students");
                            ArrayList<Object> list_students = new ArrayList<>();

                            // Exactly stu_count entries are read from the students array. If the
                            // array is shorter, getJSONObject throws a JSONException, which the
                            // catch below sends to the request-failure alert.
                            for (int i=0; i<stu_count; i++){

                                JSONObject ogr                 = ogrenciler.getJSONObject(i).optJSONObject("student");
                                JSONArray menu_information     = ogrenciler.getJSONObject(i).getJSONArray("modules_1");
                                JSONArray menu_education       = ogrenciler.getJSONObject(i).getJSONArray("modules_2");

                                Student stu = new Student();

                                stu.stu_id                      = ogr.getInt("stu_id");
                                stu.firstname                   = ogr.getString("stu_firstname");
                                stu.lastname                    = ogr.getString("stu_lastname");
                                stu.gender                      = ogr.getInt("stu_sex");
                                stu.school_number               = ogr.getInt("stu_okulno");
                                stu.cls_id                      = ogr.getInt("cls_id");
                                stu.cls_level                   = ogr.getInt("cls_level");
                                stu.cls_title                   = ogr.getString("cls_title");
                                stu.family_id                   = ogr.getInt("fam_id");
                                stu.fam_mother_name             = ogr.getString("fam_mother_name");
                                stu.fam_father_name             = ogr.getString("fam_father_name");
                                stu.fam_mother_phone            = ogr.getString("fam_mother_phone");
                                stu.fam_father_phone            = ogr.getString("fam_father_phone");
                                stu.fam_mother_email            = ogr.getString("fam_mother_email");
                                stu.fam_father_email            = ogr.getString("fam_father_email");
                                stu.fam_mother_job              = ogr.getString("fam_mother_job");
                                stu.fam_father_job              = ogr.getString("fam_father_job");
                                // The school fields are read from the card object, not from the
                                // student entry, so every student from this card gets the same
                                // school data.
                                stu.school_title                = card.getString("sch_title");
                                stu.school_city                 = card.getString("sch_city");
                                stu.school_state                = card.getString("sch_state");
                                stu.school_base_address         = card.getString("sch_api_path");
                                stu.school_address              = card.getJSONObject("school").getString("school_address");
                                stu.school_phone                = card.getJSONObject("school").getString("school_phone");
                                stu.school_email                = card.getJSONObject("school").getString("school_email");
                                stu.school_latitude             = card.getJSONObject("school").getDouble("school_latitude");
                                stu.school_longitude            = card.getJSONObject("school").getDouble("school_longitude");
                                stu.school_facebook             = card.getJSONObject("school").getString("school_facebook");
                                stu.school_twitter              = card.getJSONObject("school").getString("school_twitter");
                                stu.school_instagram            = card.getJSONObject("school").getString("school_instagram");
                                
                                // Module entries from "modules_1" fill the information menu, and
                                // those from "modules_2" fill the education menu below. Each keeps
                                // only its module id and title.
                                for (int m=0; m<menu_information.length(); m++){
                                    JSONObject menu                 = menu_information.getJSONObject(m);
                                    MenuButtonModel menubutton     	= new MenuButtonModel();
                                    menubutton.menu_id              = menu.getInt("mam_module_id");
                                    menubutton.menu_title           = menu.getString("mam_module_title");
                                    stu.menu_information.add(menubutton);
                                }

                                for (int m=0; m<menu_education.length(); m++){
                                    JSONObject menu                 = menu_education.getJSONObject(m);
                                    MenuButtonModel menubutton     	= new MenuButtonModel();
                                    menubutton.menu_id              = menu.getInt("mam_module_id");
                                    menubutton.menu_title           = menu.getString("mam_module_title");
                                    stu.menu_education.add(menubutton);
                                }
                                // This key is written on each pass, so after the loop it holds the
                                // last student in the reply.
                                jdb.putObject("start_student", stu);
                                // Turns notifications on per student; for example, stu_id 42
                                // stores 1 under "notfy_enabled_42".
                                jdb.putInt("notfy_enabled_" + stu.stu_id, 1);
                                list_students.add(stu);
                            }

	
							//merge students
							ArrayList<Object> saved_students = jdb.getListObject("students", Student.class);
							// Newly fetched students go first and the previously saved ones
							// follow. A saved student that was just fetched again (same stu_id)
							// is replaced by the new copy, so registering a card again adds
							// none of its students a second time.
							if (saved_students.size() > 0){
								Student.remove_fetched_again(saved_students, list_students);
								list_students.addAll(saved_students);
							}
							
                            // The merged list replaces whatever was previously stored under
                            // "students".
                            jdb.remove("students");
                            jdb.putListObject("students", list_students);
                            jdb.putBoolean("skip_intro", true);
                            jdb.putString("start_action", "select_student");

                            Intent intent_select_student = new Intent(RegisterCardActivity.this, SelectStudentActivity.class);
                            intent_select_student.putExtra("hack", 1);
                            startActivity(intent_select_student);
                            // Finishing removes the card screen from the back stack, so Back from
                            // the student selection does not return here.
                            finish();
                        }else {
                            // The card was accepted, but no students are assigned to it.
                            jpd.show_alert(getString(R.string.error), getString(R.string.error_card_is_empty), getString(R.string.btn_OK),  R.drawable.ic_card_mini, R.color.colorMebLightRed);
                        }

                    }else {
                        jpd.show_alert(getString(R.string.error), getString(R.string.error_invalid_card), getString(R.string.btn_OK),  R.drawable.ic_card_mini, R.color.colorMebLightRed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply missing an expected field is routed through the same alert as a
                    // failed request.
                    onFailure(statusCode, headers, response.toString(), e);
                }
            }

            // A reply that is a top-level JSON array is not handled, so only onFinish runs for it.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
        });

    }
}
