/*
 * Moves onboarding forward from the page this listener was built for, for type 0 only.
 */
package onboarding;

import android.view.View;

import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.splash.OnboardingPageFragment;

/** 0: the page's Next button; on the last page it ends onboarding. */
public final class NextClickListener implements View.OnClickListener {
    public final OnboardingPageFragment fragment;
    public final int page;
    public final int type;

    public NextClickListener(OnboardingPageFragment fragment, int page, int type) {
        this.fragment = fragment;
        this.page = page;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The instanceof check skips the click when the fragment has no activity or is hosted by
        // another activity.
        if (type == 0 && fragment.getActivity() instanceof OnboardingActivity) {
            ((OnboardingActivity) fragment.getActivity()).advancePage(page);
        }
    }
}
