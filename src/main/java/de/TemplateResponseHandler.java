/*
 * Serves as one Volley listener with two roles, chosen by the constructor. With a
 * CategoryListFragment, it parses a template data file's JSON text and collects the poster titles
 * of the category named by fragment.categoryName. It then either shows them or asks the fragment
 * to load the next file. With a StickerItemFragment, it appends a StickerCategoryResponse's
 * stickers to the fragment's list, updates the adapter's paging state and ends the page load. A
 * non-null stickerPage selects the second role.
 */
package de;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A template data file for the category list: the titles of the category's templates are shown;
 * a file without them hands over to the next file. For a sticker catalog page: one page of its
 * stickers arrived and joins the grid.
 */
public class TemplateResponseHandler implements Response.Listener {
    public final CategoryListFragment fragment;
    public final ArrayList<String> files;
    /**
     * In the category role, this is the index of the current file in files; in the sticker role,
     * it is the page number.
     */
    public final int index;
    public final StickerItemFragment stickerPage;

    public TemplateResponseHandler(CategoryListFragment fragment, ArrayList<String> files, int index) {
        this.fragment = fragment;
        this.files = files;
        this.index = index;
        this.stickerPage = null;
    }

    public TemplateResponseHandler(StickerItemFragment stickerPage, int page) {
        this.fragment = null;
        this.files = null;
        this.index = page;
        this.stickerPage = stickerPage;
    }

    @Override
    public void onResponse(Object response) {
        if (stickerPage != null) {
            onStickerPage((StickerCategoryResponse) response);
            return;
        }
        // The reply can arrive after the fragment has left the screen; its views are not touched
        // then.
        if (!fragment.isAdded() || fragment.getView() == null) return;
        ArrayList<String> names = new ArrayList<>();
        try {
            JsonElement data = JsonParser.parseString((String) response).getAsJsonObject().get("data");
            if (data != null && data.isJsonArray()) {
                for (JsonElement category : data.getAsJsonArray()) {
                    JsonObject c = category.getAsJsonObject();
                    // Only entries whose cat_name equals the category, ignoring case, contribute;
                    // for example, "Sale" matches "SALE".
                    if (!c.has("cat_name") || !c.get("cat_name").getAsString().equalsIgnoreCase(fragment.categoryName)) continue;
                    JsonArray posters = c.has("poster_list") ? c.getAsJsonArray("poster_list") : new JsonArray();
                    for (JsonElement poster : posters) {
                        JsonObject p = poster.getAsJsonObject();
                        // A poster without a title is listed by post_id, so post_id 42 shows as
                        // "#42". A poster with neither throws, is caught below, and the titles
                        // already collected are kept.
                        names.add(p.has("title") ? p.get("title").getAsString() : "#" + p.get("post_id").getAsString());
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // not a template data file: the next file is tried
        }
        // No titles, from a parse failure or an empty category, moves on to the next file with the
        // same list. For example, a miss on the locale file at 0 tries the plain file at 1.
        if (names.isEmpty()) {
            fragment.loadTemplate(index + 1, files);
            return;
        }
        // Titles are appended to those already shown. Then the loading, empty and refresh
        // indicators are all turned off.
        fragment.templateNames.addAll(names);
        fragment.adapter.notifyDataSetChanged();
        fragment.showLoading(false);
        fragment.showEmptyState(false);
        fragment.swipeRefresh.setRefreshing(false);
    }

    private void onStickerPage(StickerCategoryResponse response) {
        StickerItemFragment f = stickerPage;
        int page = index;
        // The loading row is removed before rows are counted, so start is the index of the first
        // new sticker.
        f.removeLoadingPlaceholder();
        List<BgImage> stickers = response != null && response.getData() != null ? response.getData().getStickerList() : null;
        if (stickers != null && !stickers.isEmpty()) {
            int start = f.items.size();
            f.items.addAll(stickers);
            if (f.adapter != null) {
                f.adapter.page = page;
                // hasNextPage may be null; Boolean.TRUE.equals treats that as no next page.
                f.adapter.hasNextPage = Boolean.TRUE.equals(response.getData().hasNextPage());
                f.adapter.notifyItemRangeInserted(start, stickers.size());
            }
        }
        // Runs even when the page was empty or unreadable, so the page load ends in every case.
        StickerItemFragment.finishPageLoad(f, page, true);
    }
}
