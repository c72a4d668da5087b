/*
 * Builds a poll-analysis view: a pie chart of the poll data plus a RecyclerView list of colour and
 * label entries. The view is inflated through getViewHolder, and onViewLoaded then wires the
 * chart. The PieChart helper is given the chart widget, the data map and a title, and a callback
 * is attached before the chart is initialized and shown. For each loaded slice, the callback
 * passes that slice's colour and key to the list's ChartAdapter.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import in.gov.belvavio.Helpers.AnalysisAdapter;
import in.gov.belvavio.Helpers.PieChart;
import in.gov.belvavio.R;

import java.util.Map;
import java.util.Random;

public class PollAnalysis extends AnalysisAdapter<PollAnalysis.PollAnalysisViewHolder> {

    Context context;
    Map<Object, Object> stringListMap;
    /**
     * A single generator is shared by all colour requests from this adapter, so slice colours come
     * out different each time the chart loads.
     */
    Random random;

    public PollAnalysis(Context context, Map<Object, Object> stringListMap) {
        this.context = context;
        this.stringListMap = stringListMap;
        random = new Random();

    }

    @Override
    public PollAnalysisViewHolder getViewHolder() {
        View v = LayoutInflater.from(context).inflate(R.layout.creator_poll,null);
        return new PollAnalysisViewHolder(v);
    }

    @Override
    public void onViewLoaded(PollAnalysisViewHolder holder) {

        LinearLayoutManager linearLayoutManagerStatus = new LinearLayoutManager(context);
        holder.recyclerview_poll_creator_bar.setLayoutManager(linearLayoutManagerStatus);

        final ChartAdapter chartAdapterOptions = new ChartAdapter();

        holder.recyclerview_poll_creator_bar.setAdapter(chartAdapterOptions);


        PieChart pieChart = new PieChart() {
            @Override
            public int provideColorData(int position) {
                // Every slice colour is fully opaque (alpha 255), with each red, green and blue
                // channel drawn from 0 to 255.
                return Color.argb(255,random.nextInt(256), random.nextInt(256), random.nextInt(256));
            }
        };
        holder.piechart_poll_choice.setDescription(null);



        // The chart widget, the data and the title are all set, and the load callback attached,
        // before initialize() and show() are called.
        pieChart.provideChart(holder.piechart_poll_choice);
        pieChart.provideData(stringListMap);
        pieChart.setTitle("Poll Analysis");


        pieChart.setOnChartLoaded(new PieChart.OnChartLoaded() {
            @Override
            public void onChartLoaded(final String color, final String key) {
                // Each slice reported by the chart gives its colour string and key to the list
                // adapter, through a listener that returns those two captured values.
                chartAdapterOptions.setMapList(new ChartAdapter.OnChangeListener() {
                    @Override
                    public String provideColor() {
                        return color;
                    }

                    @Override
                    public String provideDescription() {
                        return key;
                    }
                });
            }
        });
        pieChart.initialize();
        pieChart.show();
    }

    public class PollAnalysisViewHolder extends RecyclerView.ViewHolder{

        com.github.mikephil.charting.charts.PieChart piechart_poll_choice;
        RecyclerView recyclerview_poll_creator_bar;


        public PollAnalysisViewHolder(View itemView) {
            super(itemView);


            piechart_poll_choice = (com.github.mikephil.charting.charts.PieChart) itemView.findViewById(R.id.piechart_poll_choice);
            recyclerview_poll_creator_bar = (RecyclerView) itemView.findViewById(R.id.recyclerview_poll_creator_bar);

        }
    }
}
