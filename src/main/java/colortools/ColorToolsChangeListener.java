/*
 * One listener type serves several screens, and the index chosen at construction picks which of
 * its methods acts. Each handler casts owner only when its own index matches and otherwise does
 * nothing. So the owner's runtime type must match the index, and an instance built with 5 reacts
 * only to slider changes.
 */
package colortools;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;

import gradient.Gradient;
import gradient.OnColorChangeListener;
import gradient.ProgressListener;

import bezier.BezierActionListener;
import com.sk.businesscardmaker.view.BezierTools;

/**
 * Sticker list hooks: 6 a tap on the search page's collection strip opens that collection;
 * 7 the catalog grid's retry row loads the page again; 5 the shape menu's blur slider;
 * 15 BezierTools' fill colour.
 */
public class ColorToolsChangeListener implements ProgressListener, OnColorChangeListener {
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
            // The blur value goes to the shape view and to the slider's label together, so preview
            // and number stay in step; fromUser is not checked, so changes made in code apply too.
            ShapeMenuFragment.getShapeCreatorView(fragment).setShadowBlur(value);
            ShapeMenuFragment.getShadowBlurLabel(fragment).setValue(value);
        }
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        // The Bezier tools' fragment must implement BezierActionListener; the fill type, colour
        // and gradient are passed to it unchanged.
        if (index == 15) {
            ((BezierActionListener) ((BezierTools) owner).fragment).setFill(fillType, color, gradient);
        }
    }

    public void onRetry(int page) {
        // The page that failed is requested again, with the flag set to true.
        if (index == 7) {
            ((StickerItemFragment) owner).getPageItem(page, true);
        }
    }
}
