/*
 * Shows a student's PDF bulletins grouped by category. onCreate removes the "downloadedFiles"
 * entry from local storage, reads the Student from the intent, sets up the toolbar and list, then
 * posts the student's class id to get_bulletin_categories. The returned categories fill a toolbar
 * spinner, and each selection calls fill_list, which posts that category id to get_bulletin_pdfs
 * and builds one card per file. The card list and the PdfBulletin list are filled in the same
 * loop, so a tapped card's position finds its bulletin in liste, which is then opened with the
 * student's pdf folder.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.listeners.RecyclerItemClickListener;
import com.dexafree.materialList.view.MaterialListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfListActivity extends AppCompatActivity {

    /**
     * Student from the "student" extra; it supplies the API address, class id and pdf folder for
     * every request and every open below.
     */
    private Student stu;
    private Toolbar toolbar;
    private Context context;
    private MaterialListView mListView;
    /**
     * Cards shown in the list and the bulletins behind them; fill_list rebuilds both in one loop,
     * so index i in pdfs and index i in liste describe the same file.
     */
    private List<Card> pdfs;
    private List<PdfBulletin> liste;
    private Spinner spinner_nav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list);


        // Kept in a field so the anonymous click listener can pass the activity, where this would
        // mean the listener.
        context = PdfListActivity.this;
        // LOCAL HAFIZAYI SIFIRLA
        JvrDatabase jdb = new JvrDatabase(this);
        jdb.remove("downloadedFiles");


        // Must be present: stu is read by the click listener and by both requests.
        stu = (Student) getIntent().getSerializableExtra("student");

        // TOOLBAR AYARLARI
        toolbar = (Toolbar) findViewById(R.id.pdflist_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mListView = (MaterialListView) findViewById(R.id.material_listview_pdfs);

        // EMPTY VIEW
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
        // The empty view shows whenever the adapter holds no cards, for example before any
        // category has loaded or when a category has no files.
        mListView.setEmptyView(emptyView);

        // SPINNER
        spinner_nav = (Spinner) findViewById(R.id.spinner_nav);

        // TIKLAMA DINLEME AYARLARI
        mListView.addOnItemTouchListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull Card card, int position) {
                // Position indexes liste, which matches card order because both lists are appended
                // together and replaced together on each successful load.
                PdfBulletin tiklanan = liste.get(position);
                tiklanan.open_me(stu.get_pdf_folder(), context, stu);
            }

            @Override
            public void onItemLongClick(@NonNull Card card, int position) {

            }
        });

        // KATEGORİLERİ DOLDUR
        fill_pdf_category();
    }


    /**
     * Posts cls_id to get_bulletin_categories and, when the reply's error field is 0, turns the
     * "categories" array into PdfCategory objects that back the toolbar spinner.
     */
    private void fill_pdf_category(){

        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("cls_id", stu.cls_id);
        xhr.post("get_bulletin_categories", rp, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Error 0 means success; any other value hides the spinner and shows the
                    // choose_category title. A missing key throws JSONException, which is only
                    // logged, so the toolbar stays as the layout left it.
                    int hasError = response.getInt("error");
                    if(hasError == 0){
                        JSONArray kategoriler = response.getJSONArray("categories");
                        ArrayList<PdfCategory> list = new ArrayList<PdfCategory>();
                        for(int i=0; i<kategoriler.length(); i++){
                            JSONObject jc = kategoriler.getJSONObject(i);
                            PdfCategory pc = new PdfCategory();
                            pc.cat_id = jc.getInt("cat_id");
                            pc.cat_title = jc.getString("cat_title");
                            pc.cat_description = jc.getString("cat_description");
                            list.add(pc);
                        }

                        PdfListSpinnerAdapter spinAdapter = new PdfListSpinnerAdapter(getApplicationContext(), list);
                        // The title is cleared so the spinner is the only thing shown in the
                        // toolbar.
                        toolbar.setTitle("");
                        spinner_nav.setAdapter(spinAdapter);
                        spinner_nav.setVisibility(View.VISIBLE);

                        // Every selection, including the initial one the spinner reports once its
                        // adapter is set, reloads the list for that category.
                        spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> adapter,
                                                       View v, int position, long id) {
                                    PdfCategory item = (PdfCategory)adapter.getItemAtPosition(position);
                                    fill_list(item.cat_id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });

                    }else{
                        spinner_nav.setVisibility(View.GONE);
                        toolbar.setTitle(getString(R.string.choose_category));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Empties the list, then posts cat_id to get_bulletin_pdfs and shows a progress dialog from
     * onStart until onFinish.
     */
    private void fill_list(int cat_id){

        // Cleared before the request, so the previous category's cards are gone even if this
        // request fails.
        mListView.getAdapter().clearAll();

        JvrDialog jdg = new JvrDialog(this);

        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("cat_id", cat_id);
        xhr.post("get_bulletin_pdfs", rp, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The matching stop_progress is in onFinish, which runs after either success or
                // failure, so the dialog closes in both cases.
                jdg.start_progress(getString(R.string.pdf), getString(R.string.general_loading));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int hasError = response.getInt("error");
                    if(hasError == 0){
                        JSONArray pdfler = response.getJSONArray("files");
                        // New lists on every successful load, so entries from an earlier category
                        // never stay behind in liste.
                        pdfs = new ArrayList<Card>();
                        liste = new ArrayList<>();
                        for(int i=0; i<pdfler.length(); i++){
                            PdfBulletin pdf = new PdfBulletin();
                            pdf.file_id = pdfler.getJSONObject(i).getInt("file_id");
                            pdf.file_title = pdfler.getJSONObject(i).getString("file_title");
                            pdf.file_cover_img = pdfler.getJSONObject(i).getString("file_cover_img");
                            pdf.file_path = pdfler.getJSONObject(i).getString("file_path");
                            // The server sends this value as "file_date"; it is stored as
                            // file_added_date and shown as the card date.
                            pdf.file_added_date = pdfler.getJSONObject(i).getString("file_date");
                            pdfs.add(createPdfCard(pdf));
                            liste.add(pdf);
                        }
                        // Cards are added as one batch after the loop, so the list changes once
                        // per load.
                        mListView.getAdapter().addAll(pdfs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }

            @Override
            public void onFinish() {
                jdg.stop_progress();
            }
        });
    }


    /**
     * Builds a card tagged "PDF_CARD" and drawn by PdfCardProvider, carrying the file's title,
     * date, cover image and path, plus this activity and the student.
     */
    private Card createPdfCard(PdfBulletin pdf){

        return new Card.Builder(this)
                .setTag("PDF_CARD")
                .withProvider(new PdfCardProvider())
                .setTitle(pdf.file_title)
                .setDate(pdf.file_added_date)
                .setImage(pdf.file_cover_img)
                .setPath(pdf.file_path)
                .setContext(this)
                .setStudent(stu)
                .endConfig()
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // The toolbar's home arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        // The event is still passed to the superclass, and its result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

}
