package colortools;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;

import gradient.ProgressListener;

/**
 * Sticker list hooks: 6 a tap on the search page's collection strip opens that collection;
 * 7 the catalog grid's retry row loads the page again; 5 the shape menu's blur slider.
 */
public class ColorToolsChangeListener implements ProgressListener {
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

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (index == 5) {
            ShapeMenuFragment fragment = (ShapeMenuFragment) owner;
            ShapeMenuFragment.getShapeCreatorView(fragment).setShadowBlur(value);
            ShapeMenuFragment.getShadowBlurLabel(fragment).setValue(value);
        }
    }

    public void onRetry(int page) {
        if (index == 7) {
            ((StickerItemFragment) owner).getPageItem(page, true);
        }
    }
}
