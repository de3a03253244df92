/*
 * Draws one photo card in a MaterialListView: title, translated date, like count, the image, and
 * like and share buttons. Builder-style setters store each field and call notifyDataSetChanged so
 * the card is drawn again with the new values. render loads the image by place (0 adds the path to
 * a remote base, 1 uses a local path), then checks the device's liked-photo list to choose the
 * liked or plain look. A tap on the image opens PhotoGalleryActivity over the album's paths, share
 * saves the bitmap to external storage and sends it, and like plays an animation and then posts to
 * like_photo. A successful like stores the photo id locally and updates the count through
 * setLikes.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

public class PhotoCardProvider extends CardProvider<PhotoCardProvider> {

    // CONTEXT
    public AlbumActivity myActivity;
    /**
     * When null, the like button and heart are hidden and the share button gets new layout params;
     * DoLike reads the API address from it.
     */
    public Student myStudent;

    // THE PHOTO PROPS
    public int photo_id;
    public String photo_title;
    public String photo_path;
    public String photo_date;
    public int photo_likes;
    /**
     * 0 loads photo_path from the remote base, 1 loads photo_path as a local path; any other value
     * loads no image.
     */
    public int place;
	/**
	 * Sent to PhotoGalleryActivity as "position", the index at which the gallery opens.
	 */
	public int imagePosition;
	
    // UI PROPS
    private static String amazon_path = "https://storage.example/media/";
    private TextView btn_like;
    private TextView btn_share;
    private ImageView img_big;
    private SmallBang mSmallBang;
    /**
     * Path of the last shared file; it is only written to the log.
     */
    private String yol = null;

    @Override
    public int getLayout() {
        return R.layout.layout_photo_card;
    }

    /**
     * Each setter returns this so calls can be chained, and calls notifyDataSetChanged so a drawn
     * card picks up the new value.
     */
    public PhotoCardProvider setId(int id) {
        photo_id = id;
        notifyDataSetChanged();
        return this;
    }
	
	public PhotoCardProvider setIndex(int indx){
		imagePosition = indx;
		notifyDataSetChanged();
        return this;
	}

    public PhotoCardProvider setPlace(int p) {
        place = p;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setStudent(Student stu) {
        myStudent = stu;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setActivity(AlbumActivity act) {
        myActivity = act;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setPhotoTitle(String text) {
        photo_title = text;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setDate(String text) {
        photo_date = text;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setPhotoPath(String text) {
        photo_path = text;
        notifyDataSetChanged();
        return this;
    }

    public PhotoCardProvider setLikes(int likes) {
        photo_likes = likes;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);

        // The font is loaded from assets on every render and applied to the title only.
        Typeface font = Typeface.createFromAsset(this.getContext().getApplicationContext()
                .getAssets(), "fonts/proxima_nova_regular.ttf");

        // EĞER BEĞEN TUŞUNA BASILIRSA diye yukaya alalım (only on the first render)
        if (mSmallBang == null) {
            // Attached to the activity window once per provider and reused on later renders, so
            // each like animation uses the same SmallBang.
            mSmallBang = SmallBang.attach2Window(myActivity);
        }

        // TITLE
        TextView txt_photo_title = (TextView) view.findViewById(R.id.photo_title);
        txt_photo_title.setText(photo_title);
        txt_photo_title.setTypeface(font);

        // DATE
        TextView txt_date = (TextView) view.findViewById(R.id.photo_date);
        // English month and day names in the date are swapped for string resources by
        // HumanReadableDate.
        txt_date.setText(HumanReadableDate(photo_date));

        // LİKE COUNT
        TextView txt_likes = (TextView) view.findViewById(R.id.photo_likes_count);
        // For example, 12 likes gives "12 " followed by the likes string.
        txt_likes.setText(Integer.toString(photo_likes)+" "+getContext().getString(R.string.likes));

        // BEĞEN İKONU
        final ImageView img_like = (ImageView) view.findViewById(R.id.img_like_heart);

        // BEĞEN BUTONU
        btn_like = (TextView) view.findViewById(R.id.btn_card_like);

        // SHARE BUTTON
        btn_share = (TextView) view.findViewById(R.id.btn_share_photo);

        // ANA FOTOGRAF
        img_big = (ImageView) view.findViewById(R.id.img_photo);

        // FOTOGRAF AL
        if (place == 0) { // ONLINE, ALBUM PHOTO
            // DiskCacheStrategy.SOURCE stores the downloaded original, so later renders of the
            // card read it from the disk cache.
            Glide.with(myActivity)
                    .load(amazon_path + photo_path)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img_big);
        }
        // A local upload path goes to Glide unchanged, without the remote base.
        if (place == 1) { // OFFLINE, UPLOAD
            Glide.with(myActivity)
                    .load(photo_path)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img_big);
        }

        // FOTOĞRAF TIKLAMA İŞLEMİ
        img_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_album_in_viewer();
            }
        });

        // DAHA ÖNCE BEĞENİLMİŞ Mİ ?
        JvrDatabase jdb = new JvrDatabase(myActivity.getApplicationContext());
        // Ids liked on this device persist in local storage. A photo already in the list shows the
        // liked state and gets no like listener, so it cannot be liked again from this card. Any
        // other photo gets the plain look, since the view may have shown a liked photo before.
        ArrayList<Integer> savedLikeList = jdb.getListInt("likedPhotosList");

        // SHARE IMAGE
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share source follows the same place rule as the image load above.
                DoShare(place == 0 ? amazon_path + photo_path : photo_path);
            }
        });

        // photo_id is boxed to Integer, so contains compares by value against the stored ids.
        if (! savedLikeList.contains(photo_id)) {
            btn_like.setTextColor(getContext().getResources().getColor(R.color.like_grey));
            btn_like.setText(getContext().getString(R.string.like));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart));

            // BEĞEN BUTONU
            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap sends one like; a failed like renders the card again, listener included.
                    v.setOnClickListener(null);

                    // ANİMASYON RENKLERİ
                    int[] patlalayici = new int[]{
                            getContext().getResources().getColor(R.color.proje_red),
                            getContext().getResources().getColor(R.color.proje_red)
                    };
                    // Both entries are the same red, so the burst has a single color.
                    mSmallBang.setColors(patlalayici);


                    // HERE'S THE MAGIC
                    mSmallBang.bang(img_like, 40, new SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                            // Make physical response on user
                            Vibrator vibrator = (Vibrator) myActivity.getSystemService(Context.VIBRATOR_SERVICE);
                            // A 30 ms vibration gives touch feedback as the animation begins.
                            vibrator.vibrate(30);

                            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
                            btn_like.setText(getContext().getString(R.string.you_liked));
                            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
                        }

                        @Override
                        public void onAnimationEnd() {

                            // The server call waits until the animation is over.
                            DoLike();
                        }

                    });
                }
            });
        }else{
            // Daha önce beğenilmiş
            btn_like.setOnClickListener(null);
            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
            btn_like.setText(getContext().getString(R.string.you_liked));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
        }

        // Without a student the card cannot be liked, so only share stays, wrapped to its content
        // with a bottom margin of 10.
        if(myStudent == null){
            btn_like.setVisibility(View.GONE);
            img_like.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 10);
			btn_share.setLayoutParams(lp);
        }

    }



    /**
     * Sends the AlbumActivity's full list of paths, this card's index and its place, so the
     * gallery opens on this photo and can page through the rest.
     */
    private void open_album_in_viewer() {
		ArrayList<String> imagePaths = myActivity.paths;	
		Log.i("RESIMLER", imagePaths.toString());
		Intent pg = new Intent(myActivity, PhotoGalleryActivity.class);

		// TÜM RESİMLERİ pager aktiviteye gönder
		pg.putStringArrayListExtra("images", imagePaths);

		pg.putExtra("position", imagePosition);
		pg.putExtra("place", place);
		myActivity.startActivity(pg);
	}

    // SEND LIKE
    private void DoLike() {

        JvrInternet xhr = new JvrInternet(myStudent.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("photo_id", photo_id);
        // Posts photo_id to like_photo; only the JSONObject reply updates the card.
        xhr.post("like_photo", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            // A JSONArray reply is ignored: nothing is stored and the card keeps its liked look.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // "new" holds the updated like count; setLikes stores it and draws the card
                    // again.
                    int new_like_count = response.getInt("new");
                    setLikes(new_like_count);

                    // LOCAL HAFIZAYI GÜNCELLE
                    JvrDatabase jdb = new JvrDatabase(myActivity.getApplicationContext());
                    ArrayList<Integer> savedLikeList = jdb.getListInt("likedPhotosList");
                    // Daha önce beğenilmemişse
                    if (!savedLikeList.contains(photo_id)) {
                        // Listeye ekle
                        savedLikeList.add(photo_id);
                        // Listeyi güncelle
                        jdb.putListInt("likedPhotosList", savedLikeList);
                        // BUTONUN DİNLEYİCİSİNİ KALDIR
                        btn_like.setOnClickListener(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a valid "new" field draws the card again; because the id was
                    // not stored, it shows as not liked and gets its listener back.
                    notifyDataSetChanged();
                }
            }

            // Nothing is stored on failure, so the card is rendered again as not liked.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // SHARE PHOTO
    private void DoShare(String imgpath) {

        // Loads the image as a bitmap, writes it as a PNG file named with the current milliseconds
        // to the external storage root, and offers it through an ACTION_SEND chooser using a file
        // Uri.
        Glide.with(myActivity)
                .load(imgpath)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            // Initialize a new file instance to save bitmap object
                            File file = new File(Environment.getExternalStorageDirectory(), "share_image_"+System.currentTimeMillis()+".png");

                            Log.i("DOSYA TAMAM", file.getAbsolutePath());
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            // PNG is lossless, so Android ignores the quality value 90 here.
                            resource.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.close();


                            // Share the written file
                            yol = file.getAbsolutePath();
                            Uri bmpUri = Uri.fromFile(file);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("image/*");
                            myActivity.startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.share_photo)));
                            Log.i("FILE", yol);

                        } catch (IOException e) {
                            // On a write error only the log gets an entry, and no chooser opens.
                            Log.i("HATA", e.toString());
                        }


                    }
                });

    }


    /**
     * Plain substring replacement of English month and day names by string resources; a text
     * holding "March" and "Friday" gets both swapped for the month_3 and dayname_6 strings, and
     * text with no English names comes back unchanged.
     */
    private String HumanReadableDate(String date) {
        String new_date = date.replace("January", getContext().getResources().getString(R.string.month_1));
        new_date = new_date.replace("February", getContext().getResources().getString(R.string.month_2));
        new_date = new_date.replace("March", getContext().getResources().getString(R.string.month_3));
        new_date = new_date.replace("April", getContext().getResources().getString(R.string.month_4));
        new_date = new_date.replace("May", getContext().getResources().getString(R.string.month_5));
        new_date = new_date.replace("June", getContext().getResources().getString(R.string.month_6));
        new_date = new_date.replace("July", getContext().getResources().getString(R.string.month_7));
        new_date = new_date.replace("August", getContext().getResources().getString(R.string.month_8));
        new_date = new_date.replace("September", getContext().getResources().getString(R.string.month_9));
        new_date = new_date.replace("October", getContext().getResources().getString(R.string.month_10));
        new_date = new_date.replace("November", getContext().getResources().getString(R.string.month_11));
        new_date = new_date.replace("December", getContext().getResources().getString(R.string.month_12));

        // Day names are numbered from Sunday as dayname_1 through Saturday as dayname_7.
        new_date = new_date.replace("Sunday", getContext().getResources().getString(R.string.dayname_1));
        new_date = new_date.replace("Monday", getContext().getResources().getString(R.string.dayname_2));
        new_date = new_date.replace("Tuesday", getContext().getResources().getString(R.string.dayname_3));
        new_date = new_date.replace("Wednesday", getContext().getResources().getString(R.string.dayname_4));
        new_date = new_date.replace("Thursday", getContext().getResources().getString(R.string.dayname_5));
        new_date = new_date.replace("Friday", getContext().getResources().getString(R.string.dayname_6));
        new_date = new_date.replace("Saturday", getContext().getResources().getString(R.string.dayname_7));

        return new_date;
    }
}
