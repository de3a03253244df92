// Stand-in for SmallBang: the like effect, a short pop of the view in the first colour; its end calls the listener.
package xyz.hanks.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

public class SmallBang {

    private int[] colors;

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /**
     * The radius is ignored and no dots or circles burst; the view only pops to 1.4x scale, tinted
     * with the first colour.
     */
    public void bang(final View view, float radius, final SmallBangListener listener) {
        ValueAnimator pop = ValueAnimator.ofFloat(1f, 1.4f, 1f);
        pop.setDuration(300);
        pop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        pop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view instanceof ImageView) ((ImageView) view).clearColorFilter();
                listener.onAnimationEnd();
            }
        });
        listener.onAnimationStart();
        if (colors != null && view instanceof ImageView)
            ((ImageView) view).setColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP);
        pop.start();
    }
}
