/*
 * Drives the messaging screens against the shared test server: the thread list, a thread's chat
 * view, and the compose screen with its teacher autocomplete. Loading is asynchronous, so each
 * test starts activities with start() and then waits with waitFor on adapter counts, dialog texts
 * or finishing before it asserts. Results are checked twice, once on screen and once in the
 * server's JSON state through thread(). Failure paths come from offline(). Setting the pupil's
 * school_base_address back to SchoolServer.BASE then lets the next request reach the server again.
 * A newly sent thread is expected at index 0 of the server's messages array.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.EmailDocumentTest.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import schoolserver.SchoolServer;

/** Message threads, a reply, and a new message to a teacher. */
public class MessagesTest extends AppTestBase {

    /**
     * Returns only once the thread list has an adapter and at least one row laid out, so callers
     * can use getChildAt(0) straight away.
     */
    private MessagesActivity openMessages() {
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Mesajlar");
        MessagesActivity screen = start(MessagesActivity.class, intent);
        ListView threads = screen.findViewById(R.id.list_messages);
        waitFor(() -> threads.getAdapter() != null && threads.getChildCount() > 0);
        return screen;
    }

    /**
     * Waits for the teacher suggestions adapter before returning, since pick() reads its filtered
     * count.
     */
    private static AutoCompleteTextView teacherField(NewMessageActivity compose) {
        AutoCompleteTextView teacher = compose.findViewById(R.id.autoCompleteTextView1);
        waitFor(() -> teacher.getAdapter() != null);
        teacher.requestFocus();
        return teacher;
    }

    /** Types into the teacher field and picks the suggestion at position among the matches. */
    private static void pick(AutoCompleteTextView teacher, String typed, int matches, int position) {
        teacher.setText(typed);
        // Waits until filtering has narrowed the suggestions to exactly matches entries, so
        // position indexes the filtered list and not the full teacher list.
        waitFor(() -> teacher.getAdapter().getCount() == matches);
        // onCommitCompletion acts only while the popup is showing, so the dropdown is opened and
        // waited for first.
        teacher.showDropDown();
        waitFor(teacher::isPopupShowing);
        // The CompletionInfo position is the row of the filtered list that gets committed, as if
        // the user had tapped it.
        teacher.onCommitCompletion(new CompletionInfo(0, position, null));
    }

    /**
     * Does not wait after the tap, so callers wait on the outcome themselves: finishing on
     * success, an error dialog on failure.
     */
    private static void write(NewMessageActivity compose) {
        ((TextView) compose.findViewById(R.id.txt_subject)).setText("Veli görüşmesi");
        ((TextView) compose.findViewById(R.id.txt_msg)).setText("Cuma günü görüşebilir miyiz?");
        compose.findViewById(R.id.btn_send_message).performClick();
    }

    /**
     * Reads the stored thread straight from server state, so assertions see what was saved and not
     * what the app shows.
     */
    private static JsonObject thread(int index) {
        return server.state().getAsJsonArray("messages").get(index).getAsJsonObject();
    }

    @Test
    public void threadOpensAndAReplyJoinsItOnScreenAndOnTheServer() {
        MessagesActivity list = openMessages();
        ListView threads = list.findViewById(R.id.list_messages);
        assertEquals(2, threads.getAdapter().getCount());
        assertTrue(texts(threads).containsAll(Arrays.asList("Kesirler ödevi", "Servis saatleri", "Okul Yönetimi")));
        threads.performItemClick(threads.getChildAt(0), 0, 0);

        // Robolectric records the started detail screen instead of launching it, so its intent is
        // taken from the app's shadow and started by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((MessageModel) next.getSerializableExtra("message")).msg_id);
        MessageDetailActivity chat = start(MessageDetailActivity.class, next);
        ListView talks = chat.findViewById(R.id.messagesContainer);
        waitFor(() -> talks.getAdapter() != null && talks.getAdapter().getCount() == 2);

        TextView input = chat.findViewById(R.id.messageEdit);
        input.setText("Teşekkürler, görüşmek üzere.");
        chat.findViewById(R.id.chatSendButton).performClick();
        waitFor(() -> talks.getAdapter().getCount() == 3 && texts(talks).contains("Teşekkürler, görüşmek üzere."));
        // An emptied input shows the reply was accepted and the field reset.
        assertEquals("", input.getText().toString());
        JsonArray saved = thread(0).getAsJsonArray("talks");
        assertEquals(3, saved.size());
        assertEquals("Teşekkürler, görüşmek üzere.", saved.get(2).getAsJsonObject().get("msg_content").getAsString());
    }

