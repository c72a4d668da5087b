// Stand-in for deanwild's MaterialShowcaseView (not served): a plain view that keeps the texts of
// a tutorial step; show() draws no overlay.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence dismissText;
    private int contentTextColor;
    private int delay;
    private String singleUseId;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            showcaseView.titleText = text;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentText = text;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissText = text;
            return this;
        }

        public Builder setContentTextColor(int color) {
            showcaseView.contentTextColor = color;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        /**
         * The library shows the showcase over the activity after the set delay, while this stub
         * only returns the view and displays nothing.
         */
        public MaterialShowcaseView show() {
            return showcaseView;
        }
    }
}
