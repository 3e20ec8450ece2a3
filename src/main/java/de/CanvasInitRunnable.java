/*
 * Keeps the fragment and page number of one sticker request. When Volley reports a failure, it
 * ends that page's load through finishPageLoad with success false.
 */
package de;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;

/**
 * A sticker catalog page failed: the first page shows the error view, a later one a retry row.
 */
public class CanvasInitRunnable implements Response.ErrorListener {
    private final StickerItemFragment fragment;
    private final int page;
    private final boolean showLoading;

    public CanvasInitRunnable(StickerItemFragment fragment, int page, boolean showLoading) {
        this.fragment = fragment;
        this.page = page;
        this.showLoading = showLoading;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StickerItemFragment f = fragment;
        StickerItemFragment.finishPageLoad(f, page, false);
        if (page > 1) {
            // StickerAdapter shows a BgImage with id -11 as its retry row. It is appended at the
            // end, so it appears below the stickers already loaded.
            f.items.add(new BgImage(-11));
            if (f.adapter != null) {
                f.adapter.notifyItemInserted(f.items.size() - 1);
            }
        }
    }
}
