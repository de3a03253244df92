/*
 * Exercises DayReport2Activity. It loads a pupil's day report from the test server and shows the
 * date on its change-date button, a star row, a teacher's note dialog and five tabs, plus a way to
 * the food list. Tests pick dates through the DatePickerDialog. They read a tab by selecting it,
 * idling the main looper and taking the visible fragment whose "position" argument matches.
 * Expected dates come from day() in the same Turkish pattern as the button text, so the asserts
 * hold on any current date.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.EmailDocumentTest.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The day report by date, the teacher's note, its five tabs and the way to the food list. */
public class DayReportTest extends AppTestBase {

    /**
     * Clears earlier intents so that the food-list intent read at the end is the one this screen
     * started.
     */
    private DayReport2Activity open(Student stu) {
        shadowOf(app).clearNextStartedActivities();
        return start(DayReport2Activity.class, new Intent().putExtra("student", stu).putExtra("title", "Günlük Rapor"));
    }

    /**
     * Selecting a tab only queues the fragment change, and idling the main looper runs it. Returns
     * null when no visible fragment has that position, which then fails the caller's assertEquals.
     */
    private static List<String> tab(DayReport2Activity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tabs_gsb)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == position && f.isVisible()) {
                return texts(f.getView());
            }
        }
        return null;
    }

    /**
     * Opens the picker with the change-date button, sets the date and confirms it. For example, -2
     * on the 1st of a month picks the second-to-last day of the previous month, because
     * Calendar.add rolls over month and year ends.
     */
    private static void pick(DayReport2Activity screen, int daysFromToday) {
        screen.findViewById(R.id.btn_change_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String date(DayReport2Activity screen) {
        return ((Button) screen.findViewById(R.id.btn_change_date)).getText().toString();
    }

    /**
     * Uses the "d MMMM yyyy, EEEE" pattern with Turkish month and weekday names, the form the
     * change-date button is compared against.
     */
    private static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("d MMMM yyyy, EEEE", new Locale("tr")).format(c.getTime());
    }

    @Test
    public void latestReportThenAnEarlierDayThenTheFoodList() {
        DayReport2Activity screen = open(pupil());
        // The teacher's name appearing marks the report as loaded. The latest report is
        // yesterday's, so the button shows day(-1).
        waitFor(() -> "Zeynep Kaya".equals(((TextView) screen.findViewById(R.id.txt_teacher)).getText().toString()));
        assertEquals(day(-1), date(screen));
        ViewGroup stars = screen.findViewById(R.id.rtb_stars);
        // The stars are checked by text color at one boundary: child 3 must have one color and
        // child 4 the other.
        assertEquals(0xFFFFC107, ((TextView) stars.getChildAt(3)).getCurrentTextColor());
        assertEquals(0xFFBDBDBD, ((TextView) stars.getChildAt(4)).getCurrentTextColor());
        assertEquals(5, ((TabLayout) screen.findViewById(R.id.tabs_gsb)).getTabCount());
        assertEquals(Arrays.asList("Mutlu"), tab(screen, 0));
        assertEquals(Arrays.asList("Ateş"), tab(screen, 1));
        assertEquals(Arrays.asList("Kahvaltı: Hepsini yedi", "Öğle: Hepsini yedi"), tab(screen, 2));
        assertEquals(Arrays.asList("Uyudu"), tab(screen, 3));
        assertEquals(Arrays.asList("Türkçe Dil Etkinliği", "Müzik"), tab(screen, 4));
        screen.findViewById(R.id.btn_daily_note).performClick();
        assertTrue(dialogTexts().contains("Bugün arkadaşlarıyla çok güzel oynadı."));

        // For two days ago every tab shows that day's entries.
        pick(screen, -2);
        waitFor(() -> date(screen).equals(day(-2)));
        assertEquals(Arrays.asList("Neşeli"), tab(screen, 0));
        assertEquals(Arrays.asList("Verilen İlaç"), tab(screen, 1));
        assertEquals(Arrays.asList("Meyve: Yedi"), tab(screen, 2));
        assertEquals(Arrays.asList("Matematik Etkinliği"), tab(screen, 4));
        // On the earlier day the note button opens no new dialog; the latest dialog stays the same
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_daily_note).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // The food list intent carries the same student, id 101, and the title this screen was
        // given.
        screen.findViewById(R.id.btn_goto_foodlist).performClick();
        Intent food = shadowOf(app).getNextStartedActivity();
        assertEquals(FoodlistActivity.class.getName(), food.getComponent().getClassName());
        assertEquals(101, ((Student) food.getSerializableExtra("student")).stu_id);
        assertEquals("Günlük Rapor", food.getStringExtra("title"));
    }

    @Test
    public void aPupilWithoutReportsIsToldSoAndADayWithoutOneHidesTheTabs() {
        // login() returns the pupils. The one at index 1 has no reports, so the screen shows "Gün
        // sonu raporu bulunamadı." and leaves the tabs and container INVISIBLE.
        List<Object> pupils = login();
        DayReport2Activity none = open((Student) pupils.get(1));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Gün sonu raporu bulunamadı."));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.tabs_gsb).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.container_gsb).getVisibility());

        DayReport2Activity screen = open((Student) pupils.get(0));
        waitFor(() -> screen.findViewById(R.id.container_gsb).getVisibility() == View.VISIBLE
                && ((TabLayout) screen.findViewById(R.id.tabs_gsb)).getTabCount() == 5);
        // Picking today, which has no report for the first pupil, hides the tabs and container
        // again without the not-found dialog. That dialog is only expected for a pupil with no
        // report at all.
        pick(screen, 0);
        waitFor(() -> screen.findViewById(R.id.tabs_gsb).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.container_gsb).getVisibility());
        assertFalse(dialogTexts().contains("Gün sonu raporu bulunamadı."));
    }
}
