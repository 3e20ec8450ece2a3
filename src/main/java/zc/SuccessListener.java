/*
 * Appends one page of catalog images to the fragment's items, records on the adapter the page
 * number and whether more pages exist, then reports success through handleLoadResult. The loading
 * footer is removed first, so start counts only the real items.
 */
package zc;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;

import java.util.List;

/**
 * One page of a background catalog arrived: its images join the grid.
 */
public class SuccessListener implements Response.Listener<StickerCategoryResponse> {
    private final BackgroundFragment fragment;
    private final int page;

    public SuccessListener(BackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(StickerCategoryResponse response) {
        BackgroundFragment f = fragment;
        f.removeLoadingFooter();
        List<BgImage> images = response != null && response.getData() != null ? response.getData().getStickerList() : null;
        if (images != null && !images.isEmpty()) {
            int start = f.items.size();
            f.items.addAll(images);
            if (f.adapter != null) {
                f.adapter.page = page;
                f.adapter.hasNextPage = Boolean.TRUE.equals(response.getData().hasNextPage());
                // allLoaded is always the inverse of hasNextPage. A null hasNextPage reads as
                // false, so allLoaded then becomes true.
                f.adapter.allLoaded = !f.adapter.hasNextPage;
                f.adapter.notifyItemRangeInserted(start, images.size());
            }
        }
        BackgroundFragment.handleLoadResult(f, page, true);
    }
}
