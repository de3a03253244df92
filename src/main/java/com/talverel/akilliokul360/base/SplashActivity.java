/*
 * Launch screen that installs the crash handler, reads two saved values from JvrDatabase and
 * routes to the intro, the student picker or the main screen. When skip_intro is false the intro
 * always opens; when it is true, start_action chooses between SelectStudentActivity and opening
 * the saved start_student in MainActivity.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class SplashActivity extends AppCompatActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is configured before install so that a crash shows error details and
        // does not restart the app.
        CustomActivityOnCrash.setEnableAppRestart(false);
        CustomActivityOnCrash.setShowErrorDetails(true);
        CustomActivityOnCrash.install(this);
        setContentView(R.layout.activity_splash);
        JvrDatabase jdb = new JvrDatabase(this);
        boolean skip_intro = jdb.getBoolean("skip_intro");
        String start_action = jdb.getString("start_action");
        Log.i("ACTION",start_action);
        if(skip_intro){
            // If start_action matches neither value, no activity is started and the splash screen
            // stays open.
            if(start_action.equals("select_student")){
                Intent intent_select_student = new Intent(this,SelectStudentActivity.class);
                intent_select_student.putExtra("hack",1);
                startActivity(intent_select_student);
                finish();
                System.exit(0);
            }else if(start_action.equals("open_student")){
                // start_student is stored as a serialized object and read back by class, then
                // passed to MainActivity as the "student" extra.
                Student opening_student = (Student)jdb.getObject("start_student", Student.class);
                openStudent(opening_student);
                finish();
            }
        }else{
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            finish();
            System.exit(0);
        }
    }

    private void openStudent(Student current_student) {
        Intent main_intent = new Intent(this,MainActivity.class);
        main_intent.putExtra("student",current_student);
        startActivity(main_intent);
        finish();
        System.exit(0);
    }
    
}
