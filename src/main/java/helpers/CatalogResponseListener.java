/*
 * Handles a successful catalog request. Both progress views are always hidden. Then, if the
 * fragment is still attached and has its views, it stores the list, caches a copy under the
 * sticker type and records the free catalog ids. It builds the pager only for a non-empty list and
 * always refreshes the empty view.
 */
package helpers;

import android.view.View;

import com.android.volley.Response;
import com.sk.businesscardmaker.networking.model.CatalogItem;
import com.sk.businesscardmaker.networking.model.GetAllCatalogResponse;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

import java.util.ArrayList;

/**
 * Catalog list of the sticker picker: builds its tabs and notes which catalogs are free.
 */
public class CatalogResponseListener implements Response.Listener<GetAllCatalogResponse> {
    private final StickerOptFragment fragment;

    public CatalogResponseListener(StickerOptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(GetAllCatalogResponse response) {
        StickerOptFragment f = fragment;
        if (f.progressIndicator != null) {
            f.progressIndicator.setVisibility(View.GONE);
        }
        if (f.errorProgressBar != null) {
            f.errorProgressBar.setVisibility(View.GONE);
        }
        // The progress views are hidden before this check, so a late response still clears them
        // without touching a detached fragment.
        if (!f.isAdded() || f.errorView == null) {
            return;
        }
        ArrayList<CatalogItem> items = response != null ? response.getCatalogItems() : null;
        // A null response or a null list becomes an empty list, so the steps below need no null
        // checks.
        f.catalogList = items != null ? new ArrayList<>(items) : new ArrayList<>();
        // The cache gets its own copy, so later changes to catalogList do not alter it.
        StickerOptFragment.itemCache.put(f.logoStickerType, new ArrayList<>(f.catalogList));
        f.freeCatalogIds.clear();
        for (CatalogItem item : f.catalogList) {
            // Only isFree equal to 1 counts; a null or any other value leaves the catalog out.
            if (item.getIsFree() != null && item.getIsFree() == 1) {
                f.freeCatalogIds.add(item.getCatalogId());
            }
        }
        if (!f.catalogList.isEmpty()) {
            f.setupViewPager(f.catalogList);
        }
        StickerOptFragment.updateEmptyView(f);
    }
}
