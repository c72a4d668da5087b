// Stand-in for MPAndroidChart 3.0.x BarData (not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {

    /**
     * Zero until set, unlike MPAndroidChart's default of 0.85.
     */
    private float barWidth;

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
