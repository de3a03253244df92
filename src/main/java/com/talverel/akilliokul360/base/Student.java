/*
 * Serializable student record that also holds the school's contact data and calls the school's API
 * on the student's behalf. Every request goes through JvrInternet to get_api_uri with form fields
 * keyed by stu_id or family_id, and most replies are only logged or shown as a toast. The profile
 * photo is stored as student_<school_number>.png in the app's private profile directory:
 * set_student_profile_image writes it, and get_profile_image and get_profile_bitmap read it, with
 * get_profile_image falling back to bundled avatars by gender. The email flow starts in
 * showFamilyEmailDialog and leads either to send_email or to newFamilyEmailDialog, which saves the
 * new address and reopens the chooser.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

 public class Student implements Serializable {
    public int stu_id;
    /**
     * Appended to school_base_address by get_api_uri, so every endpoint name is resolved against
     * the school's own server.
     */
    private static final String api_version = "/api/v1/";
    public int family_id;
    public int gender;
    public int cls_id;
    public int cls_level;
    public int school_number;
    public String cls_title;
    public String school_phone;
    public String school_city;
    public String school_state;
    public String school_title;
    public String school_email;
    public String school_base_address;
    public String school_address;
    public String school_facebook;
    public String school_instagram;
    public String school_twitter;
    /**
     * Boxed Doubles, so unlike the int fields these can hold null.
     */
    public Double school_latitude;
    public Double school_longitude;
    public String firstname;
    public String lastname;

    public String fam_father_name;
    public String fam_father_phone;
    public String fam_father_email;
    public String fam_father_job;

    public String fam_mother_name;
    public String fam_mother_phone;
    public String fam_mother_job;
    public String fam_mother_email;

    /**
     * Reset on each showFamilyEmailDialog call: false when the stored parent email is empty, in
     * which case email_mother or email_father holds a prompt string instead of an address.
     */
    private boolean email_mother_available;
    private boolean email_father_available;

    private String email_mother;
    private String email_father;

    /**
     * Initialized empty so a newly constructed Student can be iterated without a null check.
     */
    public ArrayList<MenuButtonModel> menu_information = new ArrayList<>();
    public ArrayList<MenuButtonModel> menu_education = new ArrayList<>();


    /**
     * Builds a photo URL from the given id and base path only, ignoring this object's fields; for
     * example stuid 42 and apipath "X" give "X/cdn/uploads/students/42.png".
     */
    public String get_profile_image_with_stu_id(int stuid,String apipath){
        return apipath + "/cdn/uploads/students/" + stuid + ".png";
    }

    /**
     * A null name appears as the text "null", because string concatenation converts it.
     */
    public String get_fullname(){
        return this.firstname + " " + this.lastname;
    }

    /**
     * The state comes first: state "A" and city "B" give "A, B".
     */
    public String get_citystate(){
        return this.school_state + ", " + this.school_city;
    }

    /**
     * For example, base address "S" becomes "S/api/v1/"; every request method builds JvrInternet
     * from this value.
     */
    public String get_api_uri(){
       return this.school_base_address + api_version;
    }

    /**
     * Removes from saved_students each student that fetched holds again (same stu_id), so that the
     * fetched copy takes its place when the two lists are merged.
     */
    public static void remove_fetched_again(ArrayList<Object> saved_students, ArrayList<Object> fetched) {
        for (Object f : fetched) {
            // The loop walks backwards so that removing index s does not shift entries still to be
            // checked, and it removes every saved entry sharing the stu_id.
            for (int s = saved_students.size() - 1; s >= 0; s--) {
                if (((Student) saved_students.get(s)).stu_id == ((Student) f).stu_id) {
                    saved_students.remove(s);
                }
            }
        }
    }

    public String get_profile_image(ContextWrapper cw){
        String assets_path = cw.getResources().getString(R.string.jvr_assets_path);
        String female_file                  = "avatar-female.jpg";
        String male_file                    = "avatar-male.jpg";
        // Uses the same file name as get_profile_bitmap and set_student_profile_image, keyed by
        // school_number rather than stu_id.
        String filename = "student_" + Integer.toString(this.school_number) + ".png";
        File profileDir = cw.getDir("profile", Context.MODE_PRIVATE);
        File f = new File(profileDir, filename);

        String image = null;

        if (f.exists()) {
            image = "file:///" + f.getAbsolutePath();
        }else{
            if(this.gender == 1){
                image = assets_path + male_file;
            }else if(this.gender == 2){
                image = assets_path + female_file;
            }
        }
        return image;
    }



    /**
     * Registers a device token for this student; only a successful reply stores
     * token_sended_<stu_id> = 1 in JvrDatabase.
     */
    public void set_deviceToken(String deviceToken,final Context cnt){
        RequestParams rp = new RequestParams();
        rp.put("device_token",deviceToken);
        rp.put("stu_id",this.stu_id);
        JvrInternet xhr = new JvrInternet(this.get_api_uri());


        xhr.post("set_student_family_device_token", rp, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("SONUC",res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("SONUC",response.toString());
                JvrDatabase jd = new JvrDatabase(cnt);
                jd.putInt("token_sended_" + stu_id,1);
            }

        });
    }


    /**
     * Same request shape as set_deviceToken, sent to the delete endpoint; it leaves the
     * token_sended_ flag as it is.
     */
    public void delete_deviceToken(String deviceToken,final Context cnt){
        RequestParams rp = new RequestParams();
        rp.put("device_token",deviceToken);
        rp.put("stu_id",this.stu_id);
        JvrInternet xhr = new JvrInternet(this.get_api_uri());


        xhr.post("delete_student_family_device_token", rp, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("SONUC",res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("SONUC",response.toString());
            }

        });
    }


    /**
     * Returns null when no saved file exists; BitmapFactory.decodeFile also returns null for data
     * it cannot decode.
     */
    public Bitmap get_profile_bitmap(ContextWrapper cw){
        String filename = "student_" + Integer.toString(this.school_number) + ".png";
        File profileDir = cw.getDir("profile", Context.MODE_PRIVATE);
        File f = new File(profileDir, filename);
        Bitmap myBitmap = null;
        if (f.exists()) {
                myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        return myBitmap;
    }

     /**
      * Both folders are built from school_base_address, not get_api_uri, so their paths do not
      * include /api/v1/.
      */
     public String get_pdf_folder(){
         return this.school_base_address +"/cdn/uploads/pdf_database/";
     }

     public String get_image_folder(){
         return this.school_base_address +"/cdn/uploads/images/";
     }

    /**
     * Replaces the saved photo with bmp as PNG, then uploads that file if uploadImage is true. Any
     * exception along the way is only logged. The quality value 100 has no effect for PNG.
     */
    public void set_student_profile_image(Bitmap bmp,ContextWrapper cw,boolean uploadImage,Context context){
        File directory = cw.getDir("profile", Context.MODE_PRIVATE);
        if(!directory.exists()){
            directory.mkdir();
        }

        String filename = "student_" + Integer.toString(this.school_number) + ".png";
        File mypath = new File(directory,filename);

        if(mypath.exists()){
            mypath.delete();
        }


        try {
            FileOutputStream fos = new FileOutputStream(mypath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The upload runs only after fos.close(), so the server receives the complete file; if
            // compress or close throws, nothing is uploaded.
            if(uploadImage){
                upload_student_image(mypath,context);
            }
            Log.i("IMAGE UPDATE",mypath.getAbsolutePath().toString());
        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }
    }

     /**
      * RequestParams.put with a File throws FileNotFoundException when the file is missing;
      * set_student_profile_image catches that and logs it. The server's reply is ignored.
      */
     private void upload_student_image(File f,Context context) throws FileNotFoundException {
         RequestParams rp = new RequestParams();
         rp.put("file",f);
         rp.put("stu_id",this.stu_id);
         JvrInternet xhr = new JvrInternet(this.get_api_uri());

         xhr.post("upload_profile_photo", rp, new JsonHttpResponseHandler(){
             @Override
             public void onStart() {
             }

             @Override
             public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
             }

             @Override
             public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
             }

         });
     }

    /**
     * Sends one pill's allergy choice, mapping selected to allergy_status 1 or 0; the reply is
     * ignored.
     */
    public void update_allergy_pill(int pill_id,String pill_title,boolean selected){
        RequestParams rp = new RequestParams();
        int allergy_status = selected ? 1 : 0;
        Log.i("PILL ID",Integer.toString(pill_id));
        Log.i("PILL TITLE",pill_title);
        Log.i("PILL STATUS",Integer.toString(allergy_status));

        rp.put("pill_id",pill_id);
        rp.put("pill_title",pill_title);
        rp.put("allergy_status",allergy_status);
        rp.put("stu_id",this.stu_id);

        JvrInternet xhr = new JvrInternet(this.get_api_uri());

        xhr.post("set_allergy", rp, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        });
    }

     /**
      * Sets the in-memory email, where 0 is mother and 1 is father and any other value changes
      * neither field. It then rewrites the saved student list so its copy matches this object, and
      * finally posts the change keyed by family_id.
      */
     public void update_family_email(int parentType, String email,Context context){
         if(parentType == 0){
             this.fam_mother_email = email;
         }
         if(parentType == 1){
             this.fam_father_email = email;
         }

         JvrDatabase jdb = new JvrDatabase(context);
         ArrayList<Object> saved_students = jdb.getListObject("students", Student.class);
         for(int i = 0 ; i < saved_students.size() ; i++){
             Student astu = (Student) saved_students.get(i);
             // The match is removed and this object is appended at the end, so the list order
             // changes; if no saved student matches, the list is stored unchanged.
             if(astu.stu_id == this.stu_id){
                 saved_students.remove(i);
                 saved_students.add(this);
                 break;
             }

         }
         jdb.remove("students");
         jdb.putListObject("students",saved_students);



         RequestParams rp = new RequestParams();
         rp.put("parent_type",parentType);
         rp.put("email",email);
         rp.put("family_id",this.family_id);


         JvrInternet xhr = new JvrInternet(this.get_api_uri());
         xhr.post("update_family_email", rp, new JsonHttpResponseHandler(){
             @Override
             public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
             }
         });
     }

    /**
     * Shows a two-item chooser with the mother first and the father second. An item with a stored
     * address sends the email at once. An empty item shows a localized prompt and opens
     * newFamilyEmailDialog instead. The email_* fields are refreshed on every call and read later
     * by the click listener.
     */
    public void showFamilyEmailDialog(final Context context, final String emailType){

        this.email_mother = this.fam_mother_email;
        this.email_father = this.fam_father_email;

        this.email_mother_available = true;
        this.email_father_available = true;


        if(TextUtils.isEmpty(this.email_mother)){
            this.email_mother = context.getString(R.string.email_for_mother);
            this.email_mother_available = false;
        }

        if(TextUtils.isEmpty(this.email_father)){
            this.email_father = context.getString(R.string.email_for_father);
            this.email_father_available = false;
        }

        // The listener's indexes 0 and 1 depend on this order.
        final CharSequence[] items = {this.email_mother, this.email_father};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choose_email));
        builder.setItems(items,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0){
                    if(email_mother_available){
                        send_email(email_mother,emailType,context);
                   }else{
                        newFamilyEmailDialog(0,context,emailType);
                   }
               }
                if (item == 1){
                    if(email_father_available){
                        send_email(email_father,emailType,context);
                    }else{
                        newFamilyEmailDialog(1,context,emailType);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

     /**
      * Asks for a missing address, and empty input shows an error while the dialog stays open.
      * Valid input is saved through update_family_email, the keyboard is toggled and the chooser
      * is shown again. In the new chooser that item carries the new address and sends directly.
      */
     private void newFamilyEmailDialog(final int parentType, final Context context, final String emailType){
         final AppCompatDialog dialog = new AppCompatDialog(context);
         dialog.setContentView(R.layout.layout_dialog_email_input);
         dialog.setTitle(context.getString(R.string.create_email));
         final EditText dialogText = (EditText) dialog.findViewById(R.id.txt_dialog_email);
         Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog_ok);
         dialogButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 String new_email = dialogText.getText().toString();
                 if(TextUtils.isEmpty(new_email)){
                     dialogText.setError(context.getString(R.string.error_create_email));
                 }else{
                     update_family_email(parentType,new_email,context);
                     InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                     showFamilyEmailDialog(context, emailType);
                     dialog.dismiss();
                 }
             }
         });
         dialog.show();
     }

    /**
     * Posts a student event with the date, time and title passed through as given. The reply's
     * error field picks the toast, with 0 meaning success, and a request failure shows the error
     * toast.
     */
    public void createEvent(String tarih, String saat,String etkinlik,final Context context){

        RequestParams rp = new RequestParams();

        rp.put("stu_id",this.stu_id);
        rp.put("event_date",tarih);
        rp.put("event_time",saat);
        rp.put("event_title",etkinlik);

        JvrInternet xhr = new JvrInternet(this.get_api_uri());
        xhr.post("create_student_event", rp, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable thr) {
                Toast.makeText(context,context.getString(R.string.toast_event_create_error),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getInt throws JSONException when "error" is missing; the stack trace is
                    // printed and no toast is shown.
                    int error = response.getInt("error");
                    if(error == 0){
                        Toast.makeText(context,context.getString(R.string.toast_event_created),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,context.getString(R.string.toast_event_create_error),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the class details and email_type for this student to the chosen address; the toasts
     * follow the same error-field rule as createEvent.
     */
    private void send_email(String email, String emailType, final Context context) {
        RequestParams rp = new RequestParams();
        rp.put("stu_id",this.stu_id);
        rp.put("cls_id",this.cls_id);
        rp.put("cls_title",this.cls_title);
        rp.put("cls_level",this.cls_level);
        rp.put("email",email);
        rp.put("email_type",emailType);

        JvrInternet xhr = new JvrInternet(this.get_api_uri());
        xhr.post("send_email_to_parent", rp, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable thr) {
                Toast.makeText(context,context.getString(R.string.toast_mail_send_error),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int error = response.getInt("error");
                    if(error == 0){
                        Toast.makeText(context,context.getString(R.string.toast_mail_sended),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,context.getString(R.string.toast_mail_send_error),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

 }
