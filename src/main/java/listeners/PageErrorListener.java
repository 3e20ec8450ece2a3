/*
 * Handles a failed collection-page request. It ends loading for that page as failed, and for pages
 * after the first it appends a marker item and flags the adapter so the list can show the failure.
 */
package listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

/**
 * A collection page failed: the first page shows the error view, a later one a retry row.
 */
public class PageErrorListener implements Response.ErrorListener {
    private final CollectionStickerResultFragment fragment;
    private final int page;

    public PageErrorListener(CollectionStickerResultFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CollectionStickerResultFragment f = fragment;
        CollectionStickerResultFragment.finishLoading(f, page, false);
        if (page > 1) {
            // The marker goes into the data list even when no adapter is attached.
            f.images.add(new BgImage(-11));
            if (f.adapter != null) {
                f.adapter.loadFailed = true;
                // The notified position is the last index, which is the marker just added.
                f.adapter.notifyItemInserted(f.images.size() - 1);
            }
        }
    }
}
