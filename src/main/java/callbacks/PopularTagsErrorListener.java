/*
 * Error listener for one page of popular tags. It first reports the page to the fragment as
 * loaded, then, for pages after the first, appends a refresh entry to the latest-collection list
 * and notifies that single insertion.
 */
package callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Popular tags failed: the first page shows the tags' error view, a later one a refresh chip.
 */
public class PopularTagsErrorListener implements Response.ErrorListener {
    private final SearchStickerFragment fragment;
    private final int page;
    private final boolean isProgressShown;

    public PopularTagsErrorListener(SearchStickerFragment fragment, int page, boolean isProgressShown) {
        this.fragment = fragment;
        this.page = page;
        this.isProgressShown = isProgressShown;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SearchStickerFragment f = fragment;
        SearchStickerFragment.onPopularTagsLoaded(f, page, isProgressShown);
        // Page 1 adds no entry here, and a null adapter skips the entry for later pages too.
        if (page > 1 && f.popularTagsAdapter != null) {
            f.latestCollectionItems.add(new TagList(-11));
            // The appended TagList is built with -11, and its position is the new size minus one;
            // with 12 items after the add, position 11 is notified.
            f.popularTagsAdapter.notifyItemInserted(f.latestCollectionItems.size() - 1);
        }
    }
}
