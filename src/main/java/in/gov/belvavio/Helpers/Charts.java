package in.gov.belvavio.Helpers;

import android.os.Handler;

import com.github.mikephil.charting.charts.Chart;

import java.util.Map;

/**
 * A chart fed from a map of values: given its view and data, initialize builds the chart data
 * and show (or showOnDifferentThread, through a Handler) puts it on screen.
 */
public interface Charts {

    void setTitle(String title);

    void provideData(Map<Object, Object> listMap);

    <T extends Chart> void provideChart(T t);

    /**
     * Call after provideData and provideChart have given the data and the view.
     */
    void initialize();

    void show();

    void showOnDifferentThread(Handler handler);
}
