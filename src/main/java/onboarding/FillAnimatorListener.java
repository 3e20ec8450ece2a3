package onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.sk.businesscardmaker.splash.OnboardingActivity;

/** A bar that fills to the end moves on to the next page; a cancelled one does not. */
public final class FillAnimatorListener extends AnimatorListenerAdapter {
    public final OnboardingActivity activity;
    public final int page;
    private boolean cancelled;

    public FillAnimatorListener(OnboardingActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // cancel() also ends the animation
        if (!cancelled) activity.advancePage(page);
    }
}
