/*
 * Tests MainActivity's shell: its five tabs, which menu buttons each module id enables, the
 * profile image link, and exiting with two Back presses close together. menu() returns a button's
 * text only when it is VISIBLE, so null in an assert means the button is hidden. modules() builds
 * the arrays the server sends as modules_1 and modules_2. The second test replaces those arrays in
 * the server state before opening the screen.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's tabs, menus, profile image and double Back. */
public class MainScreenTest extends AppTestBase {

    /**
     * The screen counts as ready once the day report button exists.
     */
    private MainActivity main(Student stu) {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("student", stu));
        waitFor(() -> main.findViewById(R.id.btn_edu_day_report_v2) != null);
        return main;
    }

    private String menu(MainActivity main, int id) {
        Button b = main.findViewById(id);
        return b.getVisibility() == Button.VISIBLE ? b.getText().toString() : null;
    }

    @Test
    public void tabsMenusProfileImageAndDoubleBack() {
        MainActivity main = main(pupil());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Selecting tab 2 moves the pager to page 2 and sets the toolbar title to "Eğitim", and
        // with the default modules all listed buttons are visible.
        tabs.getTabAt(2).select();
        waitFor(() -> ((ViewPager) main.findViewById(R.id.container)).getCurrentItem() == 2);
        assertEquals("Eğitim", ((TextView) main.findViewById(R.id.main_toolbar_title)).getText().toString());
        assertEquals("Bültenler", menu(main, R.id.btn_info_bulletins));
        assertEquals("Servis Takibi", menu(main, R.id.btn_info_service));
        assertEquals("Bildirimler", menu(main, R.id.btn_info_notifications));
        assertEquals("Devamsızlık", menu(main, R.id.btn_edu_rollcall));
        assertEquals("Günlük Rapor", menu(main, R.id.btn_edu_day_report_v2));

        // The profile image loads asynchronously. Clicking it opens StudentProfileActivity with
        // student 101.
        ImageView photo = main.findViewById(R.id.main_profile_image);
        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(101, ((Student) profile.getSerializableExtra("student")).stu_id);

        // The first Back only shows the toast_exit toast. After 3100 ms of idling the next Back
        // still does not finish, and the Back right after it finishes the screen and starts
        // SelectStudentActivity with extra "hack" set to 1.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectStudentActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("hack", 0));
    }

    /**
     * Reads alternating id and title pairs, so (11, "Okul", 12, "Yemek") gives two objects. An odd
     * count throws ArrayIndexOutOfBoundsException, and a wrongly typed element throws
     * ClassCastException.
     */
    private static JsonArray modules(Object... idsAndTitles) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < idsAndTitles.length; i += 2) {
            JsonObject m = new JsonObject();
            m.addProperty("mam_module_id", (Integer) idsAndTitles[i]);
            m.addProperty("mam_module_title", (String) idsAndTitles[i + 1]);
            list.add(m);
        }
        return list;
    }

    @Test
    public void eachModuleIdShowsItsButtonAndOthersStayHidden() {
        JsonObject school = server.state().getAsJsonObject("school");
        // Titles differ from the default labels, so each visible button proves it took its title
        // from these lists. Buttons for modules not listed here, such as bulletins, service,
        // notifications, roll call and the day report, must be hidden.
        school.add("modules_1", modules(11, "Okul", 12, "Yemek", 16, "Mesaj", 21, "Takvim", 23, "Anket", 99, "Yok"));
        school.add("modules_2", modules(6, "Sınav", 8, "Program", 5, "Ödev", 1, "Yok"));
        MainActivity main = main(pupil());
        assertEquals("Yemek", menu(main, R.id.btn_info_foodlist));
        assertEquals("Mesaj", menu(main, R.id.btn_info_messages));
        assertEquals("Takvim", menu(main, R.id.btn_info_calendar));
        assertEquals("Anket", menu(main, R.id.btn_polls));
        assertEquals(null, menu(main, R.id.btn_info_bulletins));
        assertEquals(null, menu(main, R.id.btn_info_service));
        assertEquals(null, menu(main, R.id.btn_info_notifications));
        assertEquals("Sınav", menu(main, R.id.btn_edu_exams));
        assertEquals("Program", menu(main, R.id.btn_edu_syllabus));
        assertEquals("Ödev", menu(main, R.id.btn_edu_homeworks));
        assertEquals(null, menu(main, R.id.btn_edu_rollcall));
        assertEquals(null, menu(main, R.id.btn_edu_day_report_v2));
    }
}
