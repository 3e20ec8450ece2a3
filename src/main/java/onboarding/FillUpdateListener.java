/*
 * For type 0, copies each animated value of the fill animator into the activity's fillProgress.
 * The cast needs the animated value to be a Float.
 */
package onboarding;

import android.animation.ValueAnimator;

import com.sk.businesscardmaker.splash.OnboardingActivity;

/** 0: keeps the current bar's progress while it fills. */
public final class FillUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int type;

    public FillUpdateListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (type == 0) ((OnboardingActivity) target).fillProgress = (float) animation.getAnimatedValue();
    }
}
