/*
 * Backs the font dialog's pager with one FontListFragment per tab, built from the tab position.
 * TITLES sets both the page count and each tab's label, so positions 0 to 2 line up with the three
 * tabs.
 */
package fontlist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sk.businesscardmaker.fontselection.FontListFragment;

/** The font dialog's tabs: bundled fonts, the user's fonts, recent fonts. */
public class FontPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Fonts", "My fonts", "Recent"};

    public FontPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so this only runs
        // for a position that has no fragment yet.
        return FontListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..2 would throw, but the pager only asks for positions below
        // getCount().
        return TITLES[position];
    }
}
