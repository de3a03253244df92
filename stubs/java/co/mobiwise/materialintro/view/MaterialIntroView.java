// Stand-in for MaterialIntroView: only the Builder chain of the app's hint methods, which nothing calls; show() does nothing.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.view.View;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView {

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setDelayMillis(int millis) {
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean perform) {
            return this;
        }

        public Builder setInfoText(String text) {
            return this;
        }

        public Builder setTarget(View target) {
            return this;
        }

        public Builder setUsageId(String usageId) {
            return this;
        }

        public Builder setTargetPadding(int padding) {
            return this;
        }

        /**
         * The listener is dropped, so onUserClicked is never called, whereas the library calls it
         * when the user dismisses a shown hint.
         */
        public Builder setListener(MaterialIntroListener listener) {
            return this;
        }

        public void show() {
        }
    }
}
