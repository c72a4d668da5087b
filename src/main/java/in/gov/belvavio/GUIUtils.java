package in.gov.belvavio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewOutlineProvider;

import in.gov.belvavio.Listeners.OnRevealAnimationListener;

/**
 * View animations shared by the post forms.
 */
public class GUIUtils {

    /**
     * Reveals the view in a circle that grows from (cx, cy) and startRadius until it covers the
     * view, tinted with the colour while it grows, then tells the listener. The circle is the
     * view's outline clip, grown by a ValueAnimator on the UI thread.
     */
    public static void animateRevealShow(final Context ctx, final View view, int startRadius, @ColorRes final int color,
                                         final int cx, final int cy, final OnRevealAnimationListener listener) {
        // The view's diagonal is the farthest any point inside it can be from the centre, so this
        // radius always covers it; 300×400 gives 500. The view must already be laid out, or the
        // size is 0.
        float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        final ValueAnimator animator = ValueAnimator.ofFloat(startRadius, finalRadius);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read while the outline is drawn, so the clip follows the animator's current
                // value.
                int radius = Math.round((Float) animator.getAnimatedValue());
                outline.setOval(cx - radius, cy - radius, cx + radius, cy + radius);
            }
        });
        // The clip applies only while the circle grows; it is turned off when the animation ends
        // so the whole view shows.
        view.setClipToOutline(true);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The outline is not recomputed by itself; invalidating it on each frame makes the
                // provider run again.
                view.invalidateOutline();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setBackgroundColor(ContextCompat.getColor(ctx, color));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setClipToOutline(false);
                view.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.white));
                // The listener must not be null. It is told only after the clip is off and the
                // background is back to white.
                listener.onRevealShow();
            }
        });
        animator.start();
    }
}
