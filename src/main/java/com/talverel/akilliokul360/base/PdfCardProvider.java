/*
 * Supplies a card for a material list that shows a PDF's title, its date in the app's language and
 * its cover image. Each setter stores one field, calls notifyDataSetChanged and returns this, so
 * calls can be chained. render fills the card layout, setting the title and date in a font loaded
 * from assets. It passes the date through HumanReadableDate and loads the cover with Glide from
 * the student's image folder plus the cover name. setContext and setStudent must be called before
 * render, because Glide uses me and the cover address uses myStudent.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

public class PdfCardProvider extends CardProvider<PdfCardProvider> {

    public String pdf_title;
    public String pdf_date;
    public String pdf_path;
    public String pdf_cover_img;
    public Student myStudent;
    /**
     * The context passed to Glide. Font and string lookups use getContext() instead.
     */
    public Context me;

    @Override
    public int getLayout() {
        return R.layout.layout_pdf_card;
    }

    public PdfCardProvider setContext(Context context) {
        me = context;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public PdfCardProvider setTitle(String text) {
        pdf_title = text;
        notifyDataSetChanged();
        return this;
    }

    public PdfCardProvider setDate(String text) {
        pdf_date = text;
        notifyDataSetChanged();
        return this;
    }

    public PdfCardProvider setImage(String text) {
        pdf_cover_img = text;
        notifyDataSetChanged();
        return this;
    }

    public PdfCardProvider setPath(String text) {
        pdf_path = text;
        notifyDataSetChanged();
        return this;
    }

    public PdfCardProvider setStudent(Student student) {
        myStudent = student;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);
        // The typeface is created from the asset file again on every render call.
        Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/proxima_nova_regular.ttf");

        TextView txt_pdf_title = (TextView) view.findViewById(R.id.txt_pdf_title);
        txt_pdf_title.setText(this.pdf_title);
        txt_pdf_title.setTypeface(font);

        TextView txt_pdf_date = (TextView) view.findViewById(R.id.txt_pdf_date);
        // pdf_date must not be null, because HumanReadableDate calls replace on it directly.
        txt_pdf_date.setText(HumanReadableDate(this.pdf_date));
        txt_pdf_date.setTypeface(font);

        ImageView img_big = (ImageView) view.findViewById(R.id.img_pdf_cover);
        // The cover address is the student's image folder followed by the cover name, for example
        // folder "covers/" and image "a.jpg" give "covers/a.jpg". SOURCE caches the original
        // download on disk.
        Glide.with(me).load(myStudent.get_image_folder() + pdf_cover_img).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_big);

    }

    /**
     * Replaces English month and day names by plain substring replacement, months first and then
     * days, with the app's string resources; days are numbered from Sunday as 1 to Saturday as 7.
     * For example "Monday 5 March" becomes dayname_2, then 5, then month_3. Text that contains no
     * English name comes back unchanged.
     */
    private String HumanReadableDate(String date) {
        String new_date = date.replace("January", getContext().getResources().getString(R.string.month_1));
        new_date        = new_date.replace("February", getContext().getResources().getString(R.string.month_2));
        new_date        = new_date.replace("March", getContext().getResources().getString(R.string.month_3));
        new_date        = new_date.replace("April", getContext().getResources().getString(R.string.month_4));
        new_date        = new_date.replace("May", getContext().getResources().getString(R.string.month_5));
        new_date        = new_date.replace("June", getContext().getResources().getString(R.string.month_6));
        new_date        = new_date.replace("July", getContext().getResources().getString(R.string.month_7));
        new_date        = new_date.replace("August", getContext().getResources().getString(R.string.month_8));
        new_date        = new_date.replace("September", getContext().getResources().getString(R.string.month_9));
        new_date        = new_date.replace("October", getContext().getResources().getString(R.string.month_10));
        new_date        = new_date.replace("November", getContext().getResources().getString(R.string.month_11));
        new_date        = new_date.replace("December", getContext().getResources().getString(R.string.month_12));
        new_date        = new_date.replace("Sunday", getContext().getResources().getString(R.string.dayname_1));
        new_date        = new_date.replace("Monday", getContext().getResources().getString(R.string.dayname_2));
        new_date        = new_date.replace("Tuesday", getContext().getResources().getString(R.string.dayname_3));
        new_date        = new_date.replace("Wednesday", getContext().getResources().getString(R.string.dayname_4));
        new_date        = new_date.replace("Thursday", getContext().getResources().getString(R.string.dayname_5));
        new_date        = new_date.replace("Friday", getContext().getResources().getString(R.string.dayname_6));
        new_date        = new_date.replace("Saturday", getContext().getResources().getString(R.string.dayname_7));

        return new_date;
    }

}
