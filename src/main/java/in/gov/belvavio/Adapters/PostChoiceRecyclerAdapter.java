/*
 * Index positions are mapped to option keys by the map's key iteration order, and the chosen key
 * is kept in checkedKey. A checked radio row records its key and triggers a rebind. It also
 * unchecks the other rows currently on screen. display() shows a fixed answer and locks the
 * visible rows.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import in.gov.belvavio.R;

import java.util.Iterator;
import java.util.Map;

/**
 * Shows poll options as radio buttons and keeps at most one checked.
 */
public class PostChoiceRecyclerAdapter extends RecyclerView.Adapter<PostChoiceRecyclerAdapter.PostViewHolder> {

    Context context;
    Map<String,String> options;
    LinearLayoutManager linearLayoutManager;
    /** The key of the checked option, or null; rows are bound from it, as views are recycled. */
    String checkedKey;

    public PostChoiceRecyclerAdapter(Context context, Map<String, String> options, LinearLayoutManager linearLayoutManager) {
        this.context = context;
        this.options = options;
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.post_choice_header, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        // Row i shows the value of the i-th key in the map's iteration order, so the map must not
        // change order between binds.
        holder.radio_post_option.setText(options.get(getAllKeys()[position]));
        holder.radio_post_option.setChecked(getAllKeys()[position].equals(checkedKey));
    }

    /**
     * A fresh array is built from the key set on every call, so each bind and each click walks the
     * whole map.
     */
    private String[] getAllKeys(){
        String[] keys = new String[options.size()];

        Iterator<String> stringIterator = options.keySet().iterator();

        // The loop stops at whichever ends first, the map size or the iterator.
        for(int i=0;i<options.size() && stringIterator.hasNext();i++){
            keys[i]=stringIterator.next();

        }

        return keys;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }


    public class PostViewHolder extends RecyclerView.ViewHolder{

        RadioButton radio_post_option;

        public PostViewHolder(View itemView) {
            super(itemView);

            radio_post_option = (RadioButton) itemView.findViewById(R.id.radio_post_option);
            radio_post_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unchecks, including those made by clearRemaingOptions and by rebinding, are
                    // ignored.
                    if(b){
                        // A new choice rebinds the rows kept off screen too.
                        if(!getAllKeys()[getAdapterPosition()].equals(checkedKey)){
                            checkedKey = getAllKeys()[getAdapterPosition()];
                            notifyDataSetChanged();
                        }
                        clearRemaingOptions(radio_post_option);
                    }
                }
            });
        }
    }

    private void clearRemaingOptions(RadioButton radio){
        // Walks only the attached children; rows that are off screen are bound from checkedKey.
        int childCnt = linearLayoutManager.getChildCount();

        for(int i=0;i<childCnt;i++){
            View view = linearLayoutManager.getChildAt(i);
            RadioButton allRadio = (RadioButton) view.findViewById(R.id.radio_post_option);

            // Views are compared by reference, so only the row that was just clicked keeps its
            // check.
            if(radio!=allRadio){
                RadioButton allExceptTheOneClicked = (RadioButton) view.findViewById(R.id.radio_post_option);
                allExceptTheOneClicked.setChecked(false);
            }
        }
    }

    /**
     * Returns null when nothing is checked, whether or not the checked row is on screen.
     */
    public String getChoice(){

        return checkedKey;
    }

    /**
     * Checking the matching row fires its listener, which clears the other attached rows; key must
     * be non-null for equals.
     */
    public void display(String key, LinearLayoutManager layoutManager){
        checkedKey = key;
        int childCnt = layoutManager.getChildCount();

        for(int i=0;i<childCnt;i++){
            View view = layoutManager.getChildAt(i);
            RadioButton allRadio = (RadioButton) view.findViewById(R.id.radio_post_option);

            // getPosition gives this child's adapter position, which is used to look up the key
            // for the row.
            if(key.equals(getAllKeys()[layoutManager.getPosition(view)])){
                allRadio.setChecked(true);
            }

            // Every attached row is disabled, whether or not it matches. onBindViewHolder never
            // changes the enabled flag, so rows bound later keep whatever flag their view already
            // has.
            allRadio.setEnabled(false);
        }
    }
}
