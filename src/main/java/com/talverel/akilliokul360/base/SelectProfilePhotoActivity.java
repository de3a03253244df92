/*
 * Shows a student's current profile photo and lets the user pick a new one from any app that
 * provides images. The student arrives as the "student" extra. After a pick, the image is decoded,
 * cropped to 400 by 400 and handed to the student object to store, and the activity finishes with
 * RESULT_OK. If the chosen stream cannot be opened, the error is logged and the screen stays open.
 */
package com.talverel.akilliokul360.base;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.FileNotFoundException;

/**
 * Lets the parent pick the student's photo from the gallery. The photo is cropped square, saved
 * and uploaded, and RESULT_OK tells StudentProfileActivity to reload it.
 */
public class SelectProfilePhotoActivity extends AppCompatActivity {

    private Student stu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_profile_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.profile_photo_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

        // Without the "student" extra stu is null and the next line throws.
        stu = (Student) getIntent().getSerializableExtra("student");
        ImageView img_photo = (ImageView) findViewById(R.id.img_profile_photo);
        img_photo.setImageBitmap(stu.get_profile_bitmap(new ContextWrapper(getApplicationContext())));

        findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // Request code 1 marks this pick in onActivityResult.
                startActivityForResult(pick, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through, leaving the activity open with no
        // result set.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            try {
                // Reads the picked item through the content resolver, so content Uris from other
                // apps can be opened.
                Bitmap picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Square, since the photo is shown in circles.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(picked, 400, 400);
                stu.set_student_profile_image(bitmap, new ContextWrapper(getApplicationContext()), true, this);
                // RESULT_OK is set only after the student's setter returns; it is the caller's
                // signal to reload the photo.
                setResult(RESULT_OK);
                finish();
            } catch (FileNotFoundException e) {
                Log.e("SELECT_PHOTO", e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like back and leaves without a result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
