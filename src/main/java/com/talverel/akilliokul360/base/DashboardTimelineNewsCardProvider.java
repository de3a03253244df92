/*
 * Renders one news card. Chained setters store the title, link and description, and render shows
 * the title and description as HTML text in a font from the app's assets. A tap on either text
 * opens the link in a browser, through the activity given to setActivity.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

public class DashboardTimelineNewsCardProvider extends CardProvider<DashboardTimelineNewsCardProvider> {

    public String news_title;
    public String news_link;
    public String news_description;
    public Activity myActivity;

    @Override
    public int getLayout() {
        return R.layout.layout_news_card;
    }

    /**
     * Each setter stores its value, calls notifyDataSetChanged and returns this so the
     * Card.Builder chain can continue.
     */
    public DashboardTimelineNewsCardProvider setActivity(Activity act) {
        myActivity = act;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public DashboardTimelineNewsCardProvider setTitle(String title) {
        news_title = title;
        notifyDataSetChanged();
        return this;
    }

    public DashboardTimelineNewsCardProvider setLink(String link) {
        news_link = link;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public DashboardTimelineNewsCardProvider setDescription(String desc) {
        news_description = desc;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        super.render(view, card);

        // The font file is loaded from the assets on every render.
        Typeface font = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/proxima_nova_regular.ttf");

        TextView txt_title = view.findViewById(R.id.txt_title);
        txt_title.setText(Html.fromHtml(news_title));
        txt_title.setTypeface(font);

        TextView txt_desc = view.findViewById(R.id.txt_desc);
        txt_desc.setText(Html.fromHtml(news_description));
        txt_desc.setTypeface(font);

        txt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_uri(news_link);
            }
        });
        txt_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_uri(news_link);
            }
        });

    }

    private void open_uri(String adres) {
        String url = adres;
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            myActivity.startActivity(browserIntent);
        }
    }
}
