package zc;

import com.sk.businesscardmaker.background.BackgroundFragment;

/**
 * Background catalog page steps: 0 take taps again, 1 nothing (the loading row was already
 * removed and notified at its own index), 2 redraw the grid, 3 redraw its last row.
 */
public class LoadRunnable implements Runnable {
    private final BackgroundFragment fragment;
    private final int index;

    public LoadRunnable(BackgroundFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        BackgroundFragment f = fragment;
        switch (index) {
            case 0:
                f.loadScheduled = false;
                break;
            case 1:
                // removeLoadingFooter already took the loading row out and notified its removal at
                // its own index, before the page's images were added; no row is left to remove.
                break;
            case 2:
                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (f.adapter != null) {
                    f.adapter.notifyItemChanged(f.adapter.getDataSize() - 1);
                }
                break;
        }
    }
}
