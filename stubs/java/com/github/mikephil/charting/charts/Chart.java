// Stand-in for MPAndroidChart 3.0.x Chart (not served): a plain View that keeps its data and settings;
// it draws nothing and does not animate.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    /**
     * Null until set here, whereas MPAndroidChart starts with a default Description.
     */
    private Description description;
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private Highlight[] highlighted;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** Removes the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Highlights the given values; null highlights none. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
    }

    /**
     * Does nothing in this stub; MPAndroidChart animates the y values over the given duration.
     */
    public void animateY(int durationMillis, Easing.EasingOption option) {
    }
}
