/*
 * Binds a list of SyllabusDayModel rows to list items showing start time, end time, lesson and
 * teacher, and reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SyllabusDayAdaptor extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Raw list; getView casts each element to SyllabusDayModel, so any other element type fails
     * with ClassCastException.
     */
    private ArrayList data;

    public SyllabusDayAdaptor(Activity activity, ArrayList data) {
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its four text views are looked up only once; recycled rows get
        // the holder back from their tag and skip findViewById.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.layout_syllabus_item, null);

            holder = new ViewHolder();

            holder.time_start = (TextView) vi.findViewById(R.id.txt_les_time_start);
            holder.time_end = (TextView) vi.findViewById(R.id.txt_les_time_end);
            holder.les_title = (TextView) vi.findViewById(R.id.txt_les_title);
            holder.les_teacher = (TextView) vi.findViewById(R.id.txt_les_teacher);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Every shown field is set on each call, so a recycled row never keeps text from its
        // earlier position.
        SyllabusDayModel sd = (SyllabusDayModel) data.get(position);

        holder.time_start.setText(sd.lesson_start_time);
        holder.time_end.setText(sd.lesson_end_time);
        holder.les_title.setText(sd.lesson_title);
        holder.les_teacher.setText(sd.teacher_title);

        return vi;
    }

    public static class ViewHolder {
        public TextView les_title;
        public TextView les_teacher;
        public TextView time_start;
        public TextView time_end;
    }
}
