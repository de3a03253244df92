// Stand-in for MaterialList's RecyclerItemClickListener: reports a tap or long press on a row with its card.
package com.dexafree.materialList.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.view.MaterialListAdapter;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(Card card, int position);

        void onItemLongClick(Card card, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;
    private RecyclerView list;
    private View row;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = position();
                if (position >= 0) RecyclerItemClickListener.this.listener.onItemClick(card(position), position);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = position();
                if (position >= 0) RecyclerItemClickListener.this.listener.onItemLongClick(card(position), position);
            }
        });
    }

    private int position() {
        return row == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(row);
    }

    private Card card(int position) {
        return ((MaterialListAdapter) list.getAdapter()).getCard(position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            list = rv;
            row = rv.findChildViewUnder(e.getX(), e.getY());
        }
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
