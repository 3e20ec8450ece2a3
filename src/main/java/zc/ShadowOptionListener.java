/*
 * Reports a failed search page to finishResultLoading with false. For pages after the first, it
 * also appends a BgImage(-11) entry to stickers and notifies the result adapter of that last
 * position.
 */
package zc;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.networking.model.BgImage;

/**
 * Background search failed: the first page shows the error view, a later one a retry row.
 */
public class ShadowOptionListener implements Response.ErrorListener {
    private final SearchBackgroundFragment fragment;
    private final int page;

    public ShadowOptionListener(SearchBackgroundFragment fragment, int page, boolean show, String query) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SearchBackgroundFragment f = fragment;
        SearchBackgroundFragment.finishResultLoading(f, page, false);
        // Page 1 adds no entry, and nothing is added while resultAdapter is null.
        if (page > 1 && f.resultAdapter != null) {
            f.stickers.add(new BgImage(-11));
            f.resultAdapter.notifyItemInserted(f.stickers.size() - 1);
        }
    }
}
