/*
 * Copies the six mother and father contact fields of the hosting StudentProfileActivity's student
 * into six TextViews each time the view is created.
 */
package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ProfileFamilyFragment extends Fragment {

    private Student stu;
    private TextView txt_mother_name, txt_mother_phone, txt_mother_email, txt_father_name, txt_father_phone, txt_father_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_family, container, false);

        // TAKE PARAMS FROM PARENT ACTIVITY
        StudentProfileActivity spa = (StudentProfileActivity) getActivity();
        stu = spa.stu;

        // TEXT INITS
        txt_mother_name = (TextView) rootView.findViewById(R.id.mother_name);
        txt_mother_phone = (TextView) rootView.findViewById(R.id.mother_phone);
        txt_mother_email = (TextView) rootView.findViewById(R.id.mother_email);
        txt_father_name = (TextView) rootView.findViewById(R.id.father_name);
        txt_father_phone = (TextView) rootView.findViewById(R.id.father_phone);
        txt_father_email = (TextView) rootView.findViewById(R.id.father_email);

        // set family
        txt_mother_name.setText(stu.fam_mother_name);
        txt_mother_phone.setText(stu.fam_mother_phone);
        txt_mother_email.setText(stu.fam_mother_email);
        txt_father_name.setText(stu.fam_father_name);
        txt_father_phone.setText(stu.fam_father_phone);
        txt_father_email.setText(stu.fam_father_email);

        return rootView;
    }

}
