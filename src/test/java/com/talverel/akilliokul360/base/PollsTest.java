/*
 * Checks the poll list and poll detail screens against the server's polls array, where each
 * submitted poll adds an entry to that poll's completions. The seeded list holds two polls, the
 * second already completed by the pupil, and the first has two questions whose rows carry three
 * answer buttons. Answers go out as a JSON array of single-key objects mapping question id to
 * option number, in the order the questions were answered. The server refuses a completion when
 * the same pupil already has one, and the button must then stay visible.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.EmailDocumentTest.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import schoolserver.SchoolServer;

/** The poll list, answering and completing a poll; every question must be answered. */
public class PollsTest extends AppTestBase {

    /**
     * Set by polls() so tests can read strings through the list activity.
     */
    private PollsListActivity list;

    private ListView polls() {
        list = start(PollsListActivity.class, new Intent().putExtra("student", pupil()).putExtra("title", "Anketler"));
        // Drops intents recorded so far, so later getNextStartedActivity calls see only what a tap
        // starts and assertNull can prove a tap started nothing.
        shadowOf(app).clearNextStartedActivities();
        ListView lv = list.findViewById(R.id.list_polls);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        return lv;
    }

    /**
     * Waits until both question rows are laid out, because answer() reaches them by child index.
     */
    private PollDetailActivity open(Intent intent) {
        assertEquals(PollDetailActivity.class.getName(), intent.getComponent().getClassName());
        PollDetailActivity poll = start(PollDetailActivity.class, intent);
        ListView questions = poll.findViewById(R.id.list_questions);
        waitFor(() -> questions.getAdapter() != null && questions.getChildCount() == 2);
        return poll;
    }

    /**
     * option 0, 1 and 2 tap A, B and C; the server stores option + 1, so option 1 here is saved as
     * "2".
     */
    private static void answer(PollDetailActivity poll, int question, int option) {
        View row = ((ListView) poll.findViewById(R.id.list_questions)).getChildAt(question);
        row.findViewById(new int[]{R.id.ans_A, R.id.ans_B, R.id.ans_C}[option]).performClick();
    }

    /**
     * Poll ids start at 1 and are stored in id order, so poll 1 is index 0.
     */
    private static JsonArray completions(int poll) {
        return server.state().getAsJsonArray("polls").get(poll - 1).getAsJsonObject().getAsJsonArray("completions");
    }

    @Test
    public void answeringEveryQuestionCompletesThePoll() {
        ListView lv = polls();
        assertEquals("Yıl sonu etkinliği", texts(lv.getChildAt(0)).get(0));
        assertEquals("Yemekhane memnuniyeti", texts(lv.getChildAt(1)).get(0));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        PollDetailActivity poll = open(shadowOf(app).getNextStartedActivity());
        assertTrue(texts(poll).containsAll(Arrays.asList("Etkinlik hangi gün olsun?", "Cuma", "Cumartesi", "Pazar",
                "Velilerin katılmasını ister misiniz?", "Evet", "Hayır")));
        answer(poll, 0, 1);
        answer(poll, 1, 0);
        poll.findViewById(R.id.btn_complete_poll).performClick();
        waitFor(() -> completions(1).size() == 1);
        // Question 0 got option 1 and question 1 got option 0, so question id 1 maps to "2" and
        // question id 2 to "1".
        assertEquals("[{\"1\":\"2\"},{\"2\":\"1\"}]", completions(1).get(0).getAsJsonObject().get("answers").toString());
        waitFor(() -> poll.findViewById(R.id.btn_complete_poll).getVisibility() == View.GONE);
        assertTrue(dialogTexts().contains(poll.getString(R.string.poll_complete_message)));
    }

    // Had the blocked tap sent its one answer, the server would keep that and refuse the full one.
    @Test
    public void aCompletedPollDoesNotOpenAndAnUnansweredQuestionBlocksSending() {
        ListView lv = polls();
        // Row 1 is the poll this pupil already completed: the tap shows the joined error and
        // starts nothing.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertTrue(dialogTexts().contains(list.getString(R.string.error_poll_joined)));
        assertNull(shadowOf(app).getNextStartedActivity());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        PollDetailActivity poll = open(shadowOf(app).getNextStartedActivity());
        answer(poll, 1, 1);
        // Only question 1 is answered, so sending is blocked with an error.
        poll.findViewById(R.id.btn_complete_poll).performClick();
        assertTrue(dialogTexts().contains(poll.getString(R.string.error_poll_complete)));
        answer(poll, 0, 2);
        poll.findViewById(R.id.btn_complete_poll).performClick();
        waitFor(() -> poll.findViewById(R.id.btn_complete_poll).getVisibility() == View.GONE);
        // Answers keep tap order, so question 2 comes first and the later option 2 on question 1
        // appears as "3".
        assertEquals("[{\"2\":\"2\"},{\"1\":\"3\"}]", completions(1).get(0).getAsJsonObject().get("answers").toString());
    }

    @Test
    public void nothingIsSentWithoutQuestionsAndARefusedSendIsReported() {
        ListView lv = polls();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The pupil from the list's intent is taken offline before the detail starts, so loading
        // the questions fails and the screen stays empty.
        Student elif = offline((Student) intent.getSerializableExtra("student"));
        PollDetailActivity empty = start(PollDetailActivity.class, new Intent(intent));
        waitFor(() -> dialogTexts().contains(empty.getString(R.string.error_request)));
        // With no questions loaded this tap has nothing to send.
        empty.findViewById(R.id.btn_complete_poll).performClick();

        elif.school_base_address = SchoolServer.BASE;
        PollDetailActivity poll = open(new Intent(intent));
        answer(poll, 0, 0);
        answer(poll, 1, 0);
        // A completion for the same pupil id is added before sending, so the real send is refused
        // with the save error.
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("stu_id", 101);
        completions(1).add(elsewhere);
        poll.findViewById(R.id.btn_complete_poll).performClick();
        waitFor(() -> dialogTexts().contains(poll.getString(R.string.error_poll_save)));
        assertEquals(View.VISIBLE, poll.findViewById(R.id.btn_complete_poll).getVisibility());
    }
}
