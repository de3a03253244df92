/*
 * Turns HomeworkModel items into ListView rows showing the lesson, the title and a date-range
 * line, plus an icon for completed homework. Each inflated row keeps a ViewHolder in its tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HomeworkListAdapter extends BaseAdapter {
    private Activity myActivity;
    /**
     * The inflater of the activity that made this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * The caller's list reference is stored, not copied, so changes to it show up on the next
     * getView. Every element must be a HomeworkModel or the cast in getView throws.
     */
    private ArrayList data;

    public static class ViewHolder {
        public TextView txt_hw_lesson, txt_hw_title, txt_hw_desc;
        public ImageView img_completed;
    }

    public HomeworkListAdapter(Activity activity, ArrayList data) {
        this.data = data;
        myActivity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model; callers index their own list, as
        // HomeworksActivity does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            // The row is inflated with a null parent, so any layout params on the row's root
            // element are ignored.
            vi = inflater.inflate(R.layout.layout_homework_item, null);

            holder = new ViewHolder();
            holder.txt_hw_lesson = (TextView) vi.findViewById(R.id.txt_hw_lesson);
            holder.txt_hw_title = (TextView) vi.findViewById(R.id.txt_hw_title);
            holder.txt_hw_desc = (TextView) vi.findViewById(R.id.txt_hw_desc);
            holder.img_completed = (ImageView) vi.findViewById(R.id.img_completed);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HomeworkModel hm = (HomeworkModel) data.get(position);

        holder.txt_hw_lesson.setText(hm.homework_lesson);
        holder.txt_hw_title.setText( hm.homework_title );
        // With start A, due B and target C, the row reads "A - B <for_dates text> C".
        holder.txt_hw_desc.setText(hm.homework_date_start + " - " + hm.homework_date_due + " " + myActivity.getString(R.string.for_dates) + " " + hm.homework_to);

        // Only 0 hides the completed icon; the icon is set both ways because rows are recycled.
        if(hm.homework_gra_is_completed == 0){
            holder.img_completed.setVisibility(View.GONE);
        }else{
            holder.img_completed.setVisibility(View.VISIBLE);
        }

        return vi;
    }
}
