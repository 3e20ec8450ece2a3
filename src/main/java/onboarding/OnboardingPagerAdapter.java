/*
 * Supplies the onboarding pager with a fixed number of pages, each a new OnboardingPageFragment
 * built from its position.
 */
package onboarding;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.splash.OnboardingPageFragment;

/** The four onboarding pages. */
public final class OnboardingPagerAdapter extends FragmentStateAdapter {
    public OnboardingPagerAdapter(OnboardingActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        return OnboardingPageFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 3 are the only ones passed to createFragment.
        return 4;
    }
}
