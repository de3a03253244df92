/*
 * A Fragment that inflates whichever layout resource id it was created with.
 */
package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One intro page; it shows the layout given to newInstance.
 */
public class IntroSlide extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    /**
     * The id travels in the arguments Bundle, so it survives the system re-creating the fragment
     * through its no-argument constructor.
     */
    public static IntroSlide newInstance(int layoutResId) {
        IntroSlide slide = new IntroSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null for a slide made without newInstance.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
