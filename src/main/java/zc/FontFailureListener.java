/*
 * Hides the progress indicator when one exists, then leaves the state of the tag error view to
 * updateTagErrorVisibility.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * Popular background tags failed: the tags' error view shows (a tap on it retries).
 */
public class FontFailureListener implements Response.ErrorListener {
    private final SearchBackgroundFragment fragment;
    private final int page;
    private final boolean show;

    public FontFailureListener(SearchBackgroundFragment fragment, int page, boolean show) {
        this.fragment = fragment;
        this.page = page;
        this.show = show;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The indicator may be null here, so it is checked before it is hidden.
        if (fragment.progressIndicator != null) {
            fragment.progressIndicator.setVisibility(View.GONE);
        }
        SearchBackgroundFragment.updateTagErrorVisibility(fragment);
    }
}
