package zc;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.BackgroundOptFragment;

/**
 * The background catalogs failed to load: the error view shows (a tap on it retries).
 */
public class CatalogErrorListener implements Response.ErrorListener {
    private final BackgroundOptFragment fragment;
    private final boolean showError;

    public CatalogErrorListener(BackgroundOptFragment fragment, boolean showError) {
        this.fragment = fragment;
        this.showError = showError;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BackgroundOptFragment.setViewVisibility(View.GONE, fragment.progressIndicator);
        BackgroundOptFragment.updateErrorVisibility(fragment);
    }
}
