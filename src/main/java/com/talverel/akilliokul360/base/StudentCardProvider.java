/*
 * Card provider for the student selection list. Its setters store the card's text, photo URI and
 * host activity, and render copies them into the inflated layout_student_select_card view. Each
 * setter calls notifyDataSetChanged so that a card already on screen is redrawn with the new
 * value.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

import de.hdodenhof.circleimageview.CircleImageView;

public class StudentCardProvider extends CardProvider<StudentCardProvider> {

    public String profile_image;
    public String adsoyad;
    public String okul_adi;
    public String okul_ililce;
    public String sinif_title;
    public Activity act;

    @Override
    public int getLayout() {
        return R.layout.layout_student_select_card;
    }

    /**
     * Each setter returns this, so calls can be chained while a card is built.
     */
    public StudentCardProvider setProfileImage(String image_uri){
        profile_image = image_uri;
        notifyDataSetChanged();
        return this;
    }

    public StudentCardProvider setAdSoyad(String text){
        adsoyad = text;
        notifyDataSetChanged();
        return this;
    }

    public StudentCardProvider setOkulAdi(String text){
        this.okul_adi = text;
        notifyDataSetChanged();
        return this;
    }

    public StudentCardProvider setOkulSehir(String text){
        this.okul_ililce = text;
        notifyDataSetChanged();
        return this;
    }

    public StudentCardProvider setSinifAdi(String text){
        this.sinif_title = text;
        notifyDataSetChanged();
        return this;
    }

    /**
     * act must be set before render runs, because Glide.with is given it to load the photo.
     */
    public StudentCardProvider setActivity(Activity actvty){
        this.act = actvty;
        notifyDataSetChanged();
        return this;
    }


    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);
        // The font is loaded from assets on every render, once for each card drawn.
        Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/proxima_nova_regular.ttf");
        CardView cv = (CardView) view.findViewById(R.id.cardView);
        cv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the card's normal click handling
                // still receives it.
                return false;
            }
        });

        TextView txt_adsoyad = (TextView) view.findViewById(R.id.stu_adsoyad);
        txt_adsoyad.setText(adsoyad);
        txt_adsoyad.setTypeface(font);

        TextView txt_okul = (TextView) view.findViewById(R.id.stu_school_title);
        txt_okul.setText(okul_adi);
        txt_okul.setTypeface(font);

        TextView txt_okul_sehir = (TextView) view.findViewById(R.id.stu_school_city);
        txt_okul_sehir.setText(okul_ililce);
        txt_okul_sehir.setTypeface(font);

        TextView txt_sinif = (TextView) view.findViewById(R.id.stu_class_title);
        txt_sinif.setText(sinif_title);
        txt_sinif.setTypeface(font);

        CircleImageView img_profile = (CircleImageView) view.findViewById(R.id.profile_image);
        Glide.with(this.act)
                .load(profile_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(img_profile);

    }
}
