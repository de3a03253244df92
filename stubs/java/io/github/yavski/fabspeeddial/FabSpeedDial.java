// Stand-in for FabSpeedDial: a round button that opens its layout's menu (app:fabMenu) as buttons and reports the chosen item.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class FabSpeedDial extends LinearLayout {

    private final LinearLayout items;
    private SimpleMenuListenerAdapter listener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        items.setVisibility(GONE);
        addView(items);
        // The button always shows the platform's add icon, whatever the layout sets; the library
        // takes its icon from an attribute.
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(fab);

        int menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if ("fabMenu".equals(attrs.getAttributeName(i))) menuRes = attrs.getAttributeResourceValue(i, 0);
        PopupMenu popup = new PopupMenu(context, this);
        popup.inflate(menuRes);
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Items become plain buttons with the icon at the start, not the library's small round
            // buttons.
            Button button = new Button(context);
            button.setText(item.getTitle());
            button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.setVisibility(GONE);
                    if (listener != null) listener.onMenuItemSelected(item);
                }
            });
            items.addView(button);
        }
    }

    public void setMenuListener(SimpleMenuListenerAdapter listener) {
        this.listener = listener;
    }
}
