/*
 * Builds one analysis view with two pie charts, each with a list beside it that is fed by the
 * chart's load callback. getViewHolder inflates the layout and finds both charts and both lists.
 * onViewLoaded gives each list a vertical layout manager and its own ChartAdapter, and hooks each
 * PieChart helper's callback so every reported color and key are passed to that adapter. It then
 * hands each helper its chart view, data map and title before initialize and show. The first
 * helper draws stringListMap under "Options", the second statusListMap under "Choices".
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import in.gov.belvavio.Helpers.AnalysisAdapter;
import in.gov.belvavio.Helpers.PieChart;
import in.gov.belvavio.R;

import java.util.Map;

public class MCQAnalysis extends AnalysisAdapter<MCQAnalysis.MCQViewHolder> {


    /**
     * Chart helpers supplied by the caller, one per chart; onViewLoaded sets them up.
     */
    PieChart pieChartchoices, pieChartStatus;
    /**
     * The data maps are passed unchanged to the matching helper's provideData.
     */
    Map<Object, Object> stringListMap, statusListMap;
    Context context;


    public MCQAnalysis(PieChart pieChartchoices, PieChart pieChartStatus, Context context, Map<Object, Object> stringListMap, Map<Object, Object> statusListMap) {

        this.context = context;
        this.stringListMap = stringListMap;
        this.statusListMap = statusListMap;
        this.pieChartchoices = pieChartchoices;
        this.pieChartStatus = pieChartStatus;
    }

    @Override
    public MCQViewHolder getViewHolder() {
        // Inflated with no parent, so the root element's layout attributes are not turned into
        // layout params here.
        View view = LayoutInflater.from(context).inflate(R.layout.creator_multiple, null);
        return new MCQViewHolder(view);
    }

    @Override
    public void onViewLoaded(MCQViewHolder mcqViewHolder) {

        // Two managers are needed because a RecyclerView layout manager can be attached to only
        // one list at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager linearLayoutManagerStatus = new LinearLayoutManager(context);
        mcqViewHolder.recyclerview_multiple_creator_bar.setLayoutManager(linearLayoutManager);
        mcqViewHolder.recyclerview_multiple_creator_pie.setLayoutManager(linearLayoutManagerStatus);
        ChartAdapter chartAdapterOptions = new ChartAdapter();
        ChartAdapter chartAdapterStatus = new ChartAdapter();
        mcqViewHolder.recyclerview_multiple_creator_bar.setAdapter(chartAdapterOptions);
        mcqViewHolder.recyclerview_multiple_creator_pie.setAdapter(chartAdapterStatus);


        // The callback is registered before the data is provided and the chart is shown, so it is
        // in place whenever the helper reports. Each report builds a fresh listener holding that
        // color and key.
        pieChartchoices.setOnChartLoaded(new PieChart.OnChartLoaded() {
            @Override
            public void onChartLoaded(String color, String key) {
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
        mcqViewHolder.piechart_multiple_choice.setDescription(null);
        // The steps run in this order: chart view, data, title, initialize, then show last.
        pieChartchoices.provideChart(mcqViewHolder.piechart_multiple_choice);
        pieChartchoices.provideData(stringListMap);
        pieChartchoices.setTitle("Options");
        pieChartchoices.initialize();
        pieChartchoices.show();
        // Same wiring for the second helper. It draws into piechart_multiple_create and feeds the
        // adapter of recyclerview_multiple_creator_pie.
        pieChartStatus.setOnChartLoaded(new PieChart.OnChartLoaded() {
            @Override
            public void onChartLoaded(String color, String key) {
                chartAdapterStatus.setMapList(new ChartAdapter.OnChangeListener() {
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


        mcqViewHolder.piechart_multiple_create.setDescription(null);
        pieChartStatus.provideChart(mcqViewHolder.piechart_multiple_create);
        pieChartStatus.provideData(statusListMap);
        pieChartStatus.setTitle("Choices");
        pieChartStatus.initialize();
        pieChartStatus.show();


    }

    /**
     * Views are resolved once from the inflated layout, so each of these ids must exist in
     * creator_multiple.
     */
    public class MCQViewHolder extends RecyclerView.ViewHolder {

        com.github.mikephil.charting.charts.PieChart piechart_multiple_choice, piechart_multiple_create;
        RecyclerView recyclerview_multiple_creator_bar, recyclerview_multiple_creator_pie;

        public MCQViewHolder(View itemView) {
            super(itemView);
            piechart_multiple_choice = itemView.findViewById(R.id.piechart_multiple_choice);
            recyclerview_multiple_creator_bar = itemView.findViewById(R.id.recyclerview_multiple_creator_bar);
            piechart_multiple_create = itemView.findViewById(R.id.piechart_multiple_create);
            recyclerview_multiple_creator_pie = itemView.findViewById(R.id.recyclerview_multiple_creator_pie);
        }
    }
}
