/*
 * Builds and fills one dashboard timeline card. Chained setters store the post data and ask the
 * list to redraw, and render binds that data to the card layout each time it is drawn. The post
 * type decides what the card shows: type 2 with a path shows an image that opens a full-screen
 * gallery, type 3 shows a download button that hands the path to PdfBulletin, and any other type
 * shows neither. The like button reads a locally stored list of liked ids; a tap plays a burst
 * animation, then DoLike posts the id to the server and, on success, adds it to that list.
 * setActivity must be called before render, and setStudent before a like or download tap.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DashboardTimelinePostCardProvider extends CardProvider<DashboardTimelinePostCardProvider> {

    /**
     * Burst animation helper, created once per provider on the first render and reused by every
     * later like tap.
     */
    private SmallBang mSmallBang;
    /**
     * Server id of the post, used both as the key in the local liked list and as the post_id that
     * DoLike sends.
     */
    public int photo_id;
    /**
     * 2 shows photo_path as an image, 3 offers photo_path for download, and any other value shows
     * title and like button only.
     */
    public int post_type;
    public Activity myActivity;
    public Student myStudent;
    public String photo_title;
    public String photo_date;
    /**
     * Image address for type 2 posts or document path for type 3; an empty value hides the image
     * or leaves the download button without effect.
     */
    public String photo_path;
    /**
     * These view fields are reassigned on every render, so the DoLike callback acts on the views
     * bound most recently.
     */
    private TextView btn_like;
    private TextView btn_download;
    private ImageView img_big;

    @Override
    public int getLayout() {
        return R.layout.layout_post_card;
    }

    /**
     * Each setter stores its value, calls notifyDataSetChanged so a shown card is redrawn, and
     * returns this so the calls can be chained.
     */
    public DashboardTimelinePostCardProvider setId(int id) {
        this.photo_id = id;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setPostType(int posttype) {
        this.post_type = posttype;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setStudent(Student stu) {
        this.myStudent = stu;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setActivity(Activity act) {
        this.myActivity = act;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setPhotoTitle(String text) {
        this.photo_title = text;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setDate(String text) {
        this.photo_date = text;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelinePostCardProvider setPhotoPath(String text) {
        this.photo_path = text;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);
        Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),"fonts/proxima_nova_regular.ttf");
        // The burst animation is attached to the activity window on the first render, so
        // myActivity must be set before the card is shown.
        if (mSmallBang == null) {
            mSmallBang = SmallBang.attach2Window(this.myActivity);
        }

        final TextView txt_photo_title = (TextView) view.findViewById(R.id.photo_title);
        // The title goes through Html.fromHtml, so markup in it is shown formatted rather than as
        // raw tags.
        txt_photo_title.setText(Html.fromHtml(this.photo_title));
        txt_photo_title.setTypeface(font);

        final ImageView img_like = (ImageView) view.findViewById(R.id.img_like_heart);
        btn_like = (TextView) view.findViewById(R.id.btn_card_like);
        btn_download = (TextView) view.findViewById(R.id.btn_download);

        final LinearLayout photo_container = (LinearLayout) view.findViewById(R.id.photo_container);

        img_big = (ImageView) view.findViewById(R.id.img_photo);

        // Both branches set visibility explicitly because a reused view could otherwise keep an
        // image from an earlier type 2 post.
        if (post_type == 2) {
            if (!TextUtils.isEmpty(photo_path)) {
                photo_container.setVisibility(View.VISIBLE);
                img_big.setVisibility(View.VISIBLE);
                Glide.with(this.myActivity)
                        .load(photo_path)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(img_big);
                img_big.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery receives a one-item list with position 0, so it opens on
                        // this image alone; place is passed as 1.
                        ArrayList<String> images = new ArrayList<>();
                        images.add(photo_path);
                        Intent photoviewer = new Intent(myActivity, PhotoGalleryActivity.class);
                        photoviewer.putExtra("position" , 0);
                        photoviewer.putStringArrayListExtra("images" , images);
                        photoviewer.putExtra("place" , 1);
                        myActivity.startActivity(photoviewer);
                    }
                });
            } else {
                img_big.setVisibility(View.GONE);
                photo_container.setVisibility(View.GONE);
            }
        } else {
            img_big.setVisibility(View.GONE);
            photo_container.setVisibility(View.GONE);
        }

        // For type 3, the photo container is always hidden because the branch above hides it for
        // every type but 2.
        if (post_type == 3) {
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is checked at tap time, so an empty path leaves the button visible
                    // but without effect.
                    if (!TextUtils.isEmpty(photo_path)) {
                        new PdfBulletin().download_open(photo_path , photo_title , myActivity, myStudent);
                    }
                }
            });
        } else {
            btn_download.setVisibility(View.GONE);
        }

        // CHECK FOR LIKE
        JvrDatabase jdb = new JvrDatabase(myActivity.getApplicationContext());
        // The liked state comes from the locally stored list of post ids, not from the server. A
        // post already in the list gets the liked look and no click listener; any other post gets
        // the plain look, since the view may have shown a liked post before.
        ArrayList<Integer> savedLikeList = jdb.getListInt("likedDashboardList");
        if(!savedLikeList.contains(photo_id)) {
            btn_like.setTextColor(getContext().getResources().getColor(R.color.like_grey));
            btn_like.setText(getContext().getString(R.string.like));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart));

            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap sends one like; a failed like renders the card again, listener included.
                    v.setOnClickListener(null);
                    // Both burst colours are the same red, so the burst shows a single colour.
                    final int[] patlalayici = {getContext().getResources().getColor(R.color.proje_red), getContext().getResources().getColor(R.color.proje_red)};
                    mSmallBang.setColors(patlalayici);
                    // The look switches to liked when the animation starts, but the request is
                    // only sent when it ends, so the server call follows the animation.
                    mSmallBang.bang(img_like, 40, new SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                            ((Vibrator)myActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
                            btn_like.setText(getContext().getString(R.string.you_liked));
                            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
                        }

                        @Override
                        public void onAnimationEnd() {
                            DoLike();
                        }
                    });
                }
            });

        } else {
            btn_like.setOnClickListener(null);
            btn_like.setTextColor(getContext().getResources().getColor(R.color.proje_red));
            btn_like.setText(getContext().getString(R.string.you_liked));
            img_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_heart_pressed));
        }
    }

    private void DoLike() {
        // The request goes to the student's API base; the local list is only updated if the server
        // answer passes the check below.
        JvrInternet xhr = new JvrInternet(myStudent.get_api_uri());
        RequestParams rp = new RequestParams();
        rp.put("post_id" , this.photo_id);
        xhr.post("like_dashboard_item", rp, new JvrResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without an integer "new" throws here. The like is then not saved
                    // locally, and the card is rendered again as not liked.
                    response.getInt("new");
                    JvrDatabase jdb = new JvrDatabase(myActivity.getApplicationContext());
                    ArrayList<Integer> savedLikeList = jdb.getListInt("likedDashboardList");
                    // The contains check keeps the stored list free of duplicates, for example
                    // when two cards with the same id are both liked.
                    if(!savedLikeList.contains(photo_id)) {
                        savedLikeList.add(photo_id);
                        jdb.putListInt("likedDashboardList" , savedLikeList);
                        // The button already lost its listener on tap; clearing it again keeps it
                        // inert until the next render reads the saved list.
                        btn_like.setOnClickListener(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The id was not saved, so redrawing brings back the plain look and a fresh
                    // listener for another try.
                    notifyDataSetChanged();
                }
            }

            // On failure nothing is stored, so the card is rendered again as not liked.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                notifyDataSetChanged();
            }

            // An array-shaped answer is ignored. The button keeps its liked look and no listener,
            // but because nothing was stored, the next render shows the post as not liked.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
        });
    }

}
