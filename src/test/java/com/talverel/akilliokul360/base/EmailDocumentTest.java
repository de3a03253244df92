/*
 * Covers mailing a document from SyllabusActivity. The send button opens an AlertDialog listing
 * the parents' addresses, and a parent without one appears as an add entry. Choosing that entry
 * opens an input dialog that rejects an empty value, stores a valid one on the server and in
 * JvrDatabase, and refreshes the chooser. The static helpers read and drive the latest dialog and
 * the server's mail log, and other test classes import them.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sending a document to a parent's e-mail, asking for a missing address. */
public class EmailDocumentTest extends AppTestBase {

    /**
     * Collects every text shown in the latest dialog's window.
     */
    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Fails first if the latest AlertDialog is closed, then returns its item labels in list order.
     */
    static List<String> chooser() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            out.add(items.getItem(i).toString());
        }
        return out;
    }

    /**
     * Clicks the row at the given position of the latest dialog's list, as a tap on that row
     * would.
     */
    static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * Waits until the server holds exactly one mail and the success toast has appeared, then
     * returns that mail's JSON.
     */
    static JsonObject sentMail() {
        waitFor(() -> server.mails().size() == 1 && "E-posta gönderildi.".equals(ShadowToast.getTextOfLatestToast()));
        return server.mails().get(0).getAsJsonObject();
    }

    @Test
    public void choosingTheFatherWithoutAnAddressAsksForItStoresItAndSends() {
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Ders Programı");
        SyllabusActivity screen = start(SyllabusActivity.class, intent);
        screen.findViewById(R.id.btn_send_syllabus).performClick();
        assertEquals(Arrays.asList("ayse.yilmaz@example.com", "Baba için e-posta adresi ekleyin"), chooser());
        choose(1);

        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("E-posta Adresi Ekle", texts(ask.getWindow().getDecorView()).get(0));
        EditText address = ask.findViewById(R.id.txt_dialog_email);
        // OK with an empty field sets an error on the field and keeps the dialog open.
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("E-posta adresi boş olamaz.", String.valueOf(address.getError()));
        assertTrue(ask.isShowing());
        address.setText("mehmet.yilmaz@example.com");
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        // Once a valid address is entered, the chooser lists it in place of the add entry.
        assertEquals(Arrays.asList("ayse.yilmaz@example.com", "mehmet.yilmaz@example.com"), chooser());
        JsonObject family = server.state().getAsJsonArray("families").get(0).getAsJsonObject();
        waitFor(() -> family.get("fam_father_email").getAsString().equals("mehmet.yilmaz@example.com"));
        // The new address must also reach the locally stored copy of student 101.
        assertTrue(new JvrDatabase(app).getListObject("students", Student.class).stream().anyMatch(
                s -> ((Student) s).stu_id == 101 && "mehmet.yilmaz@example.com".equals(((Student) s).fam_father_email)));

        // Entry 1 now sends to the father's address, and the mail carries the document type and
        // the class title.
        choose(1);
        JsonObject mail = sentMail();
        assertEquals("mehmet.yilmaz@example.com", mail.get("email").getAsString());
        assertEquals("ders_programi", mail.get("email_type").getAsString());
        assertEquals("5-A", mail.get("cls_title").getAsString());
    }
}
