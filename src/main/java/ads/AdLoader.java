package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardedAd;

import widget.ActionRunnable;

/** Loads and shows the rewarded ad. */
public final class AdLoader {
    public Context context;
    public String adUnitId;
    public RewardedAdCallback loadCallback;
    public ColorToolsChangeListener changeListener;
    public ActionRunnable actionRunnable;
    public RewardedAd rewardedAd;
    public boolean loading;
    public boolean rewardEarned;
    // The screen that asked for the ad; it hears the reward and the ad's end.
    public AdCallback rewardedCallback;

    public void load() {
        if (AdManager.getInstance().adFree || rewardedAd != null || loading || context == null || adUnitId == null) return;
        loading = true;
        RewardedAd.load(context, adUnitId, AdManager.getInstance().newRequest(), loadCallback);
    }

    /** Returns false when no ad is there to show. */
    public boolean show(Activity activity) {
        if (rewardedAd == null) return false;
        rewardEarned = false;
        rewardedAd.setFullScreenContentCallback(changeListener);
        rewardedAd.show(activity, actionRunnable);
        return true;
    }
}
