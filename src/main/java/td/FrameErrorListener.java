/*
 * Reacts to a failed frame request. It hides the picker's progress, then shows the error view and
 * hides the spinner on every pager page whose category matches the failed one.
 */
package td;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.frames.FrameOptFragment;

/**
 * The frames of a category failed to load: that category's page shows its error view.
 */
public class FrameErrorListener implements Response.ErrorListener {
    private final FrameOptFragment fragment;
    private final int categoryId;
    private final int page;

    public FrameErrorListener(FrameOptFragment fragment, int categoryId, int page) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setProgressVisible(false);
        // With no pager adapter there are no category pages to mark, so only the progress is
        // hidden.
        if (fragment.pagerAdapter == null) {
            return;
        }
        for (Fragment f : fragment.pagerAdapter.fragments) {
            if (f instanceof FrameItemFragment && ((FrameItemFragment) f).categoryId == categoryId) {
                FrameItemFragment page = (FrameItemFragment) f;
                // Either view of a page may be null, so each is checked on its own and the other
                // is still updated.
                if (page.errorView != null) {
                    page.errorView.setVisibility(View.VISIBLE);
                }
                if (page.progressIndicator != null) {
                    page.progressIndicator.setVisibility(View.GONE);
                }
            }
        }
    }
}
