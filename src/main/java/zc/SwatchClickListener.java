/*
 * Fills the popular tag list. Trailing loader entries are removed, the new tags are appended, the
 * tag adapter is given the page and redrawn, and the progress indicator is hidden before
 * updateTagErrorVisibility runs.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.TagList;

import java.util.List;

/**
 * Popular background tags arrived: they become the search page's chips.
 */
public class SwatchClickListener implements Response.Listener<PopularTagsResponse> {
    private final SearchBackgroundFragment fragment;
    private final int page;

    public SwatchClickListener(SearchBackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(PopularTagsResponse response) {
        SearchBackgroundFragment f = fragment;
        f.removeTrailingTagLoaders();
        // Null entries are dropped from the end one at a time, so [a, b, null, null] becomes [a,
        // b]. A null in the middle stays.
        while (!f.tags.isEmpty() && f.tags.get(f.tags.size() - 1) == null) {
            f.tags.remove(f.tags.size() - 1);
        }
        List<TagList> tags = response != null && response.getData() != null ? response.getData().getTagList() : null;
        if (tags != null && !tags.isEmpty()) {
            f.tags.addAll(tags);
        }
        // The adapter refresh runs even when no tags arrived, so the removed loader entries still
        // leave the list.
        if (f.tagAdapter != null) {
            f.tagAdapter.setCurrentPage(page);
            f.tagAdapter.notifyDataSetChanged();
        }
        if (f.progressIndicator != null) {
            f.progressIndicator.setVisibility(View.GONE);
        }
        SearchBackgroundFragment.updateTagErrorVisibility(f);
    }
}
