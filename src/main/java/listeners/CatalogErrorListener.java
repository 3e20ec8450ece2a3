/*
 * Reacts to a failed Volley request by index, casting owner to the matching screen. Index 0 ends
 * the collection page's loading as failed. Index 1 lets the catalog page pick its empty or error
 * state. Index 2 hides the picker's progress and refreshes its error view.
 */
package listeners;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

/**
 * Failed guest login of a sticker screen: 0 collection result page, 1 catalog page, 2 picker.
 * Each shows its error view, from which the user can retry.
 */
public class CatalogErrorListener implements Response.ErrorListener {
    private final Object owner;
    private final int index;

    public CatalogErrorListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (index) {
            case 0:
                // Always reports page 1 with a false result, whatever page was wanted.
                CollectionStickerResultFragment.finishLoading((CollectionStickerResultFragment) owner, 1, false);
                break;
            case 1:
                ((StickerItemFragment) owner).showEmptyOrErrorState();
                break;
            case 2:
                StickerOptFragment f = (StickerOptFragment) owner;
                // Each view is null-checked, so a picker without that view just skips the step.
                if (f.progressIndicator != null) {
                    f.progressIndicator.setVisibility(View.GONE);
                }
                if (f.errorView != null) {
                    StickerOptFragment.updateErrorView(f);
                }
                break;
        }
    }
}
