package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's RewardItem (not served here). */
public interface RewardItem {
    int getAmount();

    String getType();
}
