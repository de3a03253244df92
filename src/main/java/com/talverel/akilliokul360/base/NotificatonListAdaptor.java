/*
 * Binds notification models to list rows, keeping each row's child views in a ViewHolder stored as
 * the view's tag so recycled rows skip the lookups. A row shows the title, then the date and time
 * joined by a space. A warning icon is visible for type 1 and invisible for type 0. The list is
 * held by reference, so the count and rows always follow the caller's list as it is now.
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

public class NotificatonListAdaptor extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * A raw list; every element must be a NotificationModel, because getView casts it to one.
     */
    private ArrayList data;

    public NotificatonListAdaptor(Activity activity, ArrayList data) {
        this.data = data;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the model; callers index their own list instead, as the
        // fragment's click listener does.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            vi = this.inflater.inflate(R.layout.layout_notfy_item, null);
            holder = new ViewHolder();

            holder.ntf_title = (TextView) vi.findViewById(R.id.txt_ntf_title);
            holder.ntf_datetime = (TextView) vi.findViewById(R.id.txt_ntf_datetime);
            holder.ntf_img_warning = (ImageView) vi.findViewById(R.id.img_warning);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        NotificationModel nt = (NotificationModel) this.data.get(position);
        holder.ntf_title.setText(nt.notfy_title);
        // For example, date "12.03" and time "09:30" show as "12.03 09:30".
        holder.ntf_datetime.setText(nt.notfy_date + " " + nt.notfy_time);

        // Each known type sets the icon explicitly, because a recycled row may still carry the
        // other type's state.
        if(nt.notfy_type == 1) {
            holder.ntf_img_warning.setVisibility(View.VISIBLE);
        }

        if(nt.notfy_type == 0) {
            holder.ntf_img_warning.setVisibility(View.INVISIBLE);
        }

        return vi;
    }

    /**
     * Holds the three views found once per inflated row.
     */
    public static class ViewHolder {
        public TextView ntf_title;
        public TextView ntf_datetime;
        public ImageView ntf_img_warning;
    }
}
