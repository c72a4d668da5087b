package in.gov.belvavio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewAnimationUtils;

import in.gov.belvavio.Listeners.OnRevealAnimationListener;

/**
 * View animations shared by the post forms.
 */
public class GUIUtils {

    /**
     * Reveals the view in a circle that grows from (cx, cy) and startRadius until it covers the
     * view, tinted with the colour while it grows, then tells the listener.
     */
    public static void animateRevealShow(final Context ctx, final View view, int startRadius, @ColorRes final int color,
                                         int cx, int cy, final OnRevealAnimationListener listener) {
        float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, finalRadius);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setBackgroundColor(ContextCompat.getColor(ctx, color));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.white));
                listener.onRevealShow();
            }
        });
        animator.start();
    }
}
