package widget;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import ads.AdLoader;

/** 24: the rewarded ad's reward listener; the reward is noted on the loader. */
public final class ActionRunnable implements OnUserEarnedRewardListener {
    public final Object target;
    public final int type;

    public ActionRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        if (type == 24) ((AdLoader) target).rewardEarned = true;
    }
}
