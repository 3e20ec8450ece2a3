/*
 * Handles a failed catalog request by hiding the fragment's progress indicator and letting
 * updateErrorView redraw the error view. The VolleyError is not inspected, so every failure is
 * shown the same way.
 */
package helpers;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

/**
 * Failed catalog request of the sticker picker: shows the error view (a tap on it retries).
 */
public class CatalogResponseErrorListener implements Response.ErrorListener {
    private final StickerOptFragment fragment;
    private final Boolean showProgress;

    public CatalogResponseErrorListener(StickerOptFragment fragment, Boolean showProgress) {
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Each view is null-checked, so an error that arrives after the views are gone still
        // returns without throwing.
        if (fragment.progressIndicator != null) {
            fragment.progressIndicator.setVisibility(View.GONE);
        }
        if (fragment.errorView != null) {
            StickerOptFragment.updateErrorView(fragment);
        }
    }
}
