// Stand-in for MaterialList's MaterialListView: a vertical RecyclerView of cards with an empty view.
package com.dexafree.materialList.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dexafree.materialList.listeners.RecyclerItemClickListener;

public class MaterialListView extends RecyclerView {

    private View emptyView;

    public MaterialListView(Context context) {
        this(context, null);
    }

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // rows appear at once, with no fade-in animation
        setItemAnimator(null);
        MaterialListAdapter adapter = new MaterialListAdapter();
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                update_empty_view();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update_empty_view();
            }
        });
        setAdapter(adapter);
    }

    @Override
    public MaterialListAdapter getAdapter() {
        return (MaterialListAdapter) super.getAdapter();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        update_empty_view();
    }

    public void addOnItemTouchListener(RecyclerItemClickListener.OnItemClickListener listener) {
        addOnItemTouchListener(new RecyclerItemClickListener(getContext(), listener));
    }

    private void update_empty_view() {
        if (emptyView != null)
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
