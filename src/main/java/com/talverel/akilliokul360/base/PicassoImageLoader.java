/*
 * Supplies one image URL to a scroll gallery view, which calls loadMedia for the full image and
 * loadThumbnail for its strip; both load through Picasso.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Loads one gallery image and its thumbnail from a URL with Picasso.
 */
public class PicassoImageLoader implements MediaLoader {

    private String url;

    public PicassoImageLoader(String url) {
        this.url = url;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView) {
        // The thumbnail is scaled to fit within 100 by 100 pixels, keeping its aspect ratio;
        // centerInside needs the resize before it.
        Picasso.with(context).load(url).resize(100, 100).centerInside().into(thumbnailView);
    }
}
