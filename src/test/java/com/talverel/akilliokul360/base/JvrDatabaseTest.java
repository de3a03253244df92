package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** JvrDatabase: what a missing key answers, and lists of objects kept with their fields. */
public class JvrDatabaseTest extends AppTestBase {

    @Test
    public void missingKeysAnswerEmptyValues() {
        JvrDatabase jdb = new JvrDatabase(app);
        assertFalse(jdb.getBoolean("skip_intro"));
        assertEquals("", jdb.getString("start_action"));
        assertEquals(0, jdb.getInt("notfy_enabled_101"));
        assertNull(jdb.getObject("start_student", Student.class));
        assertTrue(jdb.getListObject("students", Student.class).isEmpty());
        assertTrue(jdb.getListInt("likedAlbumsList").isEmpty());
    }

    @Test
    public void studentListComesBackAsStudents() {
        Student elif = new Student();
        elif.stu_id = 101;
        elif.firstname = "Elif";
        elif.school_latitude = 40.99;
        MenuButtonModel menu = new MenuButtonModel();
        menu.menu_id = 7;
        menu.menu_title = "Ödevler";
        elif.menu_education.add(menu);
        Student can = new Student();
        can.stu_id = 102;
        ArrayList<Object> list = new ArrayList<>();
        list.add(elif);
        list.add(can);
        JvrDatabase jdb = new JvrDatabase(app);
        jdb.putListObject("students", list);

        ArrayList<Object> back = jdb.getListObject("students", Student.class);
        assertEquals(2, back.size());
        Student first = (Student) back.get(0);
        assertEquals(101, first.stu_id);
        assertEquals("Elif", first.firstname);
        assertEquals(40.99, first.school_latitude, 0);
        assertEquals(7, first.menu_education.get(0).menu_id);
        assertEquals("Ödevler", first.menu_education.get(0).menu_title);
        assertEquals(102, ((Student) back.get(1)).stu_id);
    }
}
