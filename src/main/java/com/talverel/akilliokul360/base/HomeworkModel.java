/*
 * A Serializable homework record, so that it can be passed in Intent extras between screens.
 * open_pdf looks up the "downloadedFiles" list kept by JvrDatabase for an entry whose hash
 * contains do_md5 of the full URL. On a hit it opens that file in PdfViewerActivity; otherwise it
 * downloads the file with JvrInternet and opens the result.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkModel implements Serializable {


    public int homework_id;
    public String homework_title;
    public String homework_description;
    public String homework_lesson;
    public String homework_date_start;
    public String homework_date_due;
    public String homework_to;
    public int homework_status;
    public String homework_teacher;
    public String homework_pdf;

    public int homework_gra_is_completed; //is completed from teacher
    public String homework_gra_note;
    public String homework_gra_point;


    public void open_pdf(String base_path, final Context context, final Student stu)
    {
        final JvrDialog jdg = new JvrDialog(context);
        JvrInternet jit = new JvrInternet(base_path);
        JvrDatabase jdb = new JvrDatabase(context);

        // Every stored element is cast to FileModel during the scan.
        ArrayList<Object> downloadedPdfs = jdb.getListObject("downloadedFiles", FileModel.class);
        // The hash covers the base path plus the file name, so the same name under another folder
        // gets a different key.
        final String md5Url = jit.do_md5(base_path + homework_pdf);

        File cacheFile = find_cached_file(md5Url, downloadedPdfs);
        if(cacheFile != null) {
            // Both branches send the same extras: title, file, student, and pdf_id 0.
            Intent intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("title", homework_title);
            intent.putExtra("file", cacheFile);
            intent.putExtra("student", stu);
            intent.putExtra("pdf_id", 0);
            context.startActivity(intent);
        }else{

            // The download shows a progress dialog while it runs. A failure shows a toast and
            // opens nothing; a success opens the viewer with the downloaded file.
            jit.download(base_path + homework_pdf, new FileAsyncHttpResponseHandler(context) {
                @Override
                public void onStart()
                {
                    jdg.start_progress(context.getString(R.string.pdf), context.getString(R.string.general_loading));
                }

                @Override
                public void onFinish() {
                    jdg.stop_progress();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(context, context.getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("title", homework_title);
                    intent.putExtra("file", file);
                    intent.putExtra("student", stu);
                    intent.putExtra("pdf_id", 0);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Linear scan in which the first match wins. Entries with a null hash are skipped, and
     * contains is used rather than equality. Returns null when the list is empty or nothing
     * matches.
     */
    private File find_cached_file(String hash, ArrayList<Object> downloadedPdfs)
    {
        File cache_file = null;

        FileModel fm; // hash,file
        for(Object d: downloadedPdfs)
        {
            fm = (FileModel)d;
            if(fm.file_hash != null && fm.file_hash.contains(hash)){
                cache_file = fm.file;
                break;
            }
        }
        return cache_file;
    }

}
