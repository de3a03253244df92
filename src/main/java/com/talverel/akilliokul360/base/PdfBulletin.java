/*
 * Opens a PDF in PdfViewerActivity, using a copy already downloaded when one is found and
 * downloading the file otherwise. Downloaded copies are looked up in the list stored under
 * "downloadedFiles", keyed by the hash that do_md5 gives for the full URL. open_me builds the URL
 * from a base path plus file_path and also passes file_id as "pdf_id". download_open takes a
 * complete URL and a title and passes no id. A download shows a progress dialog while it runs and
 * opens the viewer with the new file when it succeeds.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

public class PdfBulletin {

    public int file_id;
    public String file_title;
    public String file_cover_img;
    public String file_path;
    public String file_added_date;

    /**
     * base_path is joined directly to file_path, so it must already end where file_path begins;
     * the same joined string is both the download URL and the cache key.
     */
    public void open_me(final String base_path, final Context context, final Student stu) {

        final JvrDialog jdg = new JvrDialog(context);
        JvrInternet jit = new JvrInternet(base_path);
        JvrDatabase jdb = new JvrDatabase(context);

        // Stored entries are read back as FileModel objects; find_cached_file casts each one to
        // that type.
        ArrayList<Object> downloadedPdfs = jdb.getListObject("downloadedFiles", FileModel.class);
        String md5Url = jit.do_md5(base_path + this.file_path);
        File cacheFile = find_cached_file(md5Url, downloadedPdfs);

        // A cached copy opens at once, with no request and no progress dialog.
        if(cacheFile != null) {
            Intent intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("title", this.file_title);
            intent.putExtra("file", cacheFile);
            intent.putExtra("student", stu);
            intent.putExtra("pdf_id", this.file_id);
            context.startActivity(intent);
        } else {
            // The dialog covers the download. On failure nothing opens, and the user is told.
            jit.download(base_path + this.file_path, new FileAsyncHttpResponseHandler(context) {
                @Override
                public void onStart() {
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
                    // Uses the outer bulletin's title and id, because this callback runs after
                    // open_me has returned.
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("title", PdfBulletin.this.file_title);
                    intent.putExtra("file", file);
                    intent.putExtra("student", stu);
                    intent.putExtra("pdf_id", PdfBulletin.this.file_id);
                    context.startActivity(intent);
                }
            });
        }
    }

    public void download_open(String pdf_path, final String title, final Context context, final Student stu) {
        final JvrDialog jdg = new JvrDialog(context);
        JvrInternet jit = new JvrInternet("");
        JvrDatabase jdb = new JvrDatabase(context);

        ArrayList<Object> downloadedPdfs = jdb.getListObject("downloadedFiles", FileModel.class);
        // Here the whole pdf_path is hashed, unlike open_me, which hashes the base path joined
        // with file_path.
        String md5Url = jit.do_md5(pdf_path);
        File cacheFile = find_cached_file(md5Url, downloadedPdfs);

        if(cacheFile != null) {
            Intent intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("file", cacheFile);
            intent.putExtra("student", stu);
            // No "pdf_id" extra is sent on this path, so the viewer gets no id from download_open.
            context.startActivity(intent);
        } else {
            jit.download(pdf_path, new FileAsyncHttpResponseHandler(context) {
                @Override
                public void onStart() {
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
                    intent.putExtra("title", title);
                    intent.putExtra("file", file);
                    intent.putExtra("student", stu);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Scans the stored entries in order and returns the file of the first one whose hash contains
     * the given key. Entries with a null hash are skipped, and an empty list or no match gives
     * null.
     */
    private File find_cached_file(String hash, ArrayList<Object> downloadedPdfs) {
        File cache_file = null;

        for(Object d : downloadedPdfs) {
            FileModel fm = (FileModel) d;
            // The test is contains, not equals, so a stored hash string with the key anywhere
            // inside it also matches.
            if(fm.file_hash != null && fm.file_hash.contains(hash)) {
                cache_file = fm.file;
                break;
            }
        }

        return cache_file;
    }
}
