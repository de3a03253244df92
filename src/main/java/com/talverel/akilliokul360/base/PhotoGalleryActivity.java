/*
 * Shows a swipeable, zoomable gallery of the images passed in the intent extras, and saves the
 * image on screen to the public Pictures folder through the system download manager. onCreate
 * reads the "position", "place" and "images" extras and builds one loader per image, adding the
 * storage host prefix when place is 0. A page listener keeps selected_image in step with the
 * visible page, so the save button downloads what the user is looking at. On API 23 and above it
 * checks external storage write permission at start, first showing a rationale dialog when the
 * platform asks for one.
 */
package com.talverel.akilliokul360.base;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotoGalleryActivity extends FragmentActivity {

    private ScrollGalleryView scrollGalleryView;
    /**
     * Image names or full URLs from the intent. The save button reads this list again, indexed by
     * selected_image.
     */
    private ArrayList<String> images;
    /**
     * Starts at the intent's "position" and is overwritten by onPageSelected, so after a swipe the
     * save button targets the new page.
     */
    private int selected_image;
    /**
     * When place is 0, each image name is appended to this prefix, so "a.jpg" becomes amazon_path
     * + "a.jpg".
     */
    private static String amazon_path="https://storage.example/gallery/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        // Runtime permission requests exist only from Marshmallow on; older devices grant the
        // permission at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verify_permissions();
        }
        Bundle gelen = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without "place" is treated as
        // the storage-host case.
        int imagePosition = gelen.getInt("position");
        final int place = gelen.getInt("place");
        images = gelen.getStringArrayList("images");
        selected_image=imagePosition;
        List<MediaInfo> infos = new ArrayList<>(images.size());
        // place 0: relative names on the storage host, place 1: full URLs
        for(String url : images){
            // A place value other than 0 or 1 adds no loader for that image.
            if(place==0)
                infos.add(MediaInfo.mediaLoader(new PicassoImageLoader(amazon_path+url)));
            if(place==1)
                infos.add(MediaInfo.mediaLoader(new PicassoImageLoader(url)));
        }
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // setCurrentItem opens the gallery on the image the user tapped, matching the initial
        // selected_image.
        scrollGalleryView.setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(infos)
                .setCurrentItem(imagePosition)
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        selected_image=position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        // With a single image the thumbnail strip is hidden.
        if(images.size()==1)
            scrollGalleryView.hideThumbnails(true);
        final Button btn=(Button)findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Lütfen bekleyiniz.", Toast.LENGTH_LONG).show();
                // The address is built the same way as the gallery loaders, so the saved file is
                // the image shown on the current page.
                String adres=null;
                if(place==0)
                    adres=amazon_path+images.get(selected_image);
                if(place==1)
                    adres=images.get(selected_image);
                downloadFile(adres);
            }
        });
    }


    /**
     * Queues a download of url to a .jpg whose name ends in a random number from 0 to 9999, e.g.
     * "<photos string>-4821.jpg".
     */
    public void downloadFile(String url) {

        String foldername = Environment.getExternalStorageDirectory().getAbsolutePath();
        foldername+="/MobilOkul360/";
        Random r=new Random();
        String filename=getString(R.string.photos)+"-"+r.nextInt(10000);
        // Creates Pictures/MobilOkul360 if needed before the download manager is asked to write
        // into it.
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MobilOkul360");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Allows Wi-Fi or mobile data but not roaming, and writes to
        // Pictures/MobilOkul360/<filename>.jpg.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI  | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Yeni Fotoğraf")
                .setDescription("Mobil Okul 360 ile kaydedilen fotoğraf.")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "MobilOkul360/" + filename + ".jpg");

        // enqueue returns at once and the download runs in the system service, so the toast
        // reports that the download was queued, not that it finished.
        mgr.enqueue(request);
        Toast.makeText(getApplicationContext(), getString(R.string.save2gallery), Toast.LENGTH_LONG).show();
    }
    /**
     * Does nothing if the permission is already granted. Otherwise, when the platform says a
     * rationale should be shown, an OK dialog calls makeRequest; if not, makeRequest is called
     * directly.
     */
    private void verify_permissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(PhotoGalleryActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PhotoGalleryActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoGalleryActivity.this);
                builder.setMessage("Fotoğrafları galerinize kaydetmek için.")
                        .setTitle("Galeri İzni");

                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        makeRequest();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            } else {
                makeRequest();
            }
        }
    }
    /**
     * Request code 1 is the one onRequestPermissionsResult matches.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(PhotoGalleryActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Receives the outcome for request code 1 and returns without changing any state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length != 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }
}
