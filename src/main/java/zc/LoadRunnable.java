/*
 * Runs one of three fragment steps chosen by index: clearing loadScheduled, a full adapter
 * refresh, or a refresh of the adapter's last data item.
 */
package zc;

import com.sk.businesscardmaker.background.BackgroundFragment;

/**
 * Background catalog page steps: 0 take taps again, 2 redraw the grid, 3 redraw its last row.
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
        // Any other index does nothing, and steps 2 and 3 do nothing while the adapter is null.
        switch (index) {
            case 0:
                f.loadScheduled = false;
                break;
            case 2:
                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (f.adapter != null) {
                    // With a data size of 12, item 11 is redrawn.
                    f.adapter.notifyItemChanged(f.adapter.getDataSize() - 1);
                }
                break;
        }
    }
}
