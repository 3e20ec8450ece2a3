/*
 * Watches the results grid while it scrolls. It takes the furthest last-visible and nearest
 * first-visible positions across all staggered spans. The first position shows or hides the host
 * activity's scroll-to-top button, and the last one triggers load-more. isLoading is set before
 * onLoadMoreListener is called, so no further request is made until the owner clears it.
 */
package search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/**
 * Asks for the next result page near the end of the grid, and shows the scroll-to-top button once
 * the first rows are out of sight.
 */
public class ResultScrollListener extends RecyclerView.OnScrollListener {
    public final ResultAdapter adapter;

    public ResultScrollListener(ResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) return;
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int last = -1;
        // Each span reports its own position, and the largest is the last visible row. If no span
        // reports, last stays -1.
        for (int p : layoutManager.findLastVisibleItemPositions(null)) last = Math.max(last, p);
        int first = Integer.MAX_VALUE;
        for (int p : layoutManager.findFirstVisibleItemPositions(null)) first = Math.min(first, p);

        if (adapter.context instanceof SearchResultActivity) {
            SearchResultActivity activity = (SearchResultActivity) adapter.context;
            if (activity.bottomTopButton != null) {
                // The button shows once the first visible row is past index 4. MAX_VALUE means no
                // span reported a position.
                activity.bottomTopButton.setVisibility(first > 4 && first != Integer.MAX_VALUE ? View.VISIBLE : View.GONE);
            }
        }

        // Only a downward scroll that shows one of the last two rows loads more. With 20 items,
        // last must be at least 18.
        if (dy > 0 && last >= adapter.getItemCount() - 2 && adapter.isLoadMoreEnabled && !adapter.isLoading
                && adapter.onLoadMoreListener != null) {
            adapter.isLoading = true;
            adapter.onLoadMoreListener.onLoadMore();
        }
    }
}
