/*
 * Restarts the results screen's search when the user pulls to refresh. Only an instance built with
 * type 16 does this; any other type ignores the refresh.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/** Pull-to-refresh of the search results: the search starts over. */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SearchResultActivity activity;
    public final int type;

    public RefreshListener(SearchResultActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onRefresh() {
        if (type == 16) activity.resetSearch();
    }
}
