// Stand-in for MaterialList's adapter: one row per card, in the order added, each the provider's layout.
package com.dexafree.materialList.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.Holder> {

    private final List<Card> cards = new ArrayList<>();

    public void addAll(Collection<Card> list) {
        int start = cards.size();
        cards.addAll(list);
        for (Card card : list) card.setAdapter(this);
        notifyItemRangeInserted(start, list.size());
    }

    public void clearAll() {
        for (Card card : cards) card.setAdapter(null);
        cards.clear();
        notifyDataSetChanged();
    }

    public Card getCard(int position) {
        return cards.get(position);
    }

    public void notifyCardChanged(Card card) {
        int position = cards.indexOf(card);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getProvider().getLayout();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int layout) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Card card = cards.get(position);
        card.getProvider().render(holder.itemView, card);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
