// Stand-in for MaterialList's Card: one list row, built by Card.Builder around a CardProvider.
package com.dexafree.materialList.card;

import android.content.Context;

import com.dexafree.materialList.view.MaterialListAdapter;

public class Card {

    private final CardProvider<?> provider;
    private MaterialListAdapter adapter;

    private Card(Builder builder) {
        provider = builder.provider;
    }

    public CardProvider<?> getProvider() {
        return provider;
    }

    public void setAdapter(MaterialListAdapter adapter) {
        this.adapter = adapter;
    }

    void changed() {
        if (adapter != null) adapter.notifyCardChanged(this);
    }

    public static class Builder {

        private final Context context;
        private CardProvider<?> provider;

        public Builder(Context context) {
            this.context = context;
        }

        // the list does not sort or filter cards, so the tag is not kept
        public Builder setTag(Object tag) {
            return this;
        }

        public <P extends CardProvider<?>> P withProvider(P provider) {
            this.provider = provider;
            provider.attach(this, context);
            return provider;
        }

        public Card build() {
            Card card = new Card(this);
            provider.card = card;
            return card;
        }
    }
}
