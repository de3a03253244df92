/*
 * Opens the bulletin list for the seed card's first pupil, waits for the first category's two
 * PDFs, then switches the category spinner to its second entry and taps the one PDF left there.
 * The intent that tap starts is checked for the viewer class, title, PDF id, pupil id and a
 * non-empty file, then replayed into PdfViewerActivity. That screen's title, page-count text and
 * the e-mail type its send button posts are checked last.
 */
package com.talverel.akilliokul360.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

/** Bulletin categories and their PDFs, the PDF viewer and its e-mail. */
public class BulletinsTest extends AppTestBase {

    @Test
    public void categoryPdfsListAndATappedOneOpensInTheViewerThatMailsIt() {
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Bültenler");
        PdfListActivity screen = start(PdfListActivity.class, intent);
        // login() left its own started screen on the queue, so it is cleared here and the later
        // getNextStartedActivity returns only what the PDF tap starts.
        shadowOf(app).clearNextStartedActivities();
        Spinner categories = screen.findViewById(R.id.spinner_nav);
        RecyclerView pdfs = screen.findViewById(R.id.material_listview_pdfs);
        // The list fills from a server reply handled on the main looper, so its child count is
        // polled rather than read once.
        waitFor(() -> pdfs.getChildCount() == 2);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(2, categories.getCount());
        assertTrue(texts(pdfs).contains("Nisan Bülteni"));

        // Choosing the second category makes the screen ask for that category's PDFs; the wait
        // below needs both the count of one and the title, since the old rows may linger until the
        // reply lands.
        categories.setSelection(1, false);
        waitFor(() -> pdfs.getChildCount() == 1 && texts(pdfs).contains("Sınav Kaygısı"));
        PupilListTest.tapRow(pdfs, 0);
        // The started intent comes only after later callbacks, so it is polled; the one-slot array
        // keeps the intent the lambda took off the queue, which a second call would no longer
        // return.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent viewer = next[0];
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Sınav Kaygısı", viewer.getStringExtra("title"));
        assertEquals(3, viewer.getIntExtra("pdf_id", 0));
        assertEquals(101, ((Student) viewer.getSerializableExtra("student")).stu_id);
        assertTrue(((File) viewer.getSerializableExtra("file")).length() > 0);

        PdfViewerActivity shown = start(PdfViewerActivity.class, viewer);
        assertEquals("Sınav Kaygısı", shown.getTitle().toString());
        TextView pdf = shown.findViewById(R.id.pdfview);
        assertTrue(pdf.getText().toString().endsWith("\n2 sayfa"));
        assertEquals("bultenpdf_3",
                FoodListTest.mailToMother(shown, R.id.btn_send_pdf).get("email_type").getAsString());
    }
}
