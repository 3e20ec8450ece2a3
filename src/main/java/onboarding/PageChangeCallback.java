/*
 * Restarts the onboarding progress fill whenever the pager lands on a page.
 */
package onboarding;

import androidx.viewpager2.widget.ViewPager2;

import com.sk.businesscardmaker.splash.OnboardingActivity;

/** A new page restarts the story bars from its own bar. */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final OnboardingActivity activity;

    public PageChangeCallback(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The old fill stops before currentPage changes. The progress is then zeroed in the field
        // and on screen before a new fill starts from 0.
        activity.stopFillAnimation();
        activity.currentPage = position;
        activity.fillProgress = 0f;
        activity.setFillProgress(0f, position);
        activity.animateFill(0f, position);
    }
}
