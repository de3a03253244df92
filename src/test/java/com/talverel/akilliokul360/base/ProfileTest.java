/*
 * Tests the profile screen's family, health and settings tabs and the bottom sheet's logout and
 * update entries. Each test checks local storage through JvrDatabase and, where requests are made,
 * the server's JSON state. profile() fixes ANDROID_ID before opening the screen so device token
 * entries can be matched, and sheet() opens the sheet by tapping the profile image; both also
 * serve the photo test. Reads of server state that background requests change go through
 * waitForServer, which holds the server's monitor as addToken does when writing.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** The pupil's profile tabs and its bottom sheet. */
public class ProfileTest extends AppTestBase {

    /**
     * Used as ANDROID_ID and as the device_token value that addToken writes and tokenOf101 looks
     * for.
     */
    static final String DEVICE = "cihaz-1";

    static StudentProfileActivity profile(AppTestBase test) {
        Settings.Secure.putString(test.app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        return test.start(StudentProfileActivity.class, new Intent().putExtra("student", test.pupil()));
    }

    /**
     * Tapping the profile image shows the bottom sheet as the latest dialog; entry is the view id
     * of the action to tap.
     */
    static void sheet(StudentProfileActivity activity, int entry) {
        activity.findViewById(R.id.profile_image).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(entry).performClick();
    }

    /**
     * Each poll of condition runs inside synchronized (server), so it never reads the arrays while
     * another holder of that lock changes them.
     */
    static void waitForServer(BooleanSupplier condition) {
        waitFor(() -> {
            synchronized (server) {
                return condition.getAsBoolean();
            }
        });
    }

    /**
     * index is the position in the server's students array, not a pupil id.
     */
    private JsonObject seedPupil(int index) {
        return server.state().getAsJsonArray("students").get(index).getAsJsonObject();
    }

    private void addToken() {
        JsonObject token = new JsonObject();
        token.addProperty("stu_id", 101);
        token.addProperty("device_token", DEVICE);
        synchronized (server) {
            server.state().getAsJsonArray("device_tokens").add(token);
        }
    }

    /**
     * Matches serialized JSON text, so it depends on stu_id being written right before
     * device_token, in the order addToken adds them.
     */
    private boolean tokenOf101() {
        return server.state().getAsJsonArray("device_tokens").toString()
                .contains("\"stu_id\":101,\"device_token\":\"" + DEVICE + "\"");
    }

    @Test
    public void familyTabShowsTheParents() {
        StudentProfileActivity activity = profile(this);
        assertEquals("Elif Yılmaz", ((TextView) activity.findViewById(R.id.txt_student_title)).getText().toString());
        assertEquals("Ayşe Yılmaz", ((TextView) activity.findViewById(R.id.mother_name)).getText().toString());
        assertEquals("05321234567", ((TextView) activity.findViewById(R.id.mother_phone)).getText().toString());
        assertEquals("ayse.yilmaz@example.com", ((TextView) activity.findViewById(R.id.mother_email)).getText().toString());
        assertEquals("Mehmet Yılmaz", ((TextView) activity.findViewById(R.id.father_name)).getText().toString());
        assertEquals("05339876543", ((TextView) activity.findViewById(R.id.father_phone)).getText().toString());
    }

    @Test
    public void healthTabTurnsAllergyPillsOnAndOff() {
        ListView list = (ListView) profile(this).findViewById(R.id.lst_ilaclar);
        // Four pills exist but only laid-out rows can be reached by getChildAt, so at least two
        // must be on screen.
        waitFor(() -> list.getCount() == 4 && list.getChildCount() >= 2);
        CheckBox penisilin = list.getChildAt(0).findViewById(R.id.chk_ilac);
        CheckBox parasetamol = list.getChildAt(1).findViewById(R.id.chk_ilac);
        assertEquals("Penisilin", penisilin.getText().toString());
        assertFalse(penisilin.isChecked());
        assertTrue(parasetamol.isChecked());
        // Pill one starts off and pill two on; flipping both must leave only pill 1 stored for the
        // pupil.
        penisilin.performClick();
        parasetamol.performClick();
        JsonArray pills = seedPupil(0).getAsJsonArray("pills");
        waitForServer(() -> pills.toString().equals("[1]"));
    }

    @Test
    public void settingsTabSetsTheStartPupilAndNotifications() {
        StudentProfileActivity activity = profile(this);
        CompoundButton start = activity.findViewById(R.id.chk_start_student);
        CompoundButton notify = activity.findViewById(R.id.chk_notifications);
        JvrDatabase jdb = new JvrDatabase(app);
        assertFalse(start.isChecked());
        assertTrue(notify.isChecked());
        // Checking start makes this pupil open at launch and stores it; unchecking goes back to
        // the pupil chooser.
        start.performClick();
        assertEquals("open_student", jdb.getString("start_action"));
        assertEquals(101, ((Student) jdb.getObject("start_student", Student.class)).stu_id);
        start.performClick();
        assertEquals("select_student", jdb.getString("start_action"));

        // The token gives turning notifications off something to delete; the local flag changes at
        // once, the server only after a request.
        addToken();
        notify.performClick();
        assertEquals(0, jdb.getInt("notfy_enabled_101"));
        waitForServer(() -> !tokenOf101());
        notify.performClick();
        assertEquals(1, jdb.getInt("notfy_enabled_101"));
        waitForServer(this::tokenOf101);
    }

    @Test
    public void logoutRemovesThePupilAndItsDeviceToken() {
        StudentProfileActivity activity = profile(this);
        addToken();
        sheet(activity, R.id.txt_menu_logout);
        ArrayList<Object> left = new JvrDatabase(app).getListObject("students", Student.class);
        assertEquals(1, left.size());
        assertEquals(102, ((Student) left.get(0)).stu_id);
        assertTrue(activity.isFinishing());
        // Result code 99 is asserted for both logout and a successful update.
        assertEquals(99, shadowOf(activity).getResultCode());
        waitForServer(() -> !tokenOf101());
    }

    @Test
    public void updateReloadsThePupilFromTheServer() {
        StudentProfileActivity activity = profile(this);
        // The new name exists only on the server, so it can reach local storage only through the
        // update.
        seedPupil(0).addProperty("stu_firstname", "Elifnur");
        sheet(activity, R.id.txt_menu_update);
        JvrDatabase jdb = new JvrDatabase(app);
        waitFor(activity::isFinishing);
        assertEquals(99, shadowOf(activity).getResultCode());
        ArrayList<Object> stored = jdb.getListObject("students", Student.class);
        assertEquals(2, stored.size());
        assertEquals(101, ((Student) stored.get(0)).stu_id);
        assertEquals("Elifnur", ((Student) stored.get(0)).firstname);
        assertEquals(102, ((Student) stored.get(1)).stu_id);
    }

    private void updateFails(StudentProfileActivity activity) {
        // Resetting toasts keeps the first attempt's toast from satisfying the second wait.
        ShadowToast.reset();
        sheet(activity, R.id.txt_menu_update);
        waitFor(() -> "Öğrenci bilgileri güncellenemedi.".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<Object> stored = new JvrDatabase(app).getListObject("students", Student.class);
        assertEquals(2, stored.size());
        // A failed update still leaves two pupils stored, with 101 at index 1, unlike the
        // successful update that stores it at index 0.
        assertEquals(101, ((Student) stored.get(1)).stu_id);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedUpdateKeepsThePupil() {
        Student elif = offline(pupil());
        StudentProfileActivity activity = start(StudentProfileActivity.class, new Intent().putExtra("student", elif));
        updateFails(activity);
        elif.school_base_address = SchoolServer.BASE;
        // Second case: the pupil is reachable again, but card 0 now also lists pupil id 999, and
        // the update must still fail.
        server.state().getAsJsonArray("cards").get(0).getAsJsonObject().getAsJsonArray("students").add(999);
        updateFails(activity);
    }
}
