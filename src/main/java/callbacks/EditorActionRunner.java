/*
 * Success listener for one page of sticker search results. It removes the loading row, appends the
 * page's stickers to the fragment's result list, updates the adapter's page and next-page flag,
 * and notifies only the inserted range. It then reports the page as loaded to the fragment.
 */
package callbacks;

import com.android.volley.Response;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.StickerTagsResultResponse;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

import java.util.List;

/**
 * One page of sticker search results arrived: the stickers join the result grid.
 */
public class EditorActionRunner implements Response.Listener<StickerTagsResultResponse> {
    private final SearchStickerFragment fragment;
    private final int page;

    public EditorActionRunner(SearchStickerFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(StickerTagsResultResponse response) {
        SearchStickerFragment f = fragment;
        f.removeStickerResultLoader();
        // A null response or null data is treated as a page with no stickers.
        List<BgImage> stickers = response != null && response.getData() != null ? response.getData().getContentList() : null;
        if (stickers != null && !stickers.isEmpty()) {
            // start is the size before appending, so the notify covers exactly the new rows; 20
            // items plus a page of 10 notifies positions 20 to 29.
            int start = f.stickerResultItems.size();
            f.stickerResultItems.addAll(stickers);
            if (f.stickerResultAdapter != null) {
                f.stickerResultAdapter.page = page;
                // Boolean.TRUE.equals makes a null hasNextPage count as false, so paging stops.
                f.stickerResultAdapter.hasNextPage = Boolean.TRUE.equals(response.getData().hasNextPage());
                f.stickerResultAdapter.notifyItemRangeInserted(start, stickers.size());
            }
            // The results view is shown only when the page added stickers; an empty page leaves
            // the current view in place.
            f.showResultsView();
        }
        // Runs for every response, empty or not, always with true as the last argument.
        SearchStickerFragment.onStickerSearchLoaded(f, page, true);
    }
}
