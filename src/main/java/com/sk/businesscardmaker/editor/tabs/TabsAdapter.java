/*
 * Serves the caller's fragment list to a ViewPager by position. The list reference is kept as
 * given, so its order is the page order and its size the page count.
 */
package com.sk.businesscardmaker.editor.tabs;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pager adapter over the bottom bar's tab fragments, in the order given. */
public class TabsAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public TabsAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        // Only the visible page is moved to the resumed state, and the other pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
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
}
