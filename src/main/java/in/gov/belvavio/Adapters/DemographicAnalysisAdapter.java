/*
 * Shows a list of name and count pairs, one per row; each row fills two text views from the
 * DataObject at its position.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.belvavio.R;
import in.gov.belvavio.model.DataObject;

import java.util.ArrayList;

public class DemographicAnalysisAdapter extends RecyclerView.Adapter<DemographicAnalysisAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held by reference, so rows show this list's contents at bind time, and getItemCount returns
     * its size.
     */
    private ArrayList<DataObject> stateCounts;
    private Context context;
    public DemographicAnalysisAdapter(Context context,ArrayList<DataObject> stateCounts){
        inflater=LayoutInflater.from(context);
        this.context=context;
        this.stateCounts=stateCounts;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.demo_graphic_list_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
            // The count is turned into a String first so setText shows the number instead of
            // treating an int as a resource id.
            holder.textViewName.setText(stateCounts.get(position).getName());
            holder.textViewCount.setText(String.valueOf(stateCounts.get(position).getCount()));
    }

    @Override
    public int getItemCount() {
        return stateCounts.size();
    }
    /**
     * Looks up the name and count text views once per inflated row, so each bind only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewName;
        private TextView textViewCount;
        public MyViewHolder(View view){
            super(view);
            textViewName=(TextView)view.findViewById(R.id.textViewName);
            textViewCount=(TextView)view.findViewById(R.id.textViewCount);
        }
    }
}
