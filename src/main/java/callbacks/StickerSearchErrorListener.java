/*
 * Handles a failed sticker search for one page. It reports the page to the fragment as finished,
 * and for pages after the first it appends a marker row to the result list. The isLoading and text
 * constructor arguments are not kept.
 */
package callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Sticker search failed: the first page shows the error view, a later one a retry row.
 */
public class StickerSearchErrorListener implements Response.ErrorListener {
    private final SearchStickerFragment fragment;
    private final int page;

    public StickerSearchErrorListener(SearchStickerFragment fragment, int page, Boolean isLoading, String text) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SearchStickerFragment f = fragment;
        SearchStickerFragment.onStickerSearchLoaded(f, page, false);
        if (page > 1 && f.stickerResultAdapter != null) {
            // The row is added only when an adapter exists, and the new last index is announced:
            // 20 items become 21 and position 20 is inserted.
            f.stickerResultItems.add(new BgImage(-11));
            f.stickerResultAdapter.notifyItemInserted(f.stickerResultItems.size() - 1);
        }
    }
}
