/*
 * Feeds a ViewPager from two parallel lists. addFragment puts a fragment and its tab title at the
 * same index, and getItem and getPageTitle read them back by position. setPrimaryItem records the
 * page the pager reports as primary. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only that page is
 * resumed.
 */
package de;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the picker screens (stickers, backgrounds, frames): one page per added
 * fragment, titled for the tab strip. currentFragment is the page on screen.
 */
public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public Fragment currentFragment;
    public Object owner;

    public BackgroundPagerAdapter(Object owner, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.owner = owner;
    }

    public BackgroundPagerAdapter(FragmentManager fragmentManager) {
        this(null, fragmentManager);
    }

    /**
     * Clears both lists together so their indexes stay paired, then notifies the pager to drop its
     * pages. addFragment does not notify by itself.
     */
    public final void reset() {
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this repeatedly; the field changes only when a different page becomes
        // primary.
        if (currentFragment != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
