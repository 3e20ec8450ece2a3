/*
 * Forwards load-more to the search activity with the adapter's current page and load-more flag. It
 * does nothing unless built with type 25 and the adapter exists.
 */
package dialogs;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/** Load-more of the search results grid. */
public class DialogHost {
    public final SearchResultActivity activity;
    public final int type;

    public DialogHost(SearchResultActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void onLoadMore() {
        if (type == 25 && activity.adapter != null) {
            activity.onLoadMore(activity.adapter.page, activity.adapter.isLoadMoreEnabled);
        }
    }
}
