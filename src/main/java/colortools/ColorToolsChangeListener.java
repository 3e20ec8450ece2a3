package colortools;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;

/**
 * Sticker list hooks: 6 a tap on the search page's collection strip opens that collection;
 * 7 the catalog grid's retry row loads the page again.
 */
public class ColorToolsChangeListener {
    private final Object owner;
    private final int index;

    public ColorToolsChangeListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void onCatalogClick(int catalogId, String name) {
        if (index == 6) {
            SearchStickerFragment.openCollectionActivity((SearchStickerFragment) owner, catalogId, name);
        }
    }

    public void onRetry(int page) {
        if (index == 7) {
            ((StickerItemFragment) owner).getPageItem(page, true);
        }
    }
}
