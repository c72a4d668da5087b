// Stand-in for MPAndroidChart 3.0.x LineDataSet (not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int circleColor;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * Only stored; MPAndroidChart replaces its list of circle colours.
     */
    public void setCircleColor(int color) {
        circleColor = color;
    }
}
