package gradient;

import com.sk.businesscardmaker.view.UnifiedColorSelector;

/** The rest of a palette, built after the panel first shows: 1 colours, 0 gradients. */
public class PaletteRunnable implements Runnable {
    public final UnifiedColorSelector selector;
    public final int type;

    public PaletteRunnable(UnifiedColorSelector selector, int type) {
        this.selector = selector;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            selector.loadDefaultColors();
        } else {
            selector.loadDefaultGradients();
        }
        selector.updateSelectionState();
    }
}
