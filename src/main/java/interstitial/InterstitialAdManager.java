/*
 * Keeps at most one interstitial ad, loaded from the first ad unit. load() fetches it and show()
 * uses it once. No code here reloads the ad after it is shown, so the caller must call load()
 * again. Only firstAdUnitId is read in this class.
 */
package interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdManager;

/** Interstitial slots; the first slot's ad is loaded ahead and shown once. */
public final class InterstitialAdManager {
    public String firstAdUnitId;
    public String secondAdUnitId;
    public String thirdAdUnitId;
    public String fourthAdUnitId;
    public String fifthAdUnitId;
    public InterstitialAd ad;
    /**
     * True while a request is in flight; together with ad, it prevents overlapping loads.
     */
    public boolean loading;

    public void load(Context context) {
        // Returns early if an ad is already cached, a load is running, or no unit id is set.
        if (ad != null || loading || firstAdUnitId == null) return;
        loading = true;
        InterstitialAd.load(context, firstAdUnitId, AdManager.getInstance().newRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                loading = false;
                ad = loaded;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                // After a failure, both fields are cleared, so the next load() call tries again.
                ad = null;
            }
        });
    }

    public boolean show(Activity activity) {
        // For ad-free users, returns false and keeps the cached ad instead of showing it.
        if (ad == null || AdManager.getInstance().adFree) return false;
        InterstitialAd shown = ad;
        // The ad is cleared before it is shown, so each loaded ad is shown at most once; later
        // calls return false until load() succeeds again.
        ad = null;
        shown.show(activity);
        return true;
    }
}
