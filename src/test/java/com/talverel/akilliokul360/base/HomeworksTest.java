/*
 * Walks one path through homework. HomeworksActivity lists two homeworks from the test server.
 * Clicking the first records an intent for HomeworkDetailActivity, and the test starts that screen
 * itself from the captured intent, since Robolectric only records started activities. The detail's
 * PDF button then leads to PdfViewerActivity, and its send button mails the homework through the
 * chooser helpers from EmailDocumentTest.
 */
package com.talverel.akilliokul360.base;

import static com.talverel.akilliokul360.base.EmailDocumentTest.choose;
import static com.talverel.akilliokul360.base.EmailDocumentTest.sentMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

/** The homework list, a homework's detail, its PDF and sending it by e-mail. */
public class HomeworksTest extends AppTestBase {

    @Test
    public void homeworkListDetailPdfAndMail() {
        Intent intent = new Intent().putExtra("student", pupil()).putExtra("title", "Ödevler");
        // Clearing first makes the first captured intent the detail screen's.
        shadowOf(app).clearNextStartedActivities();
        HomeworksActivity list = start(HomeworksActivity.class, intent);
        ListView lv = list.findViewById(R.id.lvHomeworks);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        // The third line joins the date range, the for_dates string and the class title.
        assertEquals(Arrays.asList("Matematik", "Kesirler", "07.04.2025 - 11.04.2025 " + list.getString(R.string.for_dates) + " 5-A"),
                texts(lv.getChildAt(0)));
        // The first homework shows its completed mark.
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.img_completed).getVisibility());
        assertEquals("My Family", texts(lv.getChildAt(1)).get(1));
        lv.performItemClick(lv.getChildAt(0), 0, 0);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeworkDetailActivity.class.getName(), next.getComponent().getClassName());
        HomeworkDetailActivity detail = start(HomeworkDetailActivity.class, next);
        assertTrue(texts(detail).containsAll(Arrays.asList("Ahmet Demir", "Kitap sayfa 84-86 arası alıştırmalar.", "90",
                "Aferin, çok düzenli.")));
        detail.findViewById(R.id.btn_hw_pdf).performClick();
        // The PDF opens only after an asynchronous step, so the test waits until the intent is
        // recorded. The viewer's text must end with the page count.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Kesirler", pdf.getStringExtra("title"));
        PdfViewerActivity viewer = start(PdfViewerActivity.class, pdf);
        assertTrue(((TextView) viewer.findViewById(R.id.pdfview)).getText().toString().endsWith("2 sayfa"));

        detail.findViewById(R.id.btn_send_homework).performClick();
        // Entry 0 is the mother's address, and the mail type is the file name "odev-kesirler.pdf".
        choose(0);
        JsonObject mail = sentMail();
        assertEquals("ayse.yilmaz@example.com", mail.get("email").getAsString());
        assertEquals("odev-kesirler.pdf", mail.get("email_type").getAsString());
    }
}
