// Stand-in for MPAndroidChart 3.0.x YAxis (not served).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float minWidth;

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }
}
