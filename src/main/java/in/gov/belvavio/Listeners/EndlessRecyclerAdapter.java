package in.gov.belvavio.Listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. After asking, it waits until
 * setmLoading(true) says that another page may be asked for; setmLoading(false) stops it.
 */
public abstract class EndlessRecyclerAdapter extends RecyclerView.OnScrollListener {

    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;
    private int currentPage = 0;
    private boolean mLoading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, gives the last
        // visible position. With any other manager, no page is ever asked for.
        if (!mLoading || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With 20 rows, last visible row 17 gives 17 + 3 = 20 ≥ 20, so the next page is asked for.
        if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            mLoading = false;
            // Pages count from 1 and the counter is never reset.
            onLoadMore(++currentPage);
        }
    }

    public void setmLoading(boolean mLoading) {
        this.mLoading = mLoading;
    }

    public abstract void onLoadMore(int currentPage);
}
