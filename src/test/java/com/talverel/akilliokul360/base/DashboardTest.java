package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the dashboard tab of MainActivity. */
public class DashboardTest extends AppTestBase {

    @Test
    public void explore() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("student", pupil()));
        RecyclerView list = main.findViewById(R.id.material_listview_timeline);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        System.out.println("TEXTS " + texts(list));
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(i);
            final int p = i;
            waitFor(() -> list.findViewHolderForAdapterPosition(p) != null);
            System.out.println("ROW " + i + " " + texts(list.findViewHolderForAdapterPosition(p).itemView));
        }
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView like = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_card_like);
        like.performClick();
        long t0 = System.currentTimeMillis();
        waitFor(() -> new JvrDatabase(app).getListInt("likedDashboardList").contains(1));
        System.out.println("LIKE took " + (System.currentTimeMillis() - t0) + " " + server.state().getAsJsonArray("timeline").get(0));
        View refresh = main.findViewById(R.id.refresh);
        System.out.println("REFRESH h=" + refresh.getHeight());
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> "Akış güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("TEXTS2 " + texts(list));
    }
}
