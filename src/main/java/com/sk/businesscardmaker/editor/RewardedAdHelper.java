package com.sk.businesscardmaker.editor;

import androidx.fragment.app.FragmentActivity;

import ui.CollageFrameRetry;

/**
 * Unlock earned by watching a rewarded video: the next export goes without watermark and may keep
 * a transparent background.
 */
public final class RewardedAdHelper {
    /** Set once a reward was earned; the next export reads and clears it. */
    public static boolean watermarkFreeExport;

    private RewardedAdHelper() {
    }

    /** The reward prompt (d.B) runs its action once the video was watched to the end. */
    public interface RewardedEarnedListener extends CollageFrameRetry {
        void onAdClosed();

        void onRewardEarned();

        @Override
        default void onPreviewClick() {
            onRewardEarned();
        }
    }

    public static void openVideoRemoveWatermarkAndTransparentFullLoader(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        watermarkFreeExport = true;
    }
}
