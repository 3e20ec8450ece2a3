package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for AdMob's OnUserEarnedRewardListener (not served here). */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
