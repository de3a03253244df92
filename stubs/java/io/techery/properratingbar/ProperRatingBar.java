// Stand-in for ProperRatingBar: a read-only row of five stars, the first "rating" of them lit.
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {

    private static final int TICKS = 5;

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Five stars always, whatever the layout's attributes, from which the library reads its
        // count.
        for (int i = 0; i < TICKS; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(28);
            addView(star);
        }
        setRating(0);
    }

    public void setRating(int rating) {
        for (int i = 0; i < TICKS; i++)
            ((TextView) getChildAt(i)).setTextColor(i < rating ? 0xFFFFC107 : 0xFFBDBDBD);
    }
}
