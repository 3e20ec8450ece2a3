/*
 * Full-screen callback for the rewarded ad that acts only when built with type 21. On dismissal or
 * a failure to show, it drops the used ad and asks the loader for the next one, then tells the
 * screen's rewardedCallback.
 */
package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import adevents.AdClosedEvent;

/** 21: the rewarded ad's screen callback; once it is closed or fails, the next one is loaded. */
public final class ColorToolsChangeListener extends FullScreenContentCallback {
    public final AdLoader loader;
    public final int type;

    public ColorToolsChangeListener(AdLoader loader, int type) {
        this.loader = loader;
        this.type = type;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (type == 21) {
            // reload runs before the screen callbacks, so load sees rewardedAd as null and can
            // start; it still returns if a load is already under way.
            reload();
            if (loader.rewardedCallback != null) {
                // onAdComplete comes before onAdClosed. Through AdCallback's defaults it ends in
                // onRewardEarned.
                loader.rewardedCallback.onAdComplete();
                loader.rewardedCallback.onAdClosed(new AdClosedEvent());
            }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        if (type == 21) {
            reload();
            if (loader.rewardedCallback != null) loader.rewardedCallback.onAdFailedToShow(error, error.getMessage());
        }
    }

    private void reload() {
        loader.rewardedAd = null;
        loader.load();
    }
}
