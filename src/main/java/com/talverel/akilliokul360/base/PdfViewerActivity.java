/*
 * Displays one PDF file passed in the "file" extra and offers to send it by email. onCreate reads
 * the student, pdf_id and title extras, loads the file into a PDFView with vertical swiping and no
 * minimap, and wires the send button to the student's family email dialog, using a key built from
 * the id. The send button is hidden when pdf_id is 0, and leaving with back deletes the file.
 */
package com.talverel.akilliokul360.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity {

    public Student stu;
    /**
     * 0 is both the default and the "no id" value: getInt returns 0 when the extra is absent,
     * which hides the send button.
     */
    public int pdfid = 0;
	public File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
		
		Bundle gelenler = getIntent().getExtras();
        stu = (Student) gelenler.getSerializable("student");
        pdfid = gelenler.getInt("pdf_id");
		
        Log.i("PDF ID", String.valueOf(pdfid));
        Log.i("STUDENT NAME", stu.firstname);

        // TOOLBAR AYARLARI
        Toolbar toolbar = (Toolbar) findViewById(R.id.pdf_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
		setTitle(gelenler.getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        // PDF VIEW NESNESI AL
        PDFView pdfView = (PDFView) findViewById(R.id.pdfview);
        pdfFile = (File) gelenler.get("file");
        pdfView.fromFile(pdfFile)
                .enableSwipe(true)
                .showMinimap(false)
                .swipeVertical(true)
                .load();

        // SEND PDF BY E-MAIL
        TextView btnsend = (TextView) findViewById(R.id.btn_send_pdf);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins the prefix and the id, for example id 42 gives "bultenpdf_42".
                String ekey = "bultenpdf_"+pdfid;
                stu.showFamilyEmailDialog(PdfViewerActivity.this, ekey);
				Log.i("PDF EPOSTA KEY", ekey);
            }
        });

        // PDF ID yoksa butonu kaldır
        if(pdfid == 0){
			btnsend.setVisibility(View.GONE);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, and the home arrow also comes here, so both ways out
		// delete the file.
		pdfFile.delete();
	}

}
