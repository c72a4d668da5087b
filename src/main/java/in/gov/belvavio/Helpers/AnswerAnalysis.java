package in.gov.belvavio.Helpers;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

/**
 * Puts an analysis adapter's view into a frame, in place of what the frame showed before.
 */
public class AnswerAnalysis {

    public <VH extends RecyclerView.ViewHolder> void setAdapter(FrameLayout frameLayout, AnalysisAdapter<VH> adapter) {
        VH viewHolder = adapter.getViewHolder();
        frameLayout.removeAllViews();
        frameLayout.addView(viewHolder.itemView);
        // Runs after the view is in the frame, so the adapter fills a view that is already
        // attached.
        adapter.onViewLoaded(viewHolder);
    }
}
