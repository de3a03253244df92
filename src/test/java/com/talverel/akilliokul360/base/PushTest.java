/*
 * Tests device token registration and how a tapped push is routed. A push intent with the app's
 * message action resolves to the pupil chooser, and its u extra is a JSON payload whose action
 * field decides which screen the main screen opens after a pupil is picked. Each opened screen
 * gets a title and the picked pupil. Sending the token is tracked per pupil in JvrDatabase under
 * token_sended_ followed by the pupil id, which stops a second send for the same pupil.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The device token per pupil, and the screens a tapped push opens. */
public class PushTest extends AppTestBase {

    /**
     * The action the manifest routes to the pupil chooser, checked by resolveActivity in
     * pickAfterPush.
     */
    private static final String PUSH_ACTION = "com.talverel.meb360.ipekyolu.MESSAGE";

    /**
     * True if any entry pairs this pupil id with this token; the array may hold several entries.
     */
    private boolean tokenOf(int stu_id, String token) {
        for (JsonElement e : server.state().getAsJsonArray("device_tokens")) {
            if (e.getAsJsonObject().get("stu_id").getAsInt() == stu_id
                    && e.getAsJsonObject().get("device_token").getAsString().equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDeviceTokenIsSentOncePerPupil() {
        ArrayList<Object> pupils = login();
        String token = "9774d56d682e549c"; // a device always has an ANDROID_ID; Robolectric has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, token);
        JvrDatabase jdb = new JvrDatabase(app);
        start(MainActivity.class, new Intent().putExtra("student", (Student) pupils.get(0)));
        // Both the server entry and the local sent flag for pupil 101 must appear.
        waitFor(() -> tokenOf(101, token) && jdb.getInt("token_sended_101") == 1);
        // The server's tokens are emptied; reopening pupil 101 must not resend since its flag is
        // set, while 102 sends its own, so exactly one entry remains.
        server.state().add("device_tokens", new JsonArray());
        start(MainActivity.class, new Intent().putExtra("student", (Student) pupils.get(0)));
        start(MainActivity.class, new Intent().putExtra("student", (Student) pupils.get(1)));
        waitFor(() -> tokenOf(102, token) && jdb.getInt("token_sended_102") == 1);
        assertEquals(1, server.state().getAsJsonArray("device_tokens").size());
    }

    /** Starts the pupil list from a push with payload u, taps a pupil; returns the main screen's intent. */
    private Intent pickAfterPush(String u, int row) {
        Intent push = new Intent(PUSH_ACTION).putExtra("u", u);
        // Confirms the manifest maps this push action to the chooser.
        assertEquals(SelectStudentActivity.class.getName(),
                app.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        SelectStudentActivity list = start(SelectStudentActivity.class, push);
        PupilListTest.tapRow((RecyclerView) list.findViewById(R.id.material_listview), row);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The main screen forwards the push as soon as it starts; the screen it launches is returned.
     */
    private Intent opened(Intent main) {
        start(MainActivity.class, main);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void albumPushOpensTheAlbumAfterThePupilIsPicked() {
        login();
        // Row 1 picks pupil 102, and the album's title and id come from the payload.
        Intent main = pickAfterPush("{\"action\":\"open_album\",\"album_title\":\"Gezi\",\"album_id\":42}", 1);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent album = opened(main);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(102, ((Student) album.getSerializableExtra("student")).stu_id);
        PhotoAlbum a = (PhotoAlbum) album.getSerializableExtra("album");
        assertEquals("Gezi", a.album_title);
        assertEquals(42, a.album_id);
    }

    @Test
    public void eachKnownPushActionOpensItsScreenAndAnUnknownOneNone() {
        login();
        Object[][] cases = {
                {"open_notification\",\"token\":\"t1", NotificationListActivity.class, "Bildirim Merkezi"},
                {"open_polls", PollsListActivity.class, "Anketler"},
                {"open_messages", MessagesActivity.class, "Mesajlar"},
                {"open_dayreport", DayReport2Activity.class, "Günsonu"},
                {"open_service", ServiceActivity.class, "Servis Takip"},
                {"open_homeworks", HomeworksActivity.class, "Ödevler"}};
        for (Object[] c : cases) {
            // Row 0 picks pupil 101 for every case.
            Intent next = opened(pickAfterPush("{\"action\":\"" + c[0] + "\"}", 0));
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            assertEquals(c[2], next.getStringExtra("title"));
            assertEquals(101, ((Student) next.getSerializableExtra("student")).stu_id);
        }
        // An unknown action leaves the main screen's intent without an attach extra.
        HashMap<?, ?> attach = (HashMap<?, ?>) pickAfterPush("{\"action\":\"open_x\"}", 0).getSerializableExtra("attach");
        assertNull(attach);
    }
}
