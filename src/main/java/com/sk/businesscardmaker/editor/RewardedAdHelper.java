package com.sk.businesscardmaker.editor;

import androidx.fragment.app.FragmentActivity;

/**
 * Unlock earned by watching a rewarded video: the next export goes without watermark and may keep
 * a transparent background.
 */
public final class RewardedAdHelper {
    /** Set once a reward was earned; the next export reads and clears it. */
    public static boolean watermarkFreeExport;

    private RewardedAdHelper() {
    }

    public interface RewardedEarnedListener {
        void onAdClosed();

        void onRewardEarned();
    }

    public static void openVideoRemoveWatermarkAndTransparentFullLoader(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        watermarkFreeExport = true;
    }
}
