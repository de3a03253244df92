/*
 * Wraps two kinds of dialog for one Context. The first is a single reusable, non-cancelable
 * progress dialog that start_progress shows and stop_progress dismisses. The second is a
 * one-button styled alert, built fresh on each show_alert call.
 */
package com.talverel.akilliokul360.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

// CLASS FOR DIALOGS
public class JvrDialog {

    private Context context;
    /**
     * Created once in the constructor and reused, so start_progress and stop_progress always act
     * on the same instance.
     */
    private ProgressDialog pg;

    public JvrDialog(Context context) {
        this.context = context;
        pg = new ProgressDialog(context);
    }

    public void start_progress(String baslik, String mesaj) {
        pg.setTitle(baslik);
        pg.setMessage(mesaj);
        // The user cannot close the dialog with back or an outside tap, so only stop_progress
        // removes it.
        pg.setCancelable(false);
        pg.show();
    }

    public void stop_progress() {
        pg.dismiss();
    }

    public void show_alert(String alert_title, String alert_message, String btn_ok_title, int alert_icon, int alert_header_color) {

        MaterialStyledDialog dialog = new MaterialStyledDialog(context)
                .setTitle(alert_title)
                .setIcon(alert_icon)
                .setHeaderColor(alert_header_color)
                .setDescription(alert_message)
                .setPositive(btn_ok_title, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // OK
                    }
                })
                .build();
        dialog.show();
    }
}
