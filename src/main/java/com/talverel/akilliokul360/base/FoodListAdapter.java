/*
 * Backs an ExpandableListView with a list of group titles and a map from each title to its
 * children. Every child lookup goes through the title: the group position indexes the header list,
 * and the title found there keys the child map. Each header therefore needs a map entry, or
 * getChild and getChildrenCount throw a NullPointerException. Rows are inflated on first use and
 * reused afterwards; headers are drawn bold and child texts trimmed.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of String headers, each with the String children stored under its title.
 */
public class FoodListAdapter extends BaseExpandableListAdapter {

    /**
     * Kept to fetch the inflater service each time a new row view is created.
     */
    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Keyed by the header strings themselves, so two equal headers share one child list.
     */
    private HashMap<String, List<String>> _listDataChild;

    public FoodListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two steps: position to title in the header list, then title to child list, then the
        // child index.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Split items keep the spaces after the commas, so they are trimmed here.
        final String childText = ((String) getChild(groupPosition, childPosition)).trim();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout_ attributes are dropped and
            // the list's defaults apply.
            convertView = infalInflater.inflate(R.layout.layout_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.txt_list_item);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the title at this position has no entry in the child map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.txt_list_group);
        // Bold is applied on every bind, recycled views included.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the lists change, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
