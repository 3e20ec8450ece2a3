/*
 * Error listener for the sticker search page's guest login. It hides the progress text and dialog,
 * then shows the empty tags view and the results error view.
 */
package callbacks;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Failed guest login of the sticker search page: both lists show their error views.
 */
public class CanvasLoadCallback implements Response.ErrorListener {
    private final SearchStickerFragment fragment;
    private final int page;

    public CanvasLoadCallback(SearchStickerFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress text may not be bound, so a null view is skipped.
        if (fragment.txtProgressIndicator != null) {
            fragment.txtProgressIndicator.setVisibility(View.GONE);
        }
        // The error argument is never read, so CollageFrameRetry can call this with null when a
        // login returns no token.
        fragment.dismissProgress();
        fragment.showEmptyTagsView();
        fragment.showResultsOrErrorView();
    }
}
