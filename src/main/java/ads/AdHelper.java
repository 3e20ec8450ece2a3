package ads;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.sk.businesscardmaker.R;

import utils.ToastUtils;

/** Shows the rewarded ad for one unlock; without a loaded ad nothing is unlocked. */
public final class AdHelper {
    private AdHelper() {
    }

    /** Loads a rewarded ad ahead of its use. */
    public static void preload() {
        AdManager.getInstance().getRewardedManager().load();
    }

    /** onReward runs only when the user earns the reward of a shown ad. */
    public static void showRewardedAd(FragmentActivity activity, Runnable onReward) {
        if (activity == null || activity.isFinishing()) return;
        AdLoader loader = AdManager.getInstance().getRewardedManager();
        RewardedAd ad = loader.rewardedAd;
        if (ad == null) {
            ToastUtils.show(activity, 0, activity.getString(R.string.rewarded_ad_fail_to_show));
            loader.load();
            return;
        }
        // An ad is shown once
        loader.rewardedAd = null;
        ad.setFullScreenContentCallback(loader.changeListener);
        ad.show(activity, reward -> onReward.run());
    }
}
