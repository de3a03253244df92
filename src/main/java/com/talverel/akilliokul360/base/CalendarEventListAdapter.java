/*
 * Adapts a list of CalendarEvent objects for a ListView, one row per event with its time range and
 * title. It keeps a reference to the list it was given rather than a copy, so the owner refills
 * that same list and then calls notifyDataSetChanged for the rows to change.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Events of the selected day. It keeps the caller's list, which CalendarActivity refills in place.
 */
public class CalendarEventListAdapter extends BaseAdapter {

    private List<CalendarEvent> data;
    private LayoutInflater inflater;

    public CalendarEventListAdapter(Activity activity, List<CalendarEvent> data) {
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle: one is inflated and its two
        // TextViews are cached in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_event_item, parent, false);
            holder = new ViewHolder();
            holder.eve_time = (TextView) vi.findViewById(R.id.txt_event_time);
            holder.eve_title = (TextView) vi.findViewById(R.id.txt_event_title);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        CalendarEvent eve = data.get(position);
        holder.eve_title.setText(eve.event_title);
        // Same time format as the event dialog: start alone when end is empty, else "start - end".
        holder.eve_time.setText(TextUtils.isEmpty(eve.event_end) ? eve.event_start : eve.event_start + " - " + eve.event_end);
        return vi;
    }

    public static class ViewHolder {
        public TextView eve_time;
        public TextView eve_title;
    }
}
