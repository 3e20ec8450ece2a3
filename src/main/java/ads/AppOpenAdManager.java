/*
 * Holds at most one loaded app-open ad. load starts a request only when ads are not bought off, no
 * ad is held, none is loading and the unit id is set. Its callback clears loading either way.
 * showIfAvailable shows and drops the held ad, or starts a load when there is none.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/** The app-open ad: loaded at start, shown when the app comes back to the foreground. */
public final class AppOpenAdManager {
    /**
     * Empty by default, so nothing loads until the id is assigned.
     */
    public String adUnitId = "";
    public AppOpenAd ad;
    public boolean loading;

    public void load(Context context) {
        AdManager adManager = AdManager.getInstance();
        if (adManager.adFree || ad != null || loading || adUnitId.isEmpty()) return;
        loading = true;
        AppOpenAd.load(context, adUnitId, adManager.newRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd loaded) {
                loading = false;
                ad = loaded;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                ad = null;
            }
        });
    }

    public void showIfAvailable(Activity activity) {
        // With ads bought off, this goes to load, which returns at once.
        if (ad == null || AdManager.getInstance().adFree) {
            load(activity.getApplicationContext());
            return;
        }
        AppOpenAd shown = ad;
        // Cleared before show so the same ad is not shown twice; the next call starts a fresh
        // load.
        ad = null;
        shown.show(activity);
    }
}
