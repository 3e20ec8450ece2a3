/*
 * Handles two taps on a frame category page, chosen by index: the scroll-to-top arrow, and the
 * error view's retry. The retry redraws the page from the shared frame cache, or asks the parent
 * picker to fetch.
 */
package td;

import android.view.View;

import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.frames.FrameOptFragment;

/**
 * Frame category page: 0 the arrow scrolls back to the top, 1 the error view retries.
 */
public class ClickListener implements View.OnClickListener {
    private final FrameItemFragment fragment;
    private final int index;

    public ClickListener(FrameItemFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                if (fragment.frameList != null) {
                    fragment.frameList.smoothScrollToPosition(0);
                }
                break;
            case 1:
                // When frames for this category are already cached, page 1 is redrawn without a
                // request. Otherwise the parent picker fetches page 1. If the parent is not a
                // FrameOptFragment, the tap does nothing.
                if (FrameOptFragment.framesByCategory.containsKey(fragment.categoryId)) {
                    fragment.loadPage(1);
                } else if (fragment.getParentFragment() instanceof FrameOptFragment) {
                    ((FrameOptFragment) fragment.getParentFragment()).fetchFramesForCategory(fragment.categoryId, 1);
                }
                break;
        }
    }
}
