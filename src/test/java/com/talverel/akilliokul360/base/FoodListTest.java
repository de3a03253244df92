/*
 * Tests FoodlistActivity. It shows the meals of the day picked in a week strip as an expandable
 * list grouped by meal, an empty layout for a day without a menu, and a send button that mails the
 * list. Days are picked by their position in the strip using Joda-Time dates. mailToMother takes
 * the send button id, sends to the first chooser entry and checks that the server received that
 * one mail.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The food list of the day picked in the week strip, sent by e-mail. */
public class FoodListTest extends AppTestBase {

    private FoodlistActivity open() {
        return open(pupil());
    }

    private FoodlistActivity open(Student stu) {
        Intent intent = new Intent().putExtra("student", stu).putExtra("title", "Yemek Listesi");
        return start(FoodlistActivity.class, intent);
    }

    /**
     * Strip children are indexed by Joda's getDayOfWeek, 1 for Monday through 7 for Sunday. When
     * the day's week number differs from now, child 8 is clicked first. For example, tomorrow on a
     * Sunday is in the next week, so child 8 and then child 1 are clicked.
     */
    private static void pickDay(Activity screen, DateTime day) {
        ViewGroup strip = screen.findViewById(R.id.weekCalendar);
        if (day.getWeekOfWeekyear() != new DateTime().getWeekOfWeekyear()) {
            strip.getChildAt(8).performClick();
        }
        strip.getChildAt(day.getDayOfWeek()).performClick();
    }

    /**
     * Item 0 is asserted to be the mother's address. The wait ends on the toast_mail_sended toast,
     * and then exactly one mail must be on the server.
     */
    static JsonObject mailToMother(Activity screen, int sendButton) {
        screen.findViewById(sendButton).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        waitFor(() -> screen.getString(R.string.toast_mail_sended).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.mails().size());
        JsonObject mail = server.mails().get(0).getAsJsonObject();
        assertEquals("ayse.yilmaz@example.com", mail.get("email").getAsString());
        return mail;
    }

    @Test
    public void weekStripShowsThePickedDaysMealsAndMailsThem() {
        FoodlistActivity screen = open();
        ExpandableListView meals = screen.findViewById(R.id.lvExp);
        waitFor(() -> meals.getAdapter() != null);
        // On open the subtitle is "Bugün" and today's menu has three groups, with "Simit" as the
        // first child of the first group.
        assertEquals("Bugün", screen.getSupportActionBar().getSubtitle());
        assertEquals(3, meals.getExpandableListAdapter().getGroupCount());
        assertEquals("Simit", meals.getExpandableListAdapter().getChild(0, 0));

        DateTime tomorrow = new DateTime().plusDays(1);
        pickDay(screen, tomorrow);
        waitFor(() -> "Menemen".equals(meals.getExpandableListAdapter().getChild(0, 0)));
        // Group 1's children are drawn only after it is expanded. The shown texts then have the
        // breakfast and lunch headers but no afternoon group for tomorrow.
        meals.expandGroup(1);
        waitFor(() -> texts(meals).contains("Köfte"));
        List<String> shown = texts(meals);
        assertTrue(shown.contains("Kahvaltı") && shown.contains("Öğle Yemeği"));
        assertFalse(shown.contains("İkindi Kahvaltısı"));
        // The subtitle for a picked day is its date in the "d MMMM yyyy, EEEE" pattern.
        assertEquals(tomorrow.toString("d MMMM yyyy, EEEE"), screen.getSupportActionBar().getSubtitle());

        assertEquals("yemeklistesi", mailToMother(screen, R.id.btn_send_foodlist).get("email_type").getAsString());
    }

    @Test
    public void dayWithoutMenuShowsTheEmptyLayout() {
        FoodlistActivity screen = open();
        waitFor(() -> shown(screen, R.id.lay_filledList));
        DateTime today = new DateTime();
        // Picks Sunday of this week when today is Monday to Thursday (1 to 4), and Monday
        // otherwise; on a Friday (5) that is this week's Monday. That day is expected to have no
        // menu.
        pickDay(screen, today.withDayOfWeek(today.getDayOfWeek() <= 4 ? 7 : 1));
        waitFor(() -> shown(screen, R.id.lay_emptyList));
        assertFalse(shown(screen, R.id.lay_filledList));
    }

    @Test
    public void aDayThatFailsToLoadShowsNoOtherDaysMeals() {
        Student elif = pupil();
        FoodlistActivity screen = open(elif);
        waitFor(() -> shown(screen, R.id.lay_filledList));
        // Once the pupil is offline, tomorrow's request fails. The screen must switch to the empty
        // layout rather than keep today's meals, and show the error_request toast.
        offline(elif);
        pickDay(screen, new DateTime().plusDays(1));
        waitFor(() -> shown(screen, R.id.lay_emptyList));
        assertFalse(shown(screen, R.id.lay_filledList));
        assertEquals(screen.getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
    }
}
