/*
 * Shows one notification handed over by the caller and lets the user answer it. When the
 * notification's read flag is 0, onCreate asks the server to mark it read. For a notification
 * whose type is not 0 and that is not yet answered, a speed-dial menu offers agree or disagree,
 * posts the choice through send_answer and closes the screen. Both the "student" and
 * "notification" extras must be present, because onCreate reads the notification's fields straight
 * away. Answering or going back both set result code 1; the list activity's onActivityResult then
 * refreshes its pager.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

public class NotificationDetailActivity extends AppCompatActivity {

    /**
     * Kept in a field so the speed-dial listener, which runs after onCreate returns, can answer
     * for the same notification.
     */
    private NotificationModel ntf;
    private Student stu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        Intent i = getIntent();
        stu = (Student) i.getSerializableExtra("student");
        ntf = (NotificationModel) i.getSerializableExtra("notification");

        // The read request goes out only when the flag is 0, so opening an already read
        // notification sends nothing to the server.
        if (ntf.notfy_is_member_readed == 0) {
            ntf.read_notification(stu);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.notification_detail_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        setTitle(getString(R.string.notfy_detail));
        toolbar.setSubtitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        final TextView txt_title = (TextView) findViewById(R.id.txt_detail_title);

        txt_title.setText(ntf.notfy_title);
        TextView txt_detail = (TextView) findViewById(R.id.txt_detail);
        txt_detail.setText(ntf.notfy_content);

        final FabSpeedDial fabNtfyButton = (FabSpeedDial) findViewById(R.id.fab_notfy);

        // Type 0 always hides the menu. Any other type shows it only while the answered flag is 0;
        // for example type 1 with answered 0 shows it, and type 1 with answered 1 hides it.
        if(ntf.notfy_type == 0) {
            fabNtfyButton.setVisibility(View.GONE);
        } else {
            if(ntf.notfy_is_answered == 0) {
                fabNtfyButton.setVisibility(View.VISIBLE);
            } else {
                fabNtfyButton.setVisibility(View.GONE);
            }
        }

        // Answer code 1 means agree and 2 means disagree. The screen closes with result 1 right
        // after posting, without waiting for the server's reply.
        fabNtfyButton.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_agree:
                        ntf.send_answer(1, stu);
                        setResult(1);
                        finish();
                        break;
                    case R.id.action_disagree:
                        ntf.send_answer(2, stu);
                        setResult(1);
                        finish();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds an intro overlay around target with a one-second delay, centred minimum focus and
     * fade animation; circlePadding widens the highlight and uniq_id is passed as the intro's
     * usage id.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding, View target) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(1000)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(info_text)
                .setTarget(target)
                .setUsageId(uniq_id)
                .setTargetPadding(circlePadding)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow goes through onBackPressed, so it also sets result 1 before the screen
        // closes.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, or the caller would not get it.
        setResult(1);
        super.onBackPressed();
    }
}
