/*
 * Turns a list of ChatMessage objects into chat bubble rows. getView inflates or reuses a row,
 * places the bubble right or left and colours it by isMe, then fills in the message text and date.
 * The list is held by reference, and add appends to it without notifying the view, so callers call
 * notifyDataSetChanged after adding.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Message bubbles of a thread: the parent's own messages on the right, the teacher's on the left.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Shared with the caller: messages added here or by the caller both appear after a notify.
     */
    private final List<ChatMessage> chatMessages;
    private LayoutInflater inflater;

    public ChatAdapter(Activity context, List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only appends; the ListView does not redraw until notifyDataSetChanged is called.
     */
    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Inflated with the parent but attachToRoot false, so the row gets the list's layout
        // params without being added to it here.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_chat_item, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) vi.findViewById(R.id.lay_chat_row);
            holder.bubble = (LinearLayout) vi.findViewById(R.id.lay_chat_bubble);
            holder.txt_message = (TextView) vi.findViewById(R.id.txt_chat_message);
            holder.txt_date = (TextView) vi.findViewById(R.id.txt_chat_date);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        ChatMessage msg = getItem(position);
        // Recycled rows may come from the other side, so side and colour are set on every bind.
        if (msg.isMe()) {
            holder.row.setGravity(Gravity.RIGHT);
            holder.bubble.setBackgroundColor(Color.parseColor("#DCF8C6"));
        } else {
            holder.row.setGravity(Gravity.LEFT);
            holder.bubble.setBackgroundColor(Color.WHITE);
        }
        // Text and date are set on every bind too, so a recycled row never keeps another message's
        // content.
        holder.txt_message.setText(msg.getMessage());
        holder.txt_date.setText(msg.getDate());
        return vi;
    }

    public static class ViewHolder {
        public LinearLayout row;
        public LinearLayout bubble;
        public TextView txt_message;
        public TextView txt_date;
    }
}
