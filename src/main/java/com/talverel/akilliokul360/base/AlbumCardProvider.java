/*
 * Fills in an album card. Builder-style setters store the album, student, activity, texts, counts
 * and cover paths, and render writes them into the card view. Tapping any of the three cover
 * images opens AlbumActivity with the student and album. Likes are tracked in a local list of
 * album ids. Tapping like plays a burst animation, vibrates, switches to the liked look and then
 * posts the album id to like_album. A reply carrying a "new" count updates the likes shown and
 * stores the album id. A failure renders the card again in its unliked state.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

public class AlbumCardProvider extends CardProvider<AlbumCardProvider> {

    /***
     * Albüm kartlarını bu class oluşturacak.
     */

    /*********
     * String Datalar
     ********* */
    private static String amazon_path = "https://storage.example/albums/";
    public String album_title;
    public String album_date;
    public String album_cover_image_big;
    public String album_cover_image_thumbnail_1;
    public String album_cover_image_thumbnail_2;


    /*********
     * Int Datalar
     ********* */
    public int album_likes;
    public int album_files_count;
    /**
     * render loads cover images only for 0 and 1; any other value leaves the three images
     * unloaded.
     */
    public int place;


    /*********
     * Activity Verileri
     ********* */
    public Activity myActivity;
    public PhotoAlbum myAlbum;
    /**
     * Holds the like button from the most recent render, which is the view whose listener DoLike's
     * success handler clears.
     */
    private TextView btn_like;
    public Student myStudent;
    /**
     * Created on the first render and reused by every later render of this provider.
     */
    private SmallBang mSmallBang;

    @Override
    public int getLayout() {
        return R.layout.layout_album_card;
    }

    /**
     * Each setter stores its value, calls notifyDataSetChanged and returns this, so calls can be
     * chained while the card is built.
     */
    public AlbumCardProvider setAlbum (PhotoAlbum alb) {
        myAlbum = alb;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setPlace (int p) {
        place = p;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setStudent (Student stu) {
        myStudent = stu;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setAlbumTitle(String text) {
        album_title = text;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setAlbumDate (String text) {
        album_date = text;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setLikes (int likes) {
        album_likes = likes;
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setPhotosCount (int photocount) {
        album_files_count = photocount;
        notifyDataSetChanged();
        return this;
    }

    /**
     * pictures needs at least three entries: index 0 is the big cover, and 1 and 2 are the
     * thumbnails. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public AlbumCardProvider setPhotosArray (String[] pictures) {
        album_cover_image_big = pictures[0];
        album_cover_image_thumbnail_1 = pictures[1];
        album_cover_image_thumbnail_2 = pictures[2];
        notifyDataSetChanged();
        return this;
    }

    public AlbumCardProvider setActivity(Activity act) {
        myActivity = act;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);

        // The font asset is loaded again on every render and is applied only to the title.
        Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/proxima_nova_regular.ttf");
        // Attaches to myActivity's window on the first render, so setActivity must be called
        // before the card renders.
        if (mSmallBang == null) {
            mSmallBang = SmallBang.attach2Window(myActivity);
        }

        TextView txt_album_title = (TextView) view.findViewById(R.id.album_title);
        txt_album_title.setText(album_title);
        txt_album_title.setTypeface(font);


        TextView txt_date = (TextView) view.findViewById(R.id.album_date);
        txt_date.setText(HumanReadableDate(album_date));

        TextView txt_likes = (TextView) view.findViewById(R.id.album_likes_count);
        // Example: 12 likes show "12 " followed by the likes string.
        txt_likes.setText(Integer.toString(album_likes) + " " + getContext().getResources().getString(R.string.likes));



        // Shows the file count minus two, e.g. 5 files show "+3".
        int more_files = album_files_count - 2;
        TextView txt_more = (TextView) view.findViewById(R.id.txt_more_photos);
        txt_more.setText("+" + Integer.toString(more_files));


        final ImageView img_like = (ImageView) view.findViewById(R.id.img_like_heart);
        final ImageView img_big = (ImageView) view.findViewById(R.id.album_kapak_big);
        final ImageView img_thumb1 = (ImageView) view.findViewById(R.id.album_kapak_thumbnail_1);
        final ImageView img_thumb2 = (ImageView) view.findViewById(R.id.album_kapak_thumbnail_2);


        // All three cover images open the same album.
        img_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAlbum();

            }
        });

        img_thumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAlbum();

            }
        });

        img_thumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAlbum();

            }
        });


        // place => 0: depolama yoluna göre göreli adres, 1: tam adres
        if (place == 0) {
            // Glide's SOURCE strategy caches the downloaded original, so later renders can reuse
            // it instead of fetching again.
            Glide.with(myActivity).load(amazon_path + album_cover_image_big).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_big);
            Glide.with(myActivity).load(amazon_path + album_cover_image_thumbnail_1).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_thumb1);
            Glide.with(myActivity).load(amazon_path + album_cover_image_thumbnail_2).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_thumb2);
        }
        if (place == 1) {
            Glide.with(myActivity).load(album_cover_image_big).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_big);
            Glide.with(myActivity).load(album_cover_image_thumbnail_1).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_thumb1);
            Glide.with(myActivity).load(album_cover_image_thumbnail_2).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_thumb2);
        }


        // Likes are remembered locally under "likedAlbumsList". An album in that list renders as
        // liked and gets no click listener. Any other album gets the plain look, since the view
        // may have shown a liked album before.
        JvrDatabase jvrdb = new JvrDatabase(myActivity.getApplicationContext());
        ArrayList <Integer> savedLikeList = jvrdb.getListInt("likedAlbumsList");
        btn_like = (TextView) view.findViewById(R.id.btn_card_like);
        // myAlbum must be set before render, since its album_id is looked up here.
        if (savedLikeList.contains(myAlbum.album_id)) {
            btn_like.setOnClickListener(null);
            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
            btn_like.setText(getContext().getResources().getString(R.string.you_liked));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
        }
        else {
            btn_like.setTextColor(getContext().getResources().getColor(R.color.like_grey));
            btn_like.setText(getContext().getResources().getString(R.string.like));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart));
            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One tap sends one like; a failed like renders the card again, listener included.
                    view.setOnClickListener(null);
                    // Both burst colours are the same red, so the animation shows a single colour.
                    int patlalayici[] = new int[]{getContext().getResources().getColor(R.color.proje_red),
                            getContext().getResources().getColor(R.color.proje_red)};

                    mSmallBang.setColors(patlalayici);
                    // The liked look is applied when the burst starts, and the request is sent
                    // only when the burst ends.
                    mSmallBang.bang(img_like, 40, new SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                            Vibrator vibe = (Vibrator) myActivity.getSystemService(Context.VIBRATOR_SERVICE);
                            // A 30 ms vibration marks the tap.
                            vibe.vibrate(30);

                            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
                            btn_like.setText(getContext().getResources().getString(R.string.you_liked));
                            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
                        }

                        @Override
                        public void onAnimationEnd() {
                            // Sunucuya Eklenecek
                            DoLike();

                        }
                    });
                }
            });
        }

    }

    /**
     * Replaces English month and day names with strings from resources, one name per replace call;
     * text without these names comes back unchanged. Example: "Monday 5 March" becomes the
     * dayname_2 string, then " 5 ", then the month_3 string. date must not be null.
     */
    private String HumanReadableDate (String date) {
        String new_date = date.replace("January" , getContext().getResources().getString(R.string.month_1));
        new_date = new_date.replace("February" , getContext().getResources().getString(R.string.month_2));
        new_date = new_date.replace("March" , getContext().getResources().getString(R.string.month_3));
        new_date = new_date.replace("April" , getContext().getResources().getString(R.string.month_4));
        new_date = new_date.replace("May" , getContext().getResources().getString(R.string.month_5));
        new_date = new_date.replace("June" , getContext().getResources().getString(R.string.month_6));
        new_date = new_date.replace("July" , getContext().getResources().getString(R.string.month_7));
        new_date = new_date.replace("August" , getContext().getResources().getString(R.string.month_8));
        new_date = new_date.replace("September" , getContext().getResources().getString(R.string.month_9));
        new_date = new_date.replace("October" , getContext().getResources().getString(R.string.month_10));
        new_date = new_date.replace("November" , getContext().getResources().getString(R.string.month_11));
        new_date = new_date.replace("December" , getContext().getResources().getString(R.string.month_12));

        // Day numbering starts at Sunday, so Sunday maps to dayname_1 and Saturday to dayname_7.
        new_date = new_date.replace("Sunday" , getContext().getResources().getString(R.string.dayname_1));
        new_date = new_date.replace("Monday" , getContext().getResources().getString(R.string.dayname_2));
        new_date = new_date.replace("Tuesday" , getContext().getResources().getString(R.string.dayname_3));
        new_date = new_date.replace("Wednesday" , getContext().getResources().getString(R.string.dayname_4));
        new_date = new_date.replace("Thursday" , getContext().getResources().getString(R.string.dayname_5));
        new_date = new_date.replace("Friday" , getContext().getResources().getString(R.string.dayname_6));
        return new_date.replace("Saturday" , getContext().getResources().getString(R.string.dayname_7));
    }

    /**
     * Posts the album id to like_album on the student's API address; myStudent and myAlbum must
     * both be set.
     */
    private void DoLike () {
        JvrInternet xhr = new JvrInternet(myStudent.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("album_id", myAlbum.album_id);
        xhr.post("like_album", rp, new JvrResponseHandler(){

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            // Nothing is stored on failure, so the card is rendered again as not liked.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // A reply without "new" goes to the catch, which renders the card again.
                    int new_like_count = response.getInt("new");
                    // setLikes also calls notifyDataSetChanged, so the card is redrawn with the
                    // server's count.
                    setLikes(new_like_count);
                    JvrDatabase jdb = new JvrDatabase(myActivity.getApplicationContext());
                    ArrayList<Integer> savedLikeList = jdb.getListInt("likedAlbumsList");
                    // The contains check keeps the album id from being stored twice.
                    if (! savedLikeList.contains(myAlbum.album_id)) {
                        savedLikeList.add(myAlbum.album_id);
                        jdb.putListInt("likedAlbumsList", savedLikeList);
                        // The tap listener, dropped at the tap, stays off once the server has
                        // accepted the like and it has been stored locally.
                        btn_like.setOnClickListener(null);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyDataSetChanged();
                }

            }

        });
    }


    /**
     * Starts AlbumActivity from the provider's context with the "student" and "album" extras that
     * AlbumActivity reads in onCreate.
     */
    public void openAlbum () {

        Intent intent = new Intent(getContext(), AlbumActivity.class);
        intent.putExtra("student", myStudent);
        intent.putExtra("album", myAlbum);
        getContext().startActivity(intent);
    }
}
