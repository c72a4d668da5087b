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
     * view's outline clip, animated on the UI thread (a ViewAnimationUtils reveal runs on the
     * render thread and reports its end from there).
     */
    public static void animateRevealShow(final Context ctx, final View view, final int startRadius, @ColorRes final int color,
                                         final int cx, final int cy, final OnRevealAnimationListener listener) {
        final float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = (int) (startRadius + (finalRadius - startRadius) * animator.getAnimatedFraction());
                outline.setRoundRect(cx - radius, cy - radius, cx + radius, cy + radius, radius);
            }
        });
        view.setClipToOutline(true);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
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
                view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                view.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.white));
                listener.onRevealShow();
            }
        });
        animator.start();
    }
}
