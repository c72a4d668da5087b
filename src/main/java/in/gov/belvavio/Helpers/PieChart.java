/*
 * Builds pie chart slices from a map of labels to integer values. Each slice is coloured through
 * the subclass's provideColorData, and each colour and key is reported to an optional
 * OnChartLoaded listener. provideChart must be given the library's PieChart view before
 * initialize, since initialize hides its legend; show then attaches the data and redraws.
 */
package in.gov.belvavio.Helpers;

import android.graphics.Color;
import android.os.Handler;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public abstract class PieChart implements Charts {
    Map<Object,Object> listMap;
    OnChartLoaded onChartLoaded;
    private String title;
    com.github.mikephil.charting.charts.PieChart pieChart;
    PieData data = null;

    public void setOnChartLoaded(OnChartLoaded onChartLoaded){
        this.onChartLoaded = onChartLoaded;
    }
    public PieChart() {

    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public abstract int provideColorData(int position);

    @Override
    public void provideData(Map<Object,Object> listMap) {
        this.listMap = listMap;
    }

    @Override
    public <T extends Chart>void  provideChart(T t) {
        pieChart = (com.github.mikephil.charting.charts.PieChart) t;
    }

    @Override
    public void initialize() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        Iterator<Object> stringIterator = listMap.keySet().iterator();
        while(stringIterator.hasNext()){
            String key = stringIterator.next().toString();
            // The key is looked up by its string form, so the map needs String keys for values to
            // be found; a missing or null value becomes a 0 slice, and a non-integer value throws
            // NumberFormatException.
            entries.add(new PieEntry(listMap.get(key)==null?0:Integer.parseInt(listMap.get(key).toString())));
            // The size is read after adding, so positions start at 1: the first slice asks for
            // colour 1, the second for 2.
            int sliceColor = provideColorData(entries.size());
            colors.add(sliceColor);
            // Fires once per slice, in map order, with the colour as a decimal int string, before
            // the data set is built.
            if(onChartLoaded != null)
                onChartLoaded.onChartLoaded(String.valueOf(sliceColor),key);
        }

        PieDataSet dataSet = new PieDataSet(entries, title);

        dataSet.setDrawIcons(false);
        pieChart.getLegend().setEnabled(false);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
    }

    @Override
    public void show() {
        // Data is attached only after initialize and when the largest slice is nonzero.
        if (data != null)
            if (data.getDataSet().getYMax() != 0) {
                pieChart.setData(data);
                // Passing null clears any selected slice before the redraw.
                pieChart.highlightValues(null);
                pieChart.invalidate();
            }
    }

    @Override
    public void showOnDifferentThread(Handler handler) {

    }

    public interface OnChartLoaded{
        void onChartLoaded(String color, String key);
    }
}
