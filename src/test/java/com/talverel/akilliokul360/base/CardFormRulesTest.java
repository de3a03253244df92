/*
 * Tests the card login form. submit() fills both fields and presses login; error() reads a field's
 * error text. The first test walks an empty number, a fifteen-digit number and a blank password,
 * checking that only one field shows an error each time, that no dialog opens and that the button
 * stays enabled. refused() opens a fresh form, submits, waits for a MaterialDialog with the given
 * message and checks that no pupils are stored and no screen starts; it serves a wrong password
 * and a card added to the server with no pupils.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The card form's checks and the server's refusals. */
public class CardFormRulesTest extends AppTestBase {

    /**
     * Set by each test before submit() or error() is called.
     */
    private RegisterCardActivity form;

    private void submit(String number, String password) {
        ((EditText) form.findViewById(R.id.txt_card_number)).setText(number);
        ((EditText) form.findViewById(R.id.txt_card_password)).setText(password);
        form.findViewById(R.id.btn_card_login).performClick();
    }

    private String error(int id) {
        CharSequence e = ((EditText) form.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    @Test
    public void onlyTheFirstFailingCheckShowsItsErrorAndNothingIsSent() {
        form = start(RegisterCardActivity.class, new Intent());
        submit("  ", "");
        assertEquals(form.getString(R.string.error_enter_card_number), error(R.id.txt_card_number));
        assertNull(error(R.id.txt_card_password));
        // Fifteen digits, one short of the sixteen-digit seed card, so the number is refused as
        // invalid.
        submit("360012345678901", "");
        assertEquals(form.getString(R.string.error_invalid_card_number), error(R.id.txt_card_number));
        assertNull(error(R.id.txt_card_password));
        // The seed number clears its error, so a password of one space must still count as
        // missing.
        submit(CARD_NUMBER, " ");
        assertNull(error(R.id.txt_card_number));
        assertEquals(form.getString(R.string.error_card_password), error(R.id.txt_card_password));
        // No dialog and an enabled button mean no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(form.findViewById(R.id.btn_card_login).isEnabled());
    }

    private void refused(String number, String password, int message) {
        form = start(RegisterCardActivity.class, new Intent());
        submit(number, password);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains(form.getString(message)));
        assertTrue(new JvrDatabase(app).getListObject("students", Student.class).isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clearing dialogs stops the next refused() call from finding this alert at once.
        ShadowDialog.reset();
    }

    @Test
    public void wrongPasswordAndCardWithoutPupilsShowAnAlertAndStoreNothing() {
        refused(CARD_NUMBER, "0000", R.string.error_invalid_card);
        // A card with an empty students array is added to the server's cards so the login succeeds
        // but finds no pupils.
        JsonObject empty = new JsonObject();
        empty.addProperty("card_number", "3600999999999999");
        empty.addProperty("card_password", "1111");
        empty.add("students", new JsonArray());
        server.state().getAsJsonArray("cards").add(empty);
        refused("3600999999999999", "1111", R.string.error_card_is_empty);
    }
}
