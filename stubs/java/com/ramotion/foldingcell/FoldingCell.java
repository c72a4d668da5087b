// Stand-in for ramotion's FoldingCell (served only for androidx): a cell with two children, the
// content first and the title second; folded it shows the title, unfolded the content.
package com.ramotion.foldingcell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FoldingCell extends FrameLayout {

    private boolean unfolded;

    public FoldingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show();
    }

    /** Shows the content; the plain cell does not animate, so skipAnimation changes nothing. */
    public void unfold(boolean skipAnimation) {
        unfolded = true;
        show();
    }

    /** Shows the title; the plain cell does not animate, so skipAnimation changes nothing. */
    public void fold(boolean skipAnimation) {
        unfolded = false;
        show();
    }

    public void toggle(boolean skipAnimation) {
        if (unfolded) {
            fold(skipAnimation);
        } else {
            unfold(skipAnimation);
        }
    }

    private void show() {
        getChildAt(0).setVisibility(unfolded ? View.VISIBLE : View.GONE);
        getChildAt(1).setVisibility(unfolded ? View.GONE : View.VISIBLE);
    }
}
