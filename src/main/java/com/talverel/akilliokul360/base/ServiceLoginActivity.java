/*
 * Sign-in screen that writes the entered school address, username and password into JvrDatabase
 * under fixed keys, then opens ServiceListActivity. No check is made here, so empty fields are
 * stored as empty strings.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

/**
 * The bus driver's sign-in: stores the school address and the teacher's credentials that
 * ServiceListActivity and ServiceDetailActivity read, then opens the services list. The server
 * checks the credentials on get_service_bus_list.
 */
public class ServiceLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.btn_tch_service));

        // Writes use apply, so they are already in memory when the next activity starts and reads
        // there see them.
        final JvrDatabase jdb = new JvrDatabase(this);
        final EditText txt_school = (EditText) findViewById(R.id.txt_school_api);
        final EditText txt_username = (EditText) findViewById(R.id.txt_tch_username);
        final EditText txt_password = (EditText) findViewById(R.id.txt_tch_password);

        findViewById(R.id.btn_service_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address and username are trimmed; the password is stored exactly as typed,
                // spaces included.
                jdb.putString("school_api", txt_school.getText().toString().trim());
                jdb.putString("tch_username", txt_username.getText().toString().trim());
                jdb.putString("tch_password", txt_password.getText().toString());
                // This screen stays on the back stack, so back returns to the filled form.
                startActivity(new Intent(ServiceLoginActivity.this, ServiceListActivity.class));
            }
        });
    }
}
