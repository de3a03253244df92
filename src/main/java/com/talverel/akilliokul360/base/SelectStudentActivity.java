/*
 * Lists the students saved on the device and opens the chosen one in MainActivity. onCreate
 * installs a crash handler and, unless the "hack" extra is nonzero, turns a notification payload
 * into the attach map. It then loads the stored Student list from JvrDatabase under the key
 * "students" and builds one card per student in the same order. Because of that ordering, a card's
 * position indexes saved_students. Tapping a card passes that student and attach on to
 * MainActivity, and the floating button leads to RegisterCardActivity; both paths close this
 * screen.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.listeners.RecyclerItemClickListener;
import com.dexafree.materialList.view.MaterialListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectStudentActivity extends AppCompatActivity {
    /**
     * Cards are built in this list's order, so onItemClick can use the card position directly as
     * an index here.
     */
    ArrayList<Object> saved_students;
    MaterialListView mListView;
    Activity act;
    Context mContext;
    JvrDatabase jdb;
    /**
     * Stays null unless a recognised notification action was parsed, and is handed to MainActivity
     * unchanged.
     */
    HashMap<String, String> attach;
    /**
     * Bundle.getInt returns 0 for a missing key, so a launch without this extra parses the
     * notification payload.
     */
    int hack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash handling is configured and installed before anything else, so it covers the rest
        // of setup.
        CustomActivityOnCrash.setEnableAppRestart(false);
        CustomActivityOnCrash.setShowErrorDetails(true);
        CustomActivityOnCrash.install(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            hack = extras.getInt("hack");

        if(hack == 0)
            set_notification_attachs();

        setContentView(R.layout.activity_select_student);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        act = this;
        jdb = new JvrDatabase(mContext);

        // Entries come back typed as Object and are cast to Student where they are used.
        saved_students = jdb.getListObject("students", Student.class);


        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_semibold.ttf");
        TextView txt_toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txt_toolbar_title.setTypeface(font);


        mListView = (MaterialListView) findViewById(R.id.material_listview);

        final LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
        // The empty view appears when the adapter holds no cards, for example when no students are
        // saved.
        mListView.setEmptyView(emptyView);

        fillArray();


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.btn_fab_add_student);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_add_student = new Intent(SelectStudentActivity.this, RegisterCardActivity.class);
                startActivity(intent_add_student);
                // finish removes this screen, so returning from registration does not land on this
                // list.
                finish();
            }
        });


        mListView.addOnItemTouchListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull Card card, int position) {
                openStudent((Student) saved_students.get(position));
            }

            @Override
            public void onItemLongClick(@NonNull Card card, int position) {
            }
        });


    }

    /**
     * Turns the "action" of the JSON in extra "u" into a single-entry attach map keyed by that
     * action. An unknown action, or no "u" at all, leaves attach null. A JSON error is logged and
     * attach keeps whatever it held.
     */
    private void set_notification_attachs(){
        String u = getIntent().getStringExtra("u");
        if (u == null) {
            return;
        }
        try {
            JSONObject ntf_json = new JSONObject(u);

            String ntf_action = ntf_json.getString("action");
            // Each matching action replaces attach with a fresh map, so attach holds exactly one
            // entry whose key is the action name.
            if (ntf_action.equals("open_notification")) {
                String ntf_token = ntf_json.getString("token");
                attach = new HashMap<>();
                attach.put("open_notification", ntf_token);
            }

            if (ntf_action.equals("open_polls")) {
                attach = new HashMap<>();
                attach.put("open_polls", "");
            }
            if (ntf_action.equals("open_album")) {
                String album_title = ntf_json.getString("album_title");
                int album_id = ntf_json.getInt("album_id");
                attach = new HashMap<>();
                // Title and id are joined with "~"; for example, album_title "Gezi" and album_id 5
                // give "Gezi~5".
                attach.put("open_album", album_title + "~" + album_id);
            }
            if (ntf_action.equals("open_messages")) {
                attach = new HashMap<>();
                attach.put("open_messages", "");
            }
            if (ntf_action.equals("open_dayreport")) {
                attach = new HashMap<>();
                attach.put("open_dayreport", "");
            }
            if (ntf_action.equals("open_service")) {
                attach = new HashMap<>();
                attach.put("open_service", "");
            }
            if (ntf_action.equals("open_homeworks")) {
                attach = new HashMap<>();
                attach.put("open_homeworks", "");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All cards are built first and then added to the adapter in one call, keeping the
     * saved_students order.
     */
    private void fillArray() {
        List<Card> cards = new ArrayList<>();

        for (int i = 0; i < saved_students.size(); i++) {
            Student ogr = (Student) saved_students.get(i);
            cards.add(createStudentCard(ogr));
        }

        mListView.getAdapter().addAll(cards);
    }


    private Card createStudentCard(Student stu) {
        // The profile image is resolved against a wrapper around the application context rather
        // than this activity.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        return new Card.Builder(this)
                .setTag("STUDENT_CARD")
                .withProvider(new StudentCardProvider())
                .setActivity(act)
                .setAdSoyad(stu.get_fullname())
                .setOkulAdi(stu.school_title)
                .setSinifAdi(stu.cls_title)
                .setProfileImage(stu.get_profile_image(cw))
                .setOkulSehir(stu.get_citystate())
                .endConfig()
                .build();
    }

    /**
     * The Student goes into the intent as an extra. finish drops this list from the back stack, so
     * back from MainActivity does not return here.
     */
    private void openStudent(Student current_student) {
        Intent main_intent = new Intent(this, MainActivity.class);
        main_intent.putExtra("student", current_student);
        main_intent.putExtra("attach", attach);

        startActivity(main_intent);
        finish();
    }

}
