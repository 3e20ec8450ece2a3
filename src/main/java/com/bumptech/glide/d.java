package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sk.businesscardmaker.editor.RewardedAdHelper;
import com.sk.businesscardmaker.inapp.RewardConsentBottomSheet;

import listener.ResultCallback;
import ui.CollageFrameRetry;

/** Keyboard helper of the search screens; the rewarded-ad consent prompt. */
public final class d {

    private d() {
    }

    /** Hides the soft keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks before a rewarded ad: the sheet's Watch shows the ad, and reward (a
     * ui.CollageFrameRetry or an editor RewardedEarnedListener) runs once the reward is earned. key names what the ad unlocks and
     * tags the sheet, so one prompt per unlock shows at a time.
     */
    public static void B(Activity activity, String key, String headline, String subtitle, Object reward) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) return;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.isStateSaved() || fm.findFragmentByTag(key) != null) return;
        ResultCallback holder = new ResultCallback();
        holder.activity = activity;
        // The sheet runs a CollageFrameRetry; an editor listener gets its reward call through one
        holder.frameRetry = reward instanceof RewardedAdHelper.RewardedEarnedListener
                ? (CollageFrameRetry) ((RewardedAdHelper.RewardedEarnedListener) reward)::onRewardEarned
                : reward;
        RewardConsentBottomSheet sheet = RewardConsentBottomSheet.newInstance(headline, subtitle);
        sheet.callbackHolder = holder;
        sheet.show(fm, key);
    }
}
