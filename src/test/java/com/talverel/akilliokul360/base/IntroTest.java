/*
 * Checks that IntroActivity's two-slide pager advances with next. Done on the last slide and skip
 * must each start RegisterCardActivity and finish the intro.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

/** The intro slides, then the card login. */
public class IntroTest extends AppTestBase {

    @Test
    public void nextThenDoneOpensCardLoginAndSkipDoesToo() {
        IntroActivity intro = start(IntroActivity.class, new Intent());
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        intro.findViewById(R.id.next).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        intro.findViewById(R.id.done).performClick();
        // The intent is read right after the click with no wait, so the card login must start
        // synchronously.
        assertEquals(RegisterCardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        IntroActivity skipped = start(IntroActivity.class, new Intent());
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(RegisterCardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }
}
