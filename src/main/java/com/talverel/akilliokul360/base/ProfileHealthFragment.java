/*
 * Loads the student's pill list from the server and shows each pill as a checkable row.
 * onCreateView takes the Student from the hosting StudentProfileActivity and finds the list view,
 * then fillArray posts stu_id to "get_allergypill_list". On success each entry of "pill_list"
 * becomes a ProfileHealthListModel, and a ProfileHealthListAdapter that also holds the Student
 * takes over the rows and reports later check changes. A progress dialog runs from onStart to
 * onFinish.
 */
package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHealthFragment extends Fragment {

    private Student stu;

    private ListView listView;
    private ProfileHealthListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_health, container, false);

        // TAKE PARAMS FROM PARENT ACTIVITY
        StudentProfileActivity spa = (StudentProfileActivity) getActivity();
        this.stu = spa.stu;

        listView = (ListView) rootView.findViewById(R.id.lst_ilaclar);
        // The request is asynchronous, so the list stays empty until the response arrives.
        fillArray();

        return rootView;
    }

    private void fillArray() {
        // open dialog
        final JvrDialog jdg = new JvrDialog(getContext());

        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("stu_id",stu.stu_id);
        xhr.post("get_allergypill_list", rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String slc;
                Boolean durum;
                try {
                    int is_error = response.getInt("error");
                    // A nonzero "error" leaves the list without rows and shows no message.
                    if (is_error == 0) {
                        // get json array from response
                        ArrayList<ProfileHealthListModel> list_ilac = new ArrayList<>();
                        JSONArray ilacArray = response.getJSONArray("pill_list");
                        for (int i = 0; i < ilacArray.length(); i++) {
                            JSONObject row = (JSONObject) ilacArray.get(i);
                            ProfileHealthListModel ilac = new ProfileHealthListModel();
                            slc = row.getString("selected");
                            // "selected" arrives as a string: "1" gives true, while "0" or any
                            // other value, e.g. "true", leaves it false.
                            durum = false;
                            if (slc.equals("1")) {
                                durum = true;
                            }
                            if (slc.equals("0")) {
                                durum = false;
                            }
                            ilac.ilac_id = row.getInt("pill_id");
                            ilac.ilac_title = row.getString("pill_title");
                            ilac.selected = durum;
                            list_ilac.add(ilac);
                        }
                        // Any exception while building or attaching the adapter is dropped,
                        // leaving the list without rows.
                        try {
                            adapter = new ProfileHealthListAdapter(getActivity(), list_ilac, stu);
                            listView.setAdapter(adapter);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is logged and a short error toast is shown.
                    Toast.makeText(listView.getContext(), R.string.error_request, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // failed
            }

            // The progress dialog covers the request from start to finish, whether it succeeds or
            // fails.
            @Override
            public void onStart() {
                // started
                jdg.start_progress(getString(R.string.pills), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                // finished
                jdg.stop_progress();
            }

        });
    }

}
