/*
 * Loads the teacher's bus services from the server and lists them; picking one opens
 * ServiceDetailActivity with that ServiceModel and closes this list. Credentials and the server
 * base come from JvrDatabase, and api_version comes from the manifest meta-data. fillServicesList
 * runs once from onCreate and turns the JSON reply into ServiceModel and ServiceStudentModel
 * objects in servicesList, which the adapter then shows.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListActivity extends AppCompatActivity {

    private String api_base;
    private String tch_u;
    private String tch_p;
    private String api_version;
    private JvrDatabase jdb;
    private ListView list_services;
    /**
     * Filled only by fillServicesList and shared with the adapter, so click positions index it
     * directly.
     */
    private ArrayList<ServiceModel> servicesList = new ArrayList<>();
    private ServiceListAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.services_bus));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        // Kept for the response callbacks, where this refers to the handler object rather than the
        // activity.
        context = this;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            api_version = ai.metaData.getString("api_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        list_services = (ListView) findViewById(R.id.list_services);
        list_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes servicesList, which is the adapter's own list, so rows and
                // models match.
                open_service_detail(servicesList.get(position));
            }
        });
        this.jdb = new JvrDatabase(this);
        api_base = jdb.getString("school_api");
        tch_u = jdb.getString("tch_username");
        tch_p = jdb.getString("tch_password");
        fillServicesList();

    }

    private void open_service_detail(ServiceModel sm) {
        Intent intent = new Intent(ServiceListActivity.this, ServiceDetailActivity.class);
        intent.putExtra("service", sm);
        startActivity(intent);
        // Because this list is finished, going back from the detail screen does not return here.
        finish();
    }

    /**
     * Posts the credentials to get_service_bus_list. The progress dialog opens in onStart and
     * closes in onFinish, whether the call succeeds or fails.
     */
    private void fillServicesList() {
        final JvrDialog jdg = new JvrDialog(this);
        RequestParams rp = new RequestParams();
        rp.put("username", tch_u);
        rp.put("password", tch_p);
        JvrInternet jit = new JvrInternet(api_base+"/api/"+api_version);
        jit.post("get_service_bus_list", rp, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                jdg.start_progress(getString(R.string.services_bus), getString(R.string.general_loading));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getInt throws when "error" is missing; the catch below then shows the
                    // no-service layout.
                    int error = response.getInt("error");
                    // Only error 0 is read as a list, and any other value shows the no-service
                    // layout. An empty list still sets an empty adapter and shows the list, not
                    // the no-service layout.
                    if (error == 0) {
                        JSONArray liste = response.getJSONArray("list");
                        for (int i = 0; i < liste.length(); i++) {
                            ServiceModel sm = new ServiceModel();
                            // Each entry needs id, plate, driver, area and students, and each
                            // student needs all six keys. A missing key throws JSONException,
                            // which is caught below: servicesList keeps the entries parsed so far,
                            // but no adapter is set and the no-service layout shows.
                            sm.id = liste.getJSONObject(i).getInt("id");
                            sm.plate        = liste.getJSONObject(i).getString("plate");
                            sm.driver_title = liste.getJSONObject(i).getString("driver");
                            sm.area         = liste.getJSONObject(i).getString("area");
                            JSONArray jsonStudents = liste.getJSONObject(i).getJSONArray("students");
                            for (int s = 0; s < jsonStudents.length(); s ++) {
                                ServiceStudentModel ssm = new ServiceStudentModel();
                                ssm.id          = jsonStudents.getJSONObject(s).getInt("stu_id");
                                ssm.title       = jsonStudents.getJSONObject(s).getString("stu_title");
                                ssm.rc_tam      = jsonStudents.getJSONObject(s).getInt("rc_tam");
                                ssm.rc_yarim    = jsonStudents.getJSONObject(s).getInt("rc_yarim");
                                ssm.rc_nobetci  = jsonStudents.getJSONObject(s).getInt("rc_nobetci");
                                ssm.rc_gec      = jsonStudents.getJSONObject(s).getInt("rc_gec");
                                // Students go into the list created with each ServiceModel, so the
                                // detail screen receives them together with the model.
                                sm.students.add(ssm);
                            }
                            servicesList.add(sm);
                        }
                        // The adapter is set only after every entry has parsed.
                        adapter = new ServiceListAdapter(context, servicesList);
                        list_services.setAdapter(adapter);
                        list_services.setVisibility(View.VISIBLE);
                        ((LinearLayout)findViewById(R.id.lay_noservice)).setVisibility(View.GONE);
                    } else {
                        list_services.setVisibility(View.GONE);
                        ((LinearLayout)findViewById(R.id.lay_noservice)).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // getInt hatasında veya getString hatasında problem olursa
                    list_services.setVisibility(View.GONE);
                    ((LinearLayout)findViewById(R.id.lay_noservice)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures only log the response text; neither the list nor the
                // no-service layout is switched.
                Log.i("HATA", responseString);
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
