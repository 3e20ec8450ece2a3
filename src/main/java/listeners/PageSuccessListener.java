/*
 * Appends one fetched page of stickers to the collection fragment's image list. It updates the
 * adapter's page and next-page state, then ends loading for that page as successful.
 */
package listeners;

import com.android.volley.Response;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

import java.util.List;

/**
 * One page of an opened collection arrived: its stickers join the grid.
 */
public class PageSuccessListener implements Response.Listener<StickerCategoryResponse> {
    private final CollectionStickerResultFragment fragment;
    private final int page;

    public PageSuccessListener(CollectionStickerResultFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(StickerCategoryResponse response) {
        CollectionStickerResultFragment f = fragment;
        // The loading row is removed before start is read below from the list size.
        f.removeLoadingItem();
        // A null reply, null data or null list counts as no stickers.
        List<BgImage> stickers = response != null && response.getData() != null ? response.getData().getStickerList() : null;
        if (stickers != null && !stickers.isEmpty()) {
            int start = f.images.size();
            f.images.addAll(stickers);
            if (f.adapter != null) {
                f.adapter.page = page;
                // Anything but an explicit TRUE, null included, means there is no next page.
                f.adapter.hasNextPage = Boolean.TRUE.equals(response.getData().hasNextPage());
                f.adapter.notifyItemRangeInserted(start, stickers.size());
            }
        }
        // Reported as a success even for an empty page; in that case the adapter's page and
        // hasNextPage stay unchanged.
        CollectionStickerResultFragment.finishLoading(f, page, true);
    }
}
