/*
 * Runs one of three UI steps on the sticker search page, picked by index: hide the progress text
 * and dialog, redraw all results, or redraw the last result row. Each step skips a view or adapter
 * that is null.
 */
package callbacks;

import android.view.View;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Sticker search page steps: 0 hide the progress, 1 redraw the results, 2 redraw their last row.
 */
public class HideLoadingRunnable implements Runnable {
    private final SearchStickerFragment fragment;
    private final int index;

    public HideLoadingRunnable(SearchStickerFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        SearchStickerFragment f = fragment;
        switch (index) {
            case 0:
                if (f.txtProgressIndicator != null) {
                    f.txtProgressIndicator.setVisibility(View.GONE);
                }
                f.dismissProgress();
                break;
            case 1:
                if (f.stickerResultAdapter != null) {
                    f.stickerResultAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (f.stickerResultAdapter != null) {
                    // The last data row is getDataSize() minus one; with 30 items, position 29 is
                    // redrawn.
                    f.stickerResultAdapter.notifyItemChanged(f.stickerResultAdapter.getDataSize() - 1);
                }
                break;
        }
    }
}
