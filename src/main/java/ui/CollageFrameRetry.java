package ui;

/**
 * The action a rewarded ad unlocks (RewardConsentBottomSheet runs it on the reward).
 */
public interface CollageFrameRetry {
    void onPreviewClick();
}
