package billing;

import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

/**
 * Posted once the paywall is laid out (0): shows the plans from their top.
 */
public final class DeviceNameDialog implements Runnable {

    private final PaywallBottomSheetFragment fragment;
    private final int step;

    public DeviceNameDialog(PaywallBottomSheetFragment fragment, int step) {
        this.fragment = fragment;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 0 && fragment.isAdded() && fragment.scrollContent != null) {
            fragment.scrollContent.scrollTo(0, 0);
        }
    }
}
