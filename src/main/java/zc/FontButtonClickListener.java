/*
 * Appends one page of search results to the fragment's stickers list, tells the result adapter
 * which page it holds and whether another follows, then reports the page to finishResultLoading as
 * a success. A null or empty page adds nothing, but loading is still finished.
 */
package zc;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.StickerTagsResultResponse;

import java.util.List;

/**
 * One page of background search results arrived: the images join the result grid.
 */
public class FontButtonClickListener implements Response.Listener<StickerTagsResultResponse> {
    private final SearchBackgroundFragment fragment;
    private final int page;

    public FontButtonClickListener(SearchBackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(StickerTagsResultResponse response) {
        SearchBackgroundFragment f = fragment;
        f.clearLoadingState();
        List<BgImage> images = response != null && response.getData() != null ? response.getData().getContentList() : null;
        if (images != null && !images.isEmpty()) {
            // start is the list size before the append, so the adapter is told of exactly the new
            // range: 20 items plus 10 new gives start 20 and count 10.
            int start = f.stickers.size();
            f.stickers.addAll(images);
            if (f.resultAdapter != null) {
                f.resultAdapter.page = page;
                f.resultAdapter.hasNextPage = Boolean.TRUE.equals(response.getData().hasNextPage());
                f.resultAdapter.notifyItemRangeInserted(start, images.size());
            }
            f.updateErrorView();
        }
        SearchBackgroundFragment.finishResultLoading(f, page, true);
    }
}
