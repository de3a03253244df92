/*
 * Turns a list of PollModel items into rows of layout_poll_item showing each poll's title,
 * description and date. getView reuses a recycled row through the ViewHolder stored in its tag,
 * and casts each data element to PollModel. The list must therefore hold only PollModel objects.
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

public class PollListAdapter extends BaseAdapter {

    /**
     * Raw list kept by reference, not copied. Each element is cast to PollModel in getView.
     */
    private ArrayList data;
    /**
     * The inflater of the activity that made this adapter.
     */
    private LayoutInflater inflater=null;

    public PollListAdapter(Activity activity, ArrayList data) {
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PollModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public static class ViewHolder{
        public TextView poll_title;
        public TextView poll_desc;
        public TextView poll_date;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewHolder holder;
        // Inflates and looks up the three text views only for a new row. A recycled row reuses its
        // tagged holder.
        if(convertView==null){
            vi = inflater.inflate(R.layout.layout_poll_item, null);
            holder=new ViewHolder();
            holder.poll_title =(TextView)vi.findViewById(R.id.txt_poll_title);
            holder.poll_desc=(TextView)vi.findViewById(R.id.txt_poll_desc);
            holder.poll_date=(TextView)vi.findViewById(R.id.txt_poll_date);
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        PollModel poll = (PollModel) data.get(position);
        holder.poll_title.setText(poll.poll_title);
        holder.poll_desc.setText(poll.poll_description);
        holder.poll_date.setText(poll.poll_date);
        return vi;
    }
}
