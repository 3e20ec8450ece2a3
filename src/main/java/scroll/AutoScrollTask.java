package scroll;

import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

/**
 * Moves the paywall's feature strip one card every 2 s while it is the sheet's current task.
 */
public final class AutoScrollTask implements Runnable {

    private final PaywallBottomSheetFragment fragment;
    private final int stepPx;

    public AutoScrollTask(PaywallBottomSheetFragment fragment, int stepPx) {
        this.fragment = fragment;
        this.stepPx = stepPx;
    }

    @Override
    public void run() {
        if (fragment.featuresList != null && fragment.pendingScrollTask == this) {
            fragment.featuresList.smoothScrollBy(stepPx, 0);
            fragment.handler.postDelayed(this, 2000);
        }
    }
}
