// Stand-in for MaterialList's CardProvider: gives a card its layout and fills it in render().
package com.dexafree.materialList.card;

import android.content.Context;
import android.view.View;

@SuppressWarnings("unchecked")
public abstract class CardProvider<T extends CardProvider<T>> {

    private Card.Builder builder;
    private Context context;
    Card card;

    void attach(Card.Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public abstract int getLayout();

    public void render(View view, Card card) {
    }

    // the base card shows no title or description: providers that show them override these
    public T setTitle(String title) {
        notifyDataSetChanged();
        return (T) this;
    }

    public T setDescription(String description) {
        notifyDataSetChanged();
        return (T) this;
    }

    public Card.Builder endConfig() {
        return builder;
    }

    public Context getContext() {
        return context;
    }

    public void notifyDataSetChanged() {
        if (card != null) card.changed();
    }
}
