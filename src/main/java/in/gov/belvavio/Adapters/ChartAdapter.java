/*
 * Keeps a growing list of legend entries, each a small map holding a color and a description, and
 * shows one chart_header row per entry. Callers add entries one at a time through setMapList,
 * which asks the supplied listener for both values, and empty the legend with clearAll. Either
 * call refreshes the whole list.
 */
package in.gov.belvavio.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.belvavio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {

    private String KEY_CHART_COLOR = "color";
    public static final String KEY_CHART_DESCRIPTION = "description";
    List<Map<String, String> > mapList = new ArrayList<Map<String, String>>();

    public interface OnChangeListener {
        public String provideColor();
        public String provideDescription();
    }

    public void clearAll(){
        mapList.clear();
        notifyDataSetChanged();
    }

    /**
     * This appends rather than replaces, so calling it twice with the same listener gives two
     * identical rows.
     */
    public void setMapList(OnChangeListener onChangeListener) {

        Map<String, String> map = new HashMap<String, String>();
        map.put(KEY_CHART_COLOR, onChangeListener.provideColor());
        map.put(KEY_CHART_DESCRIPTION, onChangeListener.provideDescription());
        mapList.add(map);
        notifyDataSetChanged();
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_header, parent, false);
        return new ChartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        // The stored color must be a decimal integer string, because Integer.parseInt throws on
        // anything else, including hex text like #FF0000. For example, "-65536" gives opaque red.
        holder.textview_color_header.setBackgroundColor(Integer.parseInt(mapList.get(position).get(KEY_CHART_COLOR)));
        holder.textview_color_options.setText(mapList.get(position).get(KEY_CHART_DESCRIPTION));
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {

        TextView textview_color_header, textview_color_options;

        public ChartViewHolder(View itemView) {
            super(itemView);
            textview_color_header = (TextView) itemView.findViewById(R.id.textview_color_header);
            textview_color_options = (TextView) itemView.findViewById(R.id.textview_color_options);
        }
    }

}
