/*
 * Routes a click on the collection result page by the index given at construction; any other index
 * does nothing.
 */
package listeners;

import android.view.View;

import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

/**
 * Collection result page: 0 the arrow scrolls back to the top, 1 the error view retries.
 */
public class ViewClickListener implements View.OnClickListener {
    private final CollectionStickerResultFragment fragment;
    private final int index;

    public ViewClickListener(CollectionStickerResultFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                // The null check skips the scroll when the fragment has no list view.
                if (fragment.recyclerView != null) {
                    fragment.recyclerView.smoothScrollToPosition(0);
                }
                break;
            case 1:
                // The tapped error view is hidden first, so it stays off screen while page 1 is
                // loaded again.
                view.setVisibility(View.GONE);
                fragment.loadPage(1, true);
                break;
        }
    }
}
