/*
 * Volley listener for the background catalog list: stores the items on the fragment and in the
 * shared cache under subCategoryId, hides the progress indicator, builds the pager only when there
 * are items, then updates the list's visibility.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.networking.model.CatalogItem;
import com.sk.businesscardmaker.networking.model.GetAllCatalogResponse;

import java.util.ArrayList;

/**
 * The background catalogs arrived: they become the picker's tabs.
 */
public class CatalogResponseListener implements Response.Listener<GetAllCatalogResponse> {
    private final BackgroundOptFragment fragment;

    public CatalogResponseListener(BackgroundOptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(GetAllCatalogResponse response) {
        BackgroundOptFragment f = fragment;
        ArrayList<CatalogItem> items = response != null ? response.getCatalogItems() : null;
        // A null response or list becomes an empty list, so the steps below never see null.
        f.catalogItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        // The cache gets its own copy, so later changes to catalogItems don't alter the cached
        // list.
        BackgroundOptFragment.catalogCache.put(f.subCategoryId, new ArrayList<>(f.catalogItems));
        BackgroundOptFragment.setViewVisibility(View.GONE, f.progressIndicator);
        if (!f.catalogItems.isEmpty()) {
            f.setupPager();
        }
        BackgroundOptFragment.updateListVisibility(f);
    }
}
