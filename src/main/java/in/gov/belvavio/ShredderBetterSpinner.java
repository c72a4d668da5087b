package in.gov.belvavio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

/**
 * A MaterialBetterSpinner that opens no drop-down while it is disabled, so that setEnabled(false)
 * makes it read-only.
 */
public class ShredderBetterSpinner extends MaterialBetterSpinner {

    public ShredderBetterSpinner(Context context) {
        super(context);
    }

    public ShredderBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShredderBetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, the touch returns false and never reaches the superclass, so the
        // drop-down cannot open. While enabled, it behaves as before.
        return isEnabled() && super.onTouchEvent(event);
    }
}
