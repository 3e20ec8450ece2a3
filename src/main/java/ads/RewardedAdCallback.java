/*
 * Load callback for AdLoader. Both outcomes clear loading so load can be called again. Success
 * stores the ad for show; failure leaves none.
 */
package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** Keeps the loaded rewarded ad, or clears it when none could be loaded. */
public final class RewardedAdCallback extends RewardedAdLoadCallback {
    public final AdLoader loader;

    public RewardedAdCallback(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        loader.loading = false;
        loader.rewardedAd = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        loader.loading = false;
        // With no ad held, the next load call starts a request instead of returning.
        loader.rewardedAd = null;
    }
}
