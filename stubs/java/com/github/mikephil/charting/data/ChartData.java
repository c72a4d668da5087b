// Stand-in for MPAndroidChart 3.0.x ChartData (not served): the data sets of a chart and their value text style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private List<T> dataSets;
    private float valueTextSize;
    private int valueTextColor;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The largest y of all the data sets; -Float.MAX_VALUE when they have no entries. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T dataSet : dataSets) {
            max = Math.max(max, dataSet.getYMax());
        }
        return max;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
