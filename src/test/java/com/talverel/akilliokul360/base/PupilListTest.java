/*
 * Tests the pupil chooser, a RecyclerView, which has no performItemClick, so rows are tapped by
 * sending touch events. Picking a row starts the main screen for that pupil with no attach extra
 * and finishes the chooser. The add button starts card registration and also finishes it. Started
 * with an empty intent, the chooser still lists the stored pupils.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

/** The pupil list opens the tapped pupil, and its button adds another card. */
public class PupilListTest extends AppTestBase {

    /** Taps a row of a RecyclerView as a finger would. */
    static void tapRow(RecyclerView list, int position) {
        // Waits until the row exists, since getChildAt returns null for rows not yet laid out.
        waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // getLeft and getTop are relative to the list, which is the frame dispatchTouchEvent
        // expects, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point 50 ms apart read as a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappedPupilOpensTheMainScreenAndTheButtonAddsACard() {
        // login() starts the chooser; its intent is reused for both starts below.
        login();
        Intent fromLogin = shadowOf(app).getNextStartedActivity();
        SelectStudentActivity list = start(SelectStudentActivity.class, fromLogin);
        RecyclerView rows = list.findViewById(R.id.material_listview);
        waitFor(() -> texts(list).containsAll(Arrays.asList("Elif Yılmaz", "Can Yılmaz")));
        // Row 1 is the second pupil, id 102.
        tapRow(rows, 1);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(102, ((Student) main.getSerializableExtra("student")).stu_id);
        // No attach extra means the main screen has no push action to follow.
        assertNull(main.getSerializableExtra("attach"));
        assertTrue(list.isFinishing());

        SelectStudentActivity again = start(SelectStudentActivity.class, fromLogin);
        again.findViewById(R.id.btn_fab_add_student).performClick();
        assertEquals(RegisterCardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aStartWithoutExtrasListsThePupils() {
        login();
        SelectStudentActivity list = start(SelectStudentActivity.class, new Intent());
        waitFor(() -> texts(list).containsAll(Arrays.asList("Elif Yılmaz", "Can Yılmaz")));
    }
}
