/*
 * Makes Enter in the results screen's search box run the same handler as tapping the search icon.
 */
package search;

import android.view.KeyEvent;
import android.view.View;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/** Enter in the results screen's search box searches, as the search icon does. */
public class SearchKeyListener implements View.OnKeyListener {
    public final SearchResultActivity activity;

    public SearchKeyListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false, so the box still handles them itself.
        if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
        if (event.getAction() == KeyEvent.ACTION_UP && activity.searchIcon != null) {
            activity.onClick(activity.searchIcon);
        }
        // Enter is consumed on both down and up, so the box never sees it, but the search runs
        // only once, on ACTION_UP.
        return true;
    }
}
