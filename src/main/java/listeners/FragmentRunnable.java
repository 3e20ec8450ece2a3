package listeners;

import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

/**
 * Collection result page steps: 0 redraw the grid, 1 redraw its last row, 2 take taps again,
 * 4 hand the pick back after the ad gate.
 */
public class FragmentRunnable implements Runnable {
    private final CollectionStickerResultFragment fragment;
    private final int index;

    public FragmentRunnable(CollectionStickerResultFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        CollectionStickerResultFragment f = fragment;
        switch (index) {
            case 0:
                if (f.adapter != null) {
                    f.adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (f.adapter != null) {
                    f.adapter.notifyItemChanged(f.adapter.getDataSize() - 1);
                }
                break;
            case 2:
                f.busy = false;
                break;
            case 4:
                f.returnResult();
                break;
        }
    }
}
