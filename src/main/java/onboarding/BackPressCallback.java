/*
 * Steps back through the onboarding pager, for type 0 only. Other types consume the back press and
 * do nothing, because the callback is created enabled.
 */
package onboarding;

import androidx.activity.OnBackPressedCallback;

import com.sk.businesscardmaker.splash.OnboardingActivity;

/** 0: back on onboarding goes to the previous page; on the first page it leaves. */
public final class BackPressCallback extends OnBackPressedCallback {
    public final Object target;
    public final int type;

    public BackPressCallback(Object target, int type) {
        super(true);
        this.target = target;
        this.type = type;
    }

    @Override
    public void handleOnBackPressed() {
        if (type != 0) return;
        OnboardingActivity activity = (OnboardingActivity) target;
        // Page 0 has no earlier page, so the activity finishes instead.
        if (activity.currentPage > 0) {
            activity.pager.setCurrentItem(activity.currentPage - 1);
        } else {
            activity.finish();
        }
    }
}
