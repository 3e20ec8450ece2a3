package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

import adevents.AdClosedEvent;

/**
 * What a screen hears of its rewarded ad. The loader calls onUserEarnedReward, onAdComplete,
 * onAdFailedToShow and onAdClosed; a screen may answer under the other names instead.
 */
public interface AdCallback {
    default void onUserEarnedReward(RewardItem reward) {
        onPurchaseEvent(reward);
    }

    default void onPurchaseEvent(RewardItem reward) {
    }

    default void onAdComplete() {
        onRewardEarned();
    }

    default void onRewardEarned() {
    }

    default void onAdFailedToShow(AdError error, String message) {
        onAdError(error, message);
    }

    default void onAdError(AdError error, String message) {
    }

    default void onAdClosed(AdClosedEvent event) {
    }
}
