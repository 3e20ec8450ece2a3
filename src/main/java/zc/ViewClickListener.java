/*
 * Dispatches a click by the index given at construction. Each index changes different fields of
 * the search fragment, and the "see all" case also moves the pager of the parent
 * BackgroundOptFragment.
 */
package zc;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * Background search page clicks: 0 search field, 1 cancel, 2 clear, 3 back to top,
 * 4 "see all" collections.
 */
public class ViewClickListener implements View.OnClickListener {
    private final SearchBackgroundFragment fragment;
    private final int index;

    public ViewClickListener(SearchBackgroundFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        SearchBackgroundFragment f = fragment;
        switch (index) {
            case 0:
                f.searchEdit.requestFocus();
                break;
            case 1:
                // Cancel resets both the stored searchText and the visible field, while the clear
                // case only empties the field.
                f.searchText = "";
                f.searchEdit.setText("");
                f.defaultSearchView.setVisibility(View.VISIBLE);
                f.searchResultView.setVisibility(View.GONE);
                f.hideKeyboard();
                break;
            case 2:
                f.searchEdit.setText("");
                break;
            case 3:
                f.resultList.smoothScrollToPosition(0);
                break;
            case 4:
                Fragment parent = f.getParentFragment();
                // The pager moves to its last page, getCount() - 1, which is index 3 when there
                // are four pages. Nothing happens without a BackgroundOptFragment parent or when
                // its pagerAdapter is null.
                if (parent instanceof BackgroundOptFragment && ((BackgroundOptFragment) parent).pagerAdapter != null) {
                    BackgroundOptFragment opt = (BackgroundOptFragment) parent;
                    opt.viewPager.setCurrentItem(opt.pagerAdapter.getCount() - 1);
                }
                break;
        }
    }
}
