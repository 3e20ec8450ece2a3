/*
 * Passes a catalog tap on the search page to its parent BackgroundOptFragment, which switches to
 * the tab holding that catalog id.
 */
package zc;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * A catalog on the background search page's strip opens that catalog's tab.
 */
public class CatalogClickListener {
    private final SearchBackgroundFragment fragment;

    public CatalogClickListener(SearchBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    public void onCatalogClick(int catalogId, String name) {
        Fragment parent = fragment.getParentFragment();
        // Only a BackgroundOptFragment parent acts; any other parent, or none, ignores the tap.
        if (parent instanceof BackgroundOptFragment) {
            ((BackgroundOptFragment) parent).selectPageByCatalogId(catalogId);
        }
    }
}
