// Stand-in for MPAndroidChart 3.0.x PieEntry (not served): a slice; its value is the y.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
