/*
 * Adds (type 0) or removes (type 1) the loading footer of the results grid.
 */
package search;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/** Loading footer of the results grid, posted to the list. */
public class PageLoadRunnable implements Runnable {
    public final SearchResultActivity activity;
    public final int type;

    public PageLoadRunnable(SearchResultActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // ResultAdapter draws a null entry as the full-width loading row.
                activity.posters.add(null);
                // The entry is added even when there is no adapter yet; only the notification is
                // skipped.
                if (activity.adapter != null) activity.adapter.notifyItemInserted(activity.posters.size() - 1);
                break;
            case 1:
                activity.removeProgressItem();
                break;
        }
    }
}