    @Test
    public void newMessageGoesToThePickedTeacherAndJoinsTheList() {
        MessagesActivity list = openMessages();
        list.findViewById(R.id.btn_new_message).performClick();
        // The compose screen is started for a result, and this intent is kept for the later
        // receiveResult call.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        NewMessageActivity compose = start(NewMessageActivity.class, next);
        AutoCompleteTextView teacher = teacherField(compose);
        // "matem" leaves a single suggestion, which is committed at position 0.
        pick(teacher, "matem", 1, 0);
        assertEquals("Ahmet Demir", teacher.getText().toString());
        write(compose);
        // Finishing is the sign that the send went through; a failed send keeps the screen open,
        // as a later test checks.
        waitFor(compose::isFinishing);

        JsonObject sent = thread(0);
        assertEquals(2, sent.get("user_id").getAsInt());
        assertEquals(101, sent.get("stu_id").getAsInt());
        assertEquals("Veli görüşmesi", sent.get("msg_subject").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // The list gets the compose screen's result code and intent by hand, after which it must
        // show three threads including the new subject.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
        ListView threads = list.findViewById(R.id.list_messages);
        waitFor(() -> threads.getAdapter().getCount() == 3 && texts(threads).contains("Veli görüşmesi"));
    }

    @Test
    public void aReplyShowsAfterTheHistoryFailedAndAFailedReplyIsReported() {
        MessageModel message = new MessageModel();
        message.msg_id = 1;
        message.msg_teacher = "Zeynep Kaya";
        // Requests for this pupil fail, so loading the history ends in the request error dialog;
        // the test relies on the later address change to this same object being seen by the
        // running screen.
        Student elif = offline(pupil());
        MessageDetailActivity chat = start(MessageDetailActivity.class,
                new Intent().putExtra("student", elif).putExtra("message", message));
        waitFor(() -> dialogTexts().contains(chat.getString(R.string.error_request)));
        elif.school_base_address = SchoolServer.BASE;
        TextView input = chat.findViewById(R.id.messageEdit);
        input.setText("Merhaba");
        chat.findViewById(R.id.chatSendButton).performClick();
        ListView talks = chat.findViewById(R.id.messagesContainer);
        waitFor(() -> texts(talks).contains("Merhaba"));
        // Offline again, the second reply must fail with the not-sent dialog and leave its text in
        // the input for a retry.
        offline(elif);
        input.setText("Tekrar merhaba");
        chat.findViewById(R.id.chatSendButton).performClick();
        waitFor(() -> dialogTexts().contains(chat.getString(R.string.error_message_not_send)));
        assertEquals("Tekrar merhaba", input.getText().toString());
    }

    @Test
    public void aNewMessageGoesToThePickedOfTwoNamesakesAndAFailedSendKeepsIt() {
        JsonObject namesake = new JsonObject();
        namesake.addProperty("user_id", 4);
        namesake.addProperty("user_name", "Ahmet Demir");
        namesake.addProperty("user_job", "Fen Bilimleri");
        // A second teacher with the same name and id 4 is added before the compose screen loads
        // its teachers, so "ahmet" gives two suggestions and position 1 picks the added one.
        server.state().getAsJsonArray("teachers").add(namesake);
        Student elif = pupil();
        NewMessageActivity compose = start(NewMessageActivity.class, new Intent().putExtra("student", elif));
        pick(teacherField(compose), "ahmet", 2, 1);
        offline(elif);
        write(compose);
        // The failed send must keep the screen open and the picked teacher, so a plain second tap
        // on send succeeds.
        waitFor(() -> dialogTexts().contains(compose.getString(R.string.error_message_not_send)));
        assertFalse(compose.isFinishing());
        elif.school_base_address = SchoolServer.BASE;
        compose.findViewById(R.id.btn_send_message).performClick();
        waitFor(compose::isFinishing);
        // Only the id tells the namesakes apart, so id 4 proves the stored message went to the
        // picked entry.
        assertEquals(4, thread(0).get("user_id").getAsInt());
    }

    @Test
    public void typedTeacherNameThatWasNotPickedIsRefused() {
        NewMessageActivity compose = start(NewMessageActivity.class, new Intent().putExtra("student", pupil()));
        // The exact name is typed but never committed from the dropdown, which must count as no
        // teacher chosen.
        teacherField(compose).setText("Ahmet Demir");
        write(compose);
        // The refusal needs no server round trip, so the latest dialog is read without waiting.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Lütfen listeden bir öğretmen seçin."));
    }
}
