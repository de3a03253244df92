/*
 * Adapts a list of PdfCategory items for a Spinner, with one layout for the closed view and
 * another for the dropdown rows. Both views reuse convertView when given and set the category
 * title; the dropdown row also shows its description.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bulletin categories for the toolbar spinner. getItem returns the PdfCategory itself.
 */
public class PdfListSpinnerAdapter extends BaseAdapter {

    private ArrayList<PdfCategory> data;
    private LayoutInflater inflater;

    public PdfListSpinnerAdapter(Context context, ArrayList<PdfCategory> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PdfCategory getItem(int position) {
        // Narrows the return type so callers get the category without a cast.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The closed spinner sits on the toolbar: white title only.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuse is fine because every bind overwrites the only text this view shows.
        if (vi == null) {
            vi = inflater.inflate(R.layout.layout_spinner_item, parent, false);
        }
        ((TextView) vi.findViewById(R.id.txt_spinner_title)).setText(getItem(position).cat_title);
        return vi;
    }

    // Dropdown rows: dark title and grey description on white.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            // Inflated with the parent for its layout params but not attached to it.
            vi = inflater.inflate(R.layout.layout_spinner_dropdown_item, parent, false);
        }
        PdfCategory pc = getItem(position);
        ((TextView) vi.findViewById(R.id.txt_spinner_title)).setText(pc.cat_title);
        ((TextView) vi.findViewById(R.id.txt_spinner_description)).setText(pc.cat_description);
        return vi;
    }
}
