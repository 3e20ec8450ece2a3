/*
 * Catalog strip adapter on the shared base. catalogClicked passes a tapped catalog's id and name
 * to changeListener, and drops the tap while that listener is unset.
 */
package adapters;

import android.content.Context;

import com.sk.businesscardmaker.networking.model.CatalogItem;

import java.util.ArrayList;

import colortools.ColorToolsChangeListener;
import images.ImageLoader;

/**
 * The search page's "latest collection" strip: a tap opens that collection.
 */
public class CurveSliderListener extends ee.StickerAdapter {
    public ColorToolsChangeListener changeListener;

    public CurveSliderListener(Context context, ImageLoader imageLoader, ArrayList catalogs) {
        super(context, imageLoader, catalogs);
    }

    @Override
    public void catalogClicked(CatalogItem item) {
        if (changeListener != null) {
            changeListener.onCatalogClick(item.getCatalogId(), item.getName());
        }
    }
}
