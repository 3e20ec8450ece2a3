package tc;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;

import data.DatabaseHelper;

/**
 * 29: the background tag list's refresh row loads that page of tags again.
 */
public class PageLoadListener implements DatabaseHelper {
    private final Object owner;
    private final int index;

    public PageLoadListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void loadPage(Integer page) {
        if (index == 29) {
            ((SearchBackgroundFragment) owner).loadPopularTags(page, false);
        }
    }
}
