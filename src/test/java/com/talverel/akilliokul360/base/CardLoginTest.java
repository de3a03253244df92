/*
 * Checks the seed card login: its two pupils are stored and the pupil list opens. A second login
 * after a name change on the server must replace the stored pupils rather than add to them.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;

/** Card login stores the card's pupils and opens the pupil list. */
public class CardLoginTest extends AppTestBase {

    @Test
    public void seedCardStoresItsPupilsAndOpensThePupilList() {
        ArrayList<Object> students = login();
        assertEquals(2, students.size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectStudentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSecondLoginWithTheSameCardReplacesItsPupils() {
        login();
        // The first pupil's first name is changed on the server so the second login's reply can be
        // told apart.
        server.state().getAsJsonArray("students").get(0).getAsJsonObject().addProperty("stu_firstname", "Elifnur");
        shadowOf(app).clearNextStartedActivities();
        login();
        // login() returns as soon as pupils are stored, which the first login already did, so the
        // second reply is awaited through the screen it starts.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ArrayList<Object> students = new JvrDatabase(app).getListObject("students", Student.class);
        // Two pupils after two logins means the stored list was replaced, not added to.
        assertEquals(2, students.size());
        assertEquals("Elifnur", ((Student) students.get(0)).firstname);
    }
}
