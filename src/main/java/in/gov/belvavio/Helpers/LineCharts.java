/*
 * Turns a map of numeric x to numeric y values into an MPAndroidChart LineData with a blue line
 * and points, then hands it to a Handler so it can be drawn elsewhere. Callers need provideData,
 * and setTitle for the label, before initialize, and initialize before showOnDifferentThread;
 * provideChart and show do nothing here.
 */
package in.gov.belvavio.Helpers;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LineCharts implements Charts {
    private Map<Object,Object> listMap;
    private String title;
    LineData lineData = null;

    @Override
    public void provideData(Map<Object, Object> listMap) {
        this.listMap = listMap;
    }

    @Override
    public <T extends Chart> void provideChart(T t) {

    }

    @Override
    public void initialize() {
        ArrayList<Entry> entries = new ArrayList<>();

        // Keys must be numbers or numeric strings, since each is parsed as the x value.
        Iterator<Object> stringIterator = listMap.keySet().iterator();
        while(stringIterator.hasNext()){
            Object key = stringIterator.next();
            long xValue = Long.parseLong(key.toString());
            // The lookup uses the key itself, so a map keyed by Long, String or Integer finds it.
            long yValue = Long.parseLong(listMap.get(key).toString());
            // Points follow the map's key iteration order; no sorting happens here.
            entries.add(new Entry(xValue,yValue));
        }

        LineDataSet dataSet = new LineDataSet(entries, title);
        dataSet.setCircleColor(Color.BLUE);
        dataSet.setColor(Color.BLUE);
        lineData  = new LineData(dataSet);
        lineData.setValueTextSize(11f);
        lineData.setValueTextColor(Color.WHITE);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {

    }

    @Override
    public void showOnDifferentThread(Handler handler) {
        if (lineData != null)
            if (lineData.getYMax() != 0) {
                Message message = new Message();
                // The receiving Handler gets the LineData in Message.obj and must cast it back.
                message.obj = lineData;
                handler.sendMessage(message);
            }
    }
}
