package in.gov.belvavio.Helpers;

import android.support.v7.widget.RecyclerView;

/**
 * Makes one analysis view: getViewHolder inflates it, onViewLoaded fills it once it is shown.
 */
public abstract class AnalysisAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Called on every setAdapter. The returned itemView must not already have a parent, or adding
     * it to the frame throws.
     */
    public abstract VH getViewHolder();

    public abstract void onViewLoaded(VH viewHolder);
}
