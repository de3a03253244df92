/*
 * Loads one set of a student's notifications from the server and lists them. The fragment's
 * "notfy_type" argument is sent as not_status, so each tab asks for a different set.
 * fill_notfy_list posts get_notification_list with stu_id and not_status and shows a progress
 * dialog for as long as the request runs. When the reply's "error" field is 0, it rebuilds
 * notfyList from the "notifications" array and binds a new adapter; any other value shows the
 * empty layout instead. Tapping a row opens the detail screen for the list entry at the same
 * index.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment {

    private Context mContext;
    private ListView myList;
    private NotificatonListAdaptor adapter;
    /**
     * Filled by the response handler and read by the click listener. Because the adapter draws
     * this same list, row index i is also the index of its model here.
     */
    private ArrayList<NotificationModel> notfyList = new ArrayList<NotificationModel>();
    private LinearLayout layempty;
    private int notfy_type;
    private Student stu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notify_list, container, false);
        Bundle args = getArguments();
        // Both arguments must be set, as create_fragment in the list activity does; a missing
        // bundle would fail here.
        notfy_type = args.getInt("notfy_type");
        stu = (Student) args.getSerializable("stu");
        mContext = getContext();

        myList = (ListView) rootView.findViewById(R.id.list_notfy);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's getItem returns only the position, so the model is taken from
                // notfyList by that index.
                open_notfy_detail(notfyList.get(i));

            }
        });

        layempty = (LinearLayout) rootView.findViewById(R.id.lay_emptyList);

        // The fetch runs each time the view is created, including when the pager re-adds this page
        // after a detail screen returns.
        fill_notfy_list(notfy_type);

        return rootView;
    }

    public void fill_notfy_list(final int notfy_type) {
        // onStart shows the dialog and onFinish closes it, so it stays up for exactly the
        // request's life.
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());

        RequestParams rp = new RequestParams();
        rp.put("stu_id", stu.stu_id);
        // The type code goes to the server as not_status; the activity sends 0 for the first tab
        // and 1 for the second.
        rp.put("not_status", notfy_type);

        xhr.post("get_notification_list", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.notifies), getString(R.string.general_loading));
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply that comes after the fragment has left its activity changes nothing.
                if (!isAdded()) {
                    return;
                }
                try {
                    // A reply without an "error" field throws JSONException, which the catch below
                    // turns into the failure toast.
                    int is_error = response.getInt("error");

                    if (is_error == 0) {
                        JSONArray notfy_array = response.getJSONArray("notifications");
                        // Cleared before refilling, so loading the page again does not add the
                        // same notifications twice.
                        notfyList.clear();

                        // Each element must carry every key read below; getInt and getString throw
                        // on a missing key, which ends the loop and reaches the catch.
                        for (int i = 0; i < notfy_array.length(); i++) {
                            NotificationModel notfy = new NotificationModel();
                            JSONObject notfy_json = notfy_array.getJSONObject(i);
                            notfy.notfy_id = notfy_json.getInt("not_id");
                            notfy.notfy_title = notfy_json.getString("not_title");
                            notfy.notfy_readed_datetime = notfy_json.getString("not_read_datetime");
                            notfy.notfy_content = notfy_json.getString("not_content");
                            notfy.notfy_is_answered = notfy_json.getInt("not_answered");
                            notfy.notfy_time = notfy_json.getString("not_time");
                            notfy.notfy_mem_answer = notfy_json.getInt("not_mem_answer");
                            notfy.notfy_date = notfy_json.getString("not_date");
                            notfy.notfy_is_member_readed = notfy_json.getInt("not_mem_read");
                            notfy.notfy_type = notfy_json.getInt("not_type");
                            notfyList.add(notfy);
                        }

                        // A new adapter is bound on each load, so the list shows the refilled
                        // notfyList from its first row.
                        adapter = new NotificatonListAdaptor(getActivity(), notfyList);
                        myList.setAdapter(adapter);

                        myList.setVisibility(View.VISIBLE);
                        layempty.setVisibility(View.GONE);

                    } else {
                        // A nonzero error is shown as an empty list rather than as a failure.
                        myList.setVisibility(View.GONE);
                        layempty.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends reading errors down the same path as a failed request, so the user
                    // sees one error message for both.
                    onFailure(statusCode, headers, response.toString(), e);
                }
            }

            // A failed request, or a reply that can't be read, leaves the list as it was and
            // tells the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(myList.getContext(), R.string.error_request, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void open_notfy_detail(NotificationModel ntf) {
        Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);

        intent.putExtra("student", stu);
        intent.putExtra("notification", ntf);

        // Request code 1. The result goes to the host activity's onActivityResult, which refreshes
        // both tabs.
        startActivityForResult(intent, 1);
    }
}
