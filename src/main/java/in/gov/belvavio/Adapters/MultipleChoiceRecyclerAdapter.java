/*
 * Shows the options of a question being written as text rows with a delete icon, working directly
 * on the list passed in. addNewOption adds a text only when the list does not hold it yet,
 * refreshes the rows, and then tells the optional listener. The delete icon tells the listener the
 * row's position before the text is removed. getData turns the current list into choice_N keys by
 * position.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import in.gov.belvavio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleChoiceRecyclerAdapter extends RecyclerView.Adapter<MultipleChoiceRecyclerAdapter.MultipleChoiceRecyclerViewHolder> {

    List<String> options;
    Context context;
    OnMultiChoiceListner onMultiChoiceListner;

    public MultipleChoiceRecyclerAdapter(Context context, List<String> options) {
        this.context = context;
        // The caller's list is kept and changed in place, so the caller sees every add and delete.
        this.options = options;
    }

    public void setOnMultiChoiceListner(OnMultiChoiceListner onMultiChoiceListner) {
        this.onMultiChoiceListner = onMultiChoiceListner;
    }

    @NonNull
    @Override
    public MultipleChoiceRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.multiple_choice_header, parent, false);
        return new MultipleChoiceRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultipleChoiceRecyclerViewHolder holder, int position) {
        holder.textview_multiple_choice.setText(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }


    public void addNewOption(String option) {
        // Duplicates are found by exact text, so "A" and "a" count as different; on a duplicate
        // only the toast appears.
        if (options.contains(option))
            Toast.makeText(context, "Option Already exists", Toast.LENGTH_SHORT).show();
        else {
            options.add(option);
            notifyDataSetChanged();
            if (onMultiChoiceListner != null)
                onMultiChoiceListner.onAdded(option);
        }
    }

    /**
     * onAdded receives the new text, and onDeleted the position the row had before it was removed.
     */
    public interface OnMultiChoiceListner {
        void onAdded(String option);

        void onDeleted(int position);
    }

    public Map<String, String> getData(RecyclerView recyclerView) {
        // Every option is read, on screen or not, and the keys choice_0, choice_1 and so on follow
        // list order.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < options.size(); i++) {
            // Example: options [Yes, No] give choice_0=Yes and choice_1=No; after Yes is deleted,
            // No becomes choice_0.
            map.put("choice_" + (i), options.get(i));
        }
        return map;
    }


    public class MultipleChoiceRecyclerViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textview_multiple_choice;
        ImageView imageview_multiple_choice;

        public MultipleChoiceRecyclerViewHolder(View itemView) {
            super(itemView);

            textview_multiple_choice = itemView.findViewById(R.id.textview_multiple_choice);
            imageview_multiple_choice = itemView.findViewById(R.id.imageview_multiple_choice);
            imageview_multiple_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the list lays out after a change the row has no position; the tap is left.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The listener runs before the removal, so the list still holds the option at
                    // that position while it runs.
                    if (onMultiChoiceListner != null)
                        onMultiChoiceListner.onDeleted(getAdapterPosition());
                    // Removing by value is the same as removing by index here only because
                    // addNewOption keeps the texts unique.
                    options.remove(options.get(getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void clearAll() {
        // Clearing does not call the listener; the rows are refreshed either way.
        if (options != null)
            options.clear();
        notifyDataSetChanged();
    }
}
