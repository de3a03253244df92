/*
 * Supplies teacher suggestions for an auto-complete field, showing each teacher's title and
 * branch. fullList is what the adapter currently shows, and mOriginalValues is a copy of the list
 * it was built with. ArrayFilter matches typed text against that copy, and publishResults replaces
 * fullList, so getCount, getItem and getView always read the latest filtered list.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAutoCompleteAdapter extends ArrayAdapter<TeacherModel> implements Filterable {
    private  ArrayList<TeacherModel> fullList;
    private  ArrayList<TeacherModel> mOriginalValues;
    private TeacherAutoCompleteAdapter.ArrayFilter mFilter;

    public TeacherAutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<TeacherModel> objects) {
        super(context, resource, textViewResourceId, objects);
        // The caller must pass an ArrayList or this cast throws; the copy keeps every teacher
        // available to the filter after fullList is replaced.
        fullList = (ArrayList<TeacherModel>) objects;
        mOriginalValues = new ArrayList<TeacherModel>(fullList);
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public TeacherModel getItem(int position) {
        return fullList.get(position);
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        View v = convertView;

        // Recycled rows are reused, but both text views are looked up again on every call; a null
        // teacher leaves whatever text a recycled row already had.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_teacher_item, null);
        }

        TeacherModel teacher = fullList.get(position);

        if (teacher != null) {
            TextView tch_title  = (TextView) v.findViewById(R.id.txt_teacher);
            TextView tch_branch = (TextView) v.findViewById(R.id.txt_branch);
            tch_title.setText(teacher.tch_title);
            tch_branch.setText(teacher.tch_branch);
        }

        return v;
    }

    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (mFilter == null) {
            mFilter = new TeacherAutoCompleteAdapter.ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        private Object lock = new Object();

        @Override
        public String convertResultToString(Object resultValue) {
            // The chosen teacher's getName result is the text placed in the field.
            return ((TeacherModel) resultValue).getName();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<TeacherModel>(fullList);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<TeacherModel> list = new ArrayList<TeacherModel>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test: "Mat" becomes "mat" and keeps any
                // teacher whose name or branch contains "mat" anywhere, not only at the start;
                // both values must be non-null or toLowerCase throws.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<TeacherModel> values = mOriginalValues;
                int count = values.size();

                ArrayList<TeacherModel> newValues = new ArrayList<TeacherModel>(count);

                // Match on teacher name or branch
                for (int i = 0; i < count; i++) {
                    TeacherModel item = values.get(i);

                    String aranan  = item.getName();
                    String aranan2 = item.tch_branch;

                    if (aranan.toLowerCase().contains(prefixString) ||
                            aranan2.toLowerCase().contains(prefixString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Null values become an empty list so later calls never meet a null fullList; any
            // match notifies a change, while no match invalidates the data set.
            if (results.values != null) {
                fullList =(ArrayList<TeacherModel>) results.values;
            } else {
                fullList =new ArrayList<TeacherModel>();
            }

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
