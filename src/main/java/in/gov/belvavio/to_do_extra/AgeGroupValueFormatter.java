package in.gov.belvavio.to_do_extra;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

/**
 * Labels the bars of the age chart with their age groups ("10-15"), by bar index.
 */
public class AgeGroupValueFormatter implements IAxisValueFormatter {

    private final ArrayList labels;

    public AgeGroupValueFormatter(ArrayList labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Truncates the axis value to a bar index. Indexes outside the labels list, negatives
        // included, get an empty label so the chart never reads out of range.
        int index = (int) value;
        if (index < 0 || index >= labels.size()) {
            return "";
        }
        return String.valueOf(labels.get(index));
    }
}
