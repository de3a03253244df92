/*
 * Shows one photo album. It reads the student and album passed in the starting intent, sets up the
 * toolbar and list, and posts the album id to the student's API endpoint "get_images". Each photo
 * in the JSON array reply becomes a card, built by createPhotoCard, that goes into the material
 * list, and its path is appended to paths in the same order. The send button is visible only for
 * uploadable albums. onCreate also asks for external storage read access, and the answer comes
 * back in onRequestPermissionsResult under request code 1.
 */
package com.talverel.akilliokul360.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.view.MaterialListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Albüm Aktivitesi albüm detaylarının gösterildiği kısım.
     * Bu albüm için fotoğraflar alınıp kartlar halinde listelenir.
     */


    private MaterialListView mListView;
    /**
     * Cards built from the latest get_images reply; each successful reply replaces this list with
     * a new one.
     */
    private List <Card> photos;
    private Student stu;
    private PhotoAlbum album;
    /**
     * Photo paths in reply order, so paths.get(i) belongs to the card built with index i; entries
     * are only appended here, never removed.
     */
    public ArrayList<String> paths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        paths = new ArrayList<String>();

        // Önceki aktiviteden gelen verileri yakala
        Intent i = getIntent();
        // Both extras must be present: album is dereferenced right below, and stu supplies the API
        // address when photos load.
        stu = (Student) i.getSerializableExtra("student");
        album = (PhotoAlbum) i.getSerializableExtra("album");

        final TextView btn_send = (TextView) findViewById(R.id.btn_send_photo);

        if (album.is_uploadable())
            btn_send.setVisibility(View.VISIBLE);
        else
            btn_send.setVisibility(View.GONE);

        // Checked on each creation; nothing is shown when read access is already granted.
        verify_permissions();

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Material List Ayarları
        Toolbar toolbar = (Toolbar) findViewById(R.id.album_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(album.album_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);
        // mListView must be assigned before get_album_photos runs, because the success callback
        // adds the cards through it.
        mListView = (MaterialListView) findViewById(R.id.material_listview_album);

        // Albumdeki fotoğrafları Çek
        get_album_photos(album.album_id);

    }

    /**
     * Highlights target with info_text after a 1000 ms delay, using a centered minimum focus
     * padded by circlePadding; uniq_id is passed as the intro's usage id.
     */
    private void show_info(String info_text, String uniq_id, int circlePadding, View target) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(1000)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(info_text)
                .setTarget(target)
                .setUsageId(uniq_id) //THIS SHOULD BE UNIQUE ID
                .setTargetPadding(circlePadding)
                .show();
    }

    /**
     * Posts album_id to get_images on stu's API address and shows a progress dialog from the start
     * of the request until it finishes.
     */
    public void get_album_photos (int album_id) {

        final JvrDialog jdg = new JvrDialog(this);
        JvrInternet xhr = new JvrInternet(stu.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("album_id", album_id);
        xhr.post("get_images", rp, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                jdg.start_progress(getResources().getString(R.string.photos),
                        getResources().getString(R.string.general_loading));
            }

            @Override
            public void onFinish() { jdg.stop_progress();}

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    photos = new ArrayList<>();
                    // Each element must carry file_id, file_liked, file_path, file_title,
                    // file_added_date and file_place. A missing or mistyped key throws and jumps
                    // to the catch, so no card from this reply reaches the list.
                    for (int i = 0; i < response.length(); i++) {
                        Photo photo = new Photo();
                        photo.photo_id = response.getJSONObject(i).getInt("file_id");
                        photo.photo_likes = response.getJSONObject(i).getInt("file_liked");
                        photo.photo_path = response.getJSONObject(i).getString("file_path");
                        photo.photo_title = response.getJSONObject(i).getString("file_title");
                        photo.photo_date = response.getJSONObject(i).getString("file_added_date");
                        photo.place = response.getJSONObject(i).getInt("file_place");
                        // index records the element's position in the reply, e.g. the third
                        // element gets 2, which matches its slot in paths.
                        photo.index = i;
                        photos.add(createPhotoCard(photo));
                        paths.add(photo.photo_path);
                    }
                    // Cards are added in one batch after the loop; an empty array adds nothing.
                    mListView.getAdapter().addAll(photos);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Wraps one photo in a card tagged PHOTO_CARD. Its PhotoCardProvider gets the photo's fields
     * and index, plus this activity and the student.
     */
    private Card createPhotoCard(Photo photo) {
        return new Card.Builder(this)
                .setTag("PHOTO_CARD")
                .withProvider(new PhotoCardProvider())
                .setActivity(this)
                .setPhotoTitle(photo.photo_title)
                .setDate(photo.photo_date)
                .setPhotoPath(photo.photo_path)
                .setLikes(photo.photo_likes)
                .setId(photo.photo_id)
                .setStudent(stu)
                .setPlace(photo.place)
                .setIndex(photo.index)
                .endConfig()
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow goes back, and every item still falls through to the superclass
        // result.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * If read access is missing and the system says a rationale should be shown, a dialog explains
     * it and its OK button requests access; otherwise access is requested at once.
     */
    private void verify_permissions(){

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Fotoğrafları paylaşabilmeniz için.")
                        .setTitle("Paylaşım İzni");
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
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

    protected void makeRequest() {
        // Request code 1 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // An empty grantResults means the request was interrupted; only the first result
                // is looked at.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

}
