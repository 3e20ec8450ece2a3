package picker;

import android.app.Activity;

import ads.AdManager;

/**
 * Ad gate before a picked asset goes back to the editor: the interstitial shows when one is
 * ready, and the pick is delivered in any case.
 */
public final class AssetPicker {

    private AssetPicker() {
    }

    public static void pick(Activity activity, String placement, Runnable afterAd) {
        AdManager.getInstance().getInterstitialManager().show(activity);
        afterAd.run();
    }

    public static void runAfterAd(Activity activity, String placement, Runnable afterAd) {
        pick(activity, placement, afterAd);
    }
}
