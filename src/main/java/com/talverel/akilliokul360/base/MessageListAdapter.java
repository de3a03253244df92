/*
 * Backs the thread list in MessagesActivity, giving one row per MessageModel with its subject,
 * teacher and date. A row view is inflated only when no convertView is passed in. Its three
 * TextViews are then stored in a ViewHolder tag, so a recycled row skips the lookups.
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

public class MessageListAdapter extends BaseAdapter {

    /**
     * Untyped list; getView casts every element to MessageModel, so it must hold only those.
     */
    private ArrayList data;
    /**
     * The inflater of the activity that made this adapter.
     */
    private LayoutInflater inflater=null;

    public MessageListAdapter(Activity activity, ArrayList data) {
        this.data=data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the model. MessagesActivity reads the model
        // from its own msgList by the same index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        ViewHolder holder;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.layout_message_item, null);
            holder=new ViewHolder();

            holder.msg_konu = (TextView)vi.findViewById(R.id.txt_msg_subject);
            holder.msg_teacher = (TextView)vi.findViewById(R.id.txt_msg_teacher);
            holder.msg_time = (TextView)vi.findViewById(R.id.txt_msg_time);

            vi.setTag( holder );
        }
        else
            holder=(ViewHolder)vi.getTag();

        MessageModel msg= (MessageModel) data.get(position);
        holder.msg_konu.setText(msg.msg_subject);
        holder.msg_teacher.setText(msg.msg_teacher);
        // A date of "0" hides the time view. Visibility is set in both branches because a recycled
        // row may still be hidden from an earlier item.
        if(msg.msg_datetime.equals("0")){
            holder.msg_time.setVisibility(View.GONE);
        }else{
            holder.msg_time.setVisibility(View.VISIBLE);
            holder.msg_time.setText(msg.msg_datetime);
        }
        return vi;
    }

    public static class ViewHolder{
        public TextView msg_teacher;
        public TextView msg_konu;
        public TextView msg_time;
    }
}
