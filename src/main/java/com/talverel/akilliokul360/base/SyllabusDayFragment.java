/*
 * Loads and shows one weekday of a class timetable. onCreateView reads the day number and student
 * from the fragment arguments, turns the day into a HAFTAICI value and calls getSyllabusDay. That
 * method posts a get_syllabus request with the student's class id and the day's number, with a
 * progress dialog open for the duration of the request. On success the reply's rows become
 * SyllabusDayModel objects shown in the list, while a nonzero error flag shows the empty layout
 * instead.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusDayFragment extends Fragment {
    private ArrayList<SyllabusDayModel> dersProgrami = new ArrayList<SyllabusDayModel>();
    private SyllabusDayAdaptor adapter;
    private LinearLayout layEmpty;
    private ListView myList;
    private Context mContext;
    private int day;
    private Student stu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_syllabus_day, container, false);
        // Arguments must be set before the view is made, as GunlerPagerAdapter does; a day outside
        // 1 to 5 starts no request and leaves both views as the layout defines them.
        Bundle args = getArguments();
        day = args.getInt("day");
        stu = (Student) args.getSerializable("stu");

        mContext = getContext();
        myList = (ListView) rootView.findViewById(R.id.list_syllabus);
        layEmpty = (LinearLayout) rootView.findViewById(R.id.lay_emptyList);

        if (day == 1) {
            getSyllabusDay(HAFTAICI.PAZARTESI);
        }

        if (day == 2) {
            getSyllabusDay(HAFTAICI.SALI);
        }

        if (day == 3) {
            getSyllabusDay(HAFTAICI.CARSAMBA);
        }

        if (day == 4) {
            getSyllabusDay(HAFTAICI.PERSEMBE);
        }

        if (day == 5) {
            getSyllabusDay(HAFTAICI.CUMA);
        }

        return rootView;
    }

    public void getSyllabusDay(final HAFTAICI gun) {
        // Final so the anonymous handler can open it in onStart and close it in onFinish.
        final JvrDialog jdg = new JvrDialog(mContext);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        // The day travels as the enum's number, so CARSAMBA sends day=3, the same number the
        // fragment received.
        rp.put("day", gun.getValue());

        xhr.post("get_syllabus", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                jdg.start_progress(getString(R.string.syllabus), getString(R.string.general_loading));
            }

            @Override
            public  void onFinish() {
                jdg.stop_progress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request only shows a toast; the list and empty layout stay as they
                // were.
                Toast.makeText(mContext, R.string.error_request, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply that comes after the fragment has left its activity changes nothing.
                if (!isAdded()) {
                    return;
                }
                try {
                    // The reply needs an integer "error": 0 means the "syllabus" array is read,
                    // and any other value hides the list and shows the empty layout.
                    int is_error = response.getInt("error");
                    if (is_error == 0) {

                        JSONArray dp = response.getJSONArray("syllabus");

                        // Cleared first so a repeated load replaces rows rather than appending to
                        // them.
                        dersProgrami.clear();

                            for (int i = 0; i < dp.length(); i++) {

                                SyllabusDayModel sdm = new SyllabusDayModel();
                                JSONObject dgun = dp.getJSONObject(i);

                                // Each row needs all four string keys; a missing one throws
                                // JSONException, which ends parsing with only a stack trace, so
                                // the adapter is not replaced and the views keep their state.
                                sdm.lesson_title  = dgun.getString("syb_ders");
                                sdm.teacher_title = dgun.getString("syb_ogretmen");
                                sdm.lesson_start_time = dgun.getString("syb_baslama_saat");
                                sdm.lesson_end_time   = dgun.getString("syb_bitis_saat");

                                dersProgrami.add(sdm);
                            }

                        // A fresh adapter is set on each success; an empty array still shows the
                        // list rather than the empty layout.
                        adapter = new SyllabusDayAdaptor(getActivity(), dersProgrami);
                        myList.setAdapter(adapter);

                        myList.setVisibility(ListView.VISIBLE);
                        layEmpty.setVisibility(LinearLayout.GONE);
                    } else {
                        myList.setVisibility(ListView.GONE);
                        layEmpty.setVisibility(LinearLayout.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Weekdays whose numbers, 1 for PAZARTESI up to 5 for CUMA, are sent as the request's day
     * parameter.
     */
    private enum HAFTAICI {
        PAZARTESI(1),
        SALI(2),
        CARSAMBA(3),
        PERSEMBE(4),
        CUMA(5);

        private final int id;

        HAFTAICI(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }
}
