package ak;

import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;

/**
 * 5: half a second after a sticker tap the catalog page takes taps again.
 */
public class DelayedArrowAction implements Runnable {
    private final Object owner;
    private final int index;

    public DelayedArrowAction(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 5) {
            ((StickerItemFragment) owner).selectionHandled = false;
        }
    }
}
