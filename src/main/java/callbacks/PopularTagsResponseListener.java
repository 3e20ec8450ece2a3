/*
 * Handles a successful popular-tags reply for one page. It first clears the list's footer and
 * loader, then appends any returned tags to the fragment's shared latestCollectionItems list and
 * tells the adapter which range was added. Finally it reports the page as loaded and lets the
 * fragment decide on its empty view. A null reply, null data or an empty tag list skips only the
 * append.
 */
package callbacks;

import com.android.volley.Response;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

import java.util.List;

/**
 * Popular tags arrived: they become the search page's chips.
 */
public class PopularTagsResponseListener implements Response.Listener<PopularTagsResponse> {
    private final SearchStickerFragment fragment;
    private final int page;

    public PopularTagsResponseListener(SearchStickerFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(PopularTagsResponse response) {
        SearchStickerFragment f = fragment;
        f.removeLatestCollectionFooter();
        f.removeLatestCollectionLoader();
        List<TagList> tags = response != null && response.getData() != null ? response.getData().getTagList() : null;
        if (tags != null && !tags.isEmpty()) {
            // The old size is the first inserted index: 10 items plus 5 tags announces positions
            // 10 to 14, so earlier rows are not rebound.
            int start = f.latestCollectionItems.size();
            f.latestCollectionItems.addAll(tags);
            if (f.popularTagsAdapter != null) {
                f.popularTagsAdapter.setCurrentPage(page);
                f.popularTagsAdapter.notifyItemRangeInserted(start, tags.size());
            }
        }
        // Runs on every reply, including an empty one, after the list has been updated.
        SearchStickerFragment.onPopularTagsLoaded(f, page, false);
        f.showEmptyTagsView();
    }
}
