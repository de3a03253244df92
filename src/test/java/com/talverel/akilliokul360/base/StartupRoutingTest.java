/*
 * Checks which screen the splash launch opens, based on values stored in JvrDatabase before
 * launch: with nothing stored it opens the intro, and with skip_intro set, start_action picks the
 * pupil list or, together with a stored pupil, the main screen for that pupil.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

/** Start-up routing in SplashActivity. */
public class StartupRoutingTest extends AppTestBase {

    @Test
    public void freshDataOpensTheIntro() {
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedSelectStudentOpensThePupilList() {
        JvrDatabase jdb = new JvrDatabase(app);
        jdb.putBoolean("skip_intro", true);
        jdb.putString("start_action", "select_student");
        Intent next = launch();
        assertEquals(SelectStudentActivity.class.getName(), next.getComponent().getClassName());
        // The pupil-list intent must carry the int extra "hack" set to 1; the default 0 would
        // reveal a missing extra.
        assertEquals(1, next.getIntExtra("hack", 0));
    }

    @Test
    public void savedOpenStudentOpensThatPupil() {
        Student stu = new Student();
        stu.stu_id = 42;
        stu.firstname = "Elif";
        JvrDatabase jdb = new JvrDatabase(app);
        jdb.putBoolean("skip_intro", true);
        jdb.putString("start_action", "open_student");
        jdb.putObject("start_student", stu);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The pupil arrives as a serializable extra, and id 42 shows it is the one stored under
        // start_student.
        assertEquals(42, ((Student) next.getSerializableExtra("student")).stu_id);
    }
}
