// Stand-in for MaterialStyledDialog: an alert with a coloured header and icon, title, text and one button, on material-dialogs.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    private final Context context;
    private final MaterialDialog.Builder builder;
    private final ImageView header;
    private final TextView title;
    private final TextView description;
    private MaterialDialog dialog;

    public MaterialStyledDialog(Context context) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // The header is a plain padded image with no icon animation, which the library adds by
        // default.
        header = new ImageView(context);
        header.setPadding(pad, pad * 2, pad, pad * 2);
        view.addView(header);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, 0);
        view.addView(title);
        description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setPadding(pad, pad, pad, 0);
        view.addView(description);
        builder = new MaterialDialog.Builder(context).customView(view, false);
    }

    public MaterialStyledDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MaterialStyledDialog setIcon(int drawableRes) {
        header.setImageResource(drawableRes);
        return this;
    }

    public MaterialStyledDialog setHeaderColor(int colorRes) {
        header.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public MaterialStyledDialog setDescription(String text) {
        description.setText(text);
        return this;
    }

    public MaterialStyledDialog setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
        builder.positiveText(text).onPositive(callback);
        return this;
    }

    public MaterialStyledDialog build() {
        dialog = builder.build();
        return this;
    }

    public void show() {
        dialog.show();
    }
}
