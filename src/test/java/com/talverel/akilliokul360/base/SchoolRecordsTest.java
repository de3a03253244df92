/*
 * Drives three record screens for the same pupil and checks what they show: the exam list grouped
 * by lesson, the roll-call grid of months by days, and the five weekday lists of the syllabus with
 * its mail button. Each test starts the activity with a shared intent and passes waitFor a
 * condition on adapters and child counts that only holds once rows are laid out, then reads the
 * shown texts. The last test only checks that starting and leaving the syllabus, while the test
 * holds the server object's monitor, ends without error.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.EmailDocumentTest.choose;
import static com.talverel.akilliokul360.base.EmailDocumentTest.chooser;
import static com.talverel.akilliokul360.base.EmailDocumentTest.sentMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exams by lesson, the roll call grid, the weekly syllabus and sending it by e-mail. */
public class SchoolRecordsTest extends AppTestBase {

    /**
     * Builds the start intent used by all four tests: the pupil under "student" and the screen's
     * heading under "title", which is the only thing that differs between them.
     */
    private Intent opening(String title) {
        return new Intent().putExtra("student", pupil()).putExtra("title", title);
    }

    @Test
    public void examsAreGroupedByLessonWithReadResultsOnly() {
        ExamsActivity screen = start(ExamsActivity.class, opening("Sınavlar"));
        ExpandableListView lv = screen.findViewById(R.id.expListView_Exams);
        // Two children are expected before anything is expanded: one group row per lesson.
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        assertEquals(Arrays.asList("Matematik", "İngilizce"), texts(lv));
        // Expanding the first group raises the count from 2 to 4, because its two exams are placed
        // between the two lesson rows, so the second lesson moves to index 3.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor(() -> lv.getChildCount() == 4);
        // The graded exam lists name, date, score and a fourth value, while the second exam lists
        // only name and date, with no result values.
        assertEquals(Arrays.asList("1. Yazılı", "14 Mart 2025", "85", "3"), texts(lv.getChildAt(1)));
        assertEquals(Arrays.asList("2. Yazılı", "11 Nisan 2025"), texts(lv.getChildAt(2)));
        assertEquals("İngilizce", texts(lv.getChildAt(3)).get(0));
    }

    @Test
    public void rollCallMarksEachRecordedDayInItsSchoolMonthRow() {
        RollcallActivity screen = start(RollcallActivity.class, opening("Devamsızlık"));
        ViewGroup grid = screen.findViewById(R.id.scrollable_part);
        // 11 children: row 0 is the header of day numbers and rows 1 to 10 are the months scanned
        // below.
        waitFor(() -> grid.getChildCount() == 11);
        List<String> marks = new ArrayList<>();
        // Cell (row, day) is child day-1 of grid row row; each non-empty cell is kept as
        // "row/day:text", so the expected list also fixes the scan order, months first and then
        // days.
        for (int row = 1; row <= 10; row++) {
            for (int day = 1; day <= 31; day++) {
                String text = ((TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(day - 1)).getText().toString();
                if (!text.isEmpty()) {
                    marks.add(row + "/" + day + ":" + text);
                }
            }
        }
        assertEquals(Arrays.asList("2/14:T", "4/3:G", "7/20:Y"), marks);
        ViewGroup months = screen.findViewById(R.id.fixed_column);
        assertEquals("Ekim", ((TextView) months.getChildAt(2)).getText().toString());
        // Header cell 30 reads "31", so the header has one cell per day number from 1 to 31.
        assertEquals("31", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(30)).getText().toString());
    }

    @Test
    public void syllabusShowsEachWeekdayAndIsSentByMail() {
        SyllabusActivity screen = start(SyllabusActivity.class, opening("Ders Programı"));
        TabLayout tabs = screen.findViewById(R.id.tabs_syllabus);
        // One tab per school day, Monday to Friday, with short day names.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Pzt", String.valueOf(tabs.getTabAt(0).getText()));
        ListView[] days = new ListView[5];
        // A day counts as ready only when its list has an adapter and two rows; until then its
        // slot is set back to null. Each fragment's "day" argument, 1 to 5, picks slot day-1, so
        // the condition holds only once all five days are ready.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                ListView lv = f.getView().findViewById(R.id.list_syllabus);
                days[f.getArguments().getInt("day") - 1] = lv.getAdapter() != null && lv.getChildCount() == 2 ? lv : null;
            }
            return !Arrays.asList(days).contains(null);
        });
        // A syllabus row lists start time, end time, lesson and teacher, so index 2 below is the
        // lesson name.
        assertEquals(Arrays.asList("08:30", "09:10", "Matematik", "Ahmet Demir"), texts(days[0].getChildAt(0)));
        assertEquals("Türkçe", texts(days[0].getChildAt(1)).get(2));
        assertEquals("Beden Eğitimi", texts(days[4].getChildAt(1)).get(2));

        // The send button offers a chooser of addresses; choose(0) picks the first one, and the
        // JSON read back with sentMail must carry that address and the syllabus mail type.
        screen.findViewById(R.id.btn_send_syllabus).performClick();
        assertTrue(chooser().contains("ayse.yilmaz@example.com"));
        choose(0);
        JsonObject mail = sentMail();
        assertEquals("ayse.yilmaz@example.com", mail.get("email").getAsString());
        assertEquals("ders_programi", mail.get("email_type").getAsString());
    }

    @Test
    public void leavingTheSyllabusBeforeItsDaysComeIsHarmless() {
        Intent intent = opening("Ders Programı");
        // Keeps the server object locked while the activity is created and left, so anything that
        // synchronizes on it cannot go ahead until the screen is gone; settle() runs only after
        // the lock is released.
        synchronized (server) {
            leave(controller(SyllabusActivity.class, intent));
        }
        settle();
    }
}
