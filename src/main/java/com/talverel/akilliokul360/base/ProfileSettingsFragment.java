/*
 * Lets the user choose whether the app starts on this student and whether this student's
 * notifications are on, storing both choices in JvrDatabase. On view creation the two switches are
 * set from the stored "start_action", "start_student" and per-student "notfy_enabled_" values. The
 * listeners are attached only afterwards, so those initial settings write nothing. Later toggles
 * write back, and the notification switch also registers or removes the device id through the
 * Student.
 */
package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;

public class ProfileSettingsFragment extends Fragment {

    private Student stu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        // TAKE PARAMS FROM PARENT ACTIVITY
        StudentProfileActivity spa = (StudentProfileActivity) getActivity();
        this.stu = spa.stu;

        // CHECKBOX CONTROLLERS
        SwitchButton chk_start = (SwitchButton) rootView.findViewById(R.id.chk_start_student);
        SwitchButton chk_notfy = (SwitchButton) rootView.findViewById(R.id.chk_notifications);

        // get startOptions
        final JvrDatabase jdb = new JvrDatabase(getContext());
        String start_action = jdb.getString("start_action");
        Student opening_student = (Student) jdb.getObject("start_student", Student.class);

        // get notfy Options
        int notfy_enabled = jdb.getInt("notfy_enabled_" + this.stu.stu_id);

        // decide Checkbox -> Action to start Opening
        if(start_action.equals("select_student")){
            chk_start.setCheckedImmediately(false);
        }
        else{
            if(opening_student.stu_id == this.stu.stu_id)
                chk_start.setCheckedImmediately(true);
            else
                chk_start.setCheckedImmediately(false);
        }

        // decide Checkbox -> Enable Notifications
        if(notfy_enabled == 1) {
            chk_notfy.setCheckedImmediately(true);
        }
        else{
            chk_notfy.setCheckedImmediately(false);
        }

        // set actions
        chk_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Turning the switch on stores the student with the action; turning it off
                    // changes only the action and leaves "start_student" stored.
                    jdb.putObject("start_student", stu);
                    jdb.putString("start_action", "open_student");
                } else{
                    jdb.putString("start_action", "select_student");
                }
            }
        });

        chk_notfy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The flag is stored before the device id is sent, using the same per-student
                    // key that was read above.
                    jdb.putInt("notfy_enabled_" + stu.stu_id, 1);
                    // The device's ANDROID_ID is the identifier the Student registers here and
                    // removes when the switch is turned off.
                    String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    stu.set_deviceToken(android_id, getActivity());
                } else{
                    jdb.putInt("notfy_enabled_" + stu.stu_id, 0);
                    String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    stu.delete_deviceToken(android_id, getActivity());
                }
            }
        });

        return rootView;
    }
}
