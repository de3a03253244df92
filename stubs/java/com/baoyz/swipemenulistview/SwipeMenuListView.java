// Stand-in for SwipeMenuListView: a ListView whose row, swiped left or long-pressed, shows its menu buttons and reports the one tapped.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int slop;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private float downX, downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Opening a row's menu by long press exists only in this stub; in the library a menu opens
        // only by swiping.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                open_menu(position);
                return true;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                openPosition = INVALID_POSITION;
            }
        });
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
                View item = adapter.getView(position, row.getChildCount() > 0 ? row.getChildAt(0) : null, parent);
                row.removeAllViews();
                row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                // The open row gets its buttons laid out after the item, which keeps weight 1 and
                // shrinks to make room, whereas the library keeps the menu behind the row and
                // slides the row aside to reveal it.
                if (position == openPosition && creator != null) add_menu(row, position);
                return row;
            }
        });
    }

    private void add_menu(LinearLayout row, final int position) {
        final SwipeMenu menu = new SwipeMenu();
        creator.create(menu);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            View button = menu.getMenuItems().get(i).make_button(getContext());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || !listener.onMenuItemClick(position, menu, index)) open_menu(INVALID_POSITION);
                }
            });
            row.addView(button);
        }
    }

    private void open_menu(int position) {
        openPosition = position;
        invalidateViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            if (openPosition != INVALID_POSITION && pointToPosition((int) downX, (int) downY) != openPosition)
                open_menu(INVALID_POSITION);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                // The menu appears at once when the move passes the slop, instead of following the
                // finger as in the library; a swipe in the other direction closes any open menu.
                open_menu((dx < 0) == (direction == DIRECTION_LEFT) ? pointToPosition((int) downX, (int) downY) : INVALID_POSITION);
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }
}
