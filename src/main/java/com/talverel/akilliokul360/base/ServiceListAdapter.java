/*
 * Adapts a list of ServiceModel objects to rows showing plate, driver and area, reusing each row's
 * views through a ViewHolder kept in the view's tag. The list is held by reference, so the owner's
 * changes show once the list view redraws.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter {

    /**
     * The inflater of the context that made this adapter.
     */
    private LayoutInflater inflater = null;
    private ArrayList data;

    public ServiceListAdapter(Context context, ArrayList data) {
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model, so callers read models from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView already carries its holder in its tag, so only new rows are inflated
     * and have their views looked up. Each element must be a ServiceModel, or the cast below
     * fails.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ServiceListAdapter.ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_servicebus_item, null);
            holder = new ServiceListAdapter.ViewHolder();
            holder.txt_plate  = (TextView) vi.findViewById(R.id.txt_plate);
            holder.txt_driver = (TextView) vi.findViewById(R.id.txt_driver);
            holder.txt_area   = (TextView) vi.findViewById(R.id.txt_area);
            vi.setTag(holder);
        } else {
            holder = (ServiceListAdapter.ViewHolder) vi.getTag();
        }
        ServiceModel sm = (ServiceModel) data.get(position);
        holder.txt_plate.setText(sm.plate);
        holder.txt_driver.setText(sm.driver_title);
        holder.txt_area.setText(sm.area);
        return vi;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder {
        public TextView txt_plate;
        public TextView txt_driver;
        public TextView txt_area;
    }
}
