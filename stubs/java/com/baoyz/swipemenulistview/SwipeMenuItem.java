// Stand-in for SwipeMenuListView's SwipeMenuItem: one menu button's look (background, width, title).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

    private final Context context;
    private int background;
    private int width;
    private int titleColor;
    private String title;
    private int titleSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    TextView make_button(Context viewContext) {
        TextView button = new TextView(viewContext);
        // A background must be set before the button is made: with the default 0 the resource
        // lookup throws, while the library leaves the button without a background.
        button.setBackground(ContextCompat.getDrawable(context, background));
        button.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(titleColor);
        button.setTextSize(titleSize);
        button.setText(title);
        return button;
    }
}
