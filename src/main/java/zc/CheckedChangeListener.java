/*
 * Volley error listener for the search page's guest login; it also handles a reply with no token,
 * passed in with a null error.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * Failed guest login of the background search page: both lists show their error views.
 */
public class CheckedChangeListener implements Response.ErrorListener {
    private final SearchBackgroundFragment fragment;
    private final int page;

    public CheckedChangeListener(SearchBackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null indicator is skipped; both error views still update.
        if (fragment.progressIndicator != null) {
            fragment.progressIndicator.setVisibility(View.GONE);
        }
        SearchBackgroundFragment.updateTagErrorVisibility(fragment);
        fragment.updateErrorView();
    }
}
