/*
 * Click listener for the sticker search page, with one instance per button and the action picked
 * by index. It reads and writes the fragment's fields directly (search text, tag query, search
 * field, default and result layouts, result list and retry progress bars) and calls the fragment's
 * loaders for retries. hideKeyboard is shared with EditorActionListener.
 */
package callbacks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

/**
 * Sticker search page clicks: 0 search field, 1 cancel, 2 clear, 3 "see all" collections,
 * 4 back to top, 5 results retry, 6 tags retry.
 */
public class ClickAction implements View.OnClickListener {
    private final SearchStickerFragment fragment;
    private final int index;

    public ClickAction(SearchStickerFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        SearchStickerFragment f = fragment;
        switch (index) {
            case 0:
                f.focusSearchField();
                break;
            case 1:
                // Cancel clears both stored queries as well as the field, drops focus and the
                // keyboard, and shows the default layout in place of the results.
                f.searchText = "";
                f.tagQuery = "";
                f.editSearchSticker.setText("");
                f.editSearchSticker.clearFocus();
                hideKeyboard(f, view);
                f.layDefaultSearch.setVisibility(View.VISIBLE);
                f.laySearchResult.setVisibility(View.GONE);
                break;
            case 2:
                // Clear only empties the field; searchText, tagQuery and the shown results stay as
                // they are.
                f.editSearchSticker.setText("");
                break;
            case 3:
                Fragment parent = f.getParentFragment();
                // See all moves the parent's pager to its last page. Nothing happens when the page
                // is not inside a StickerOptFragment or that fragment's adapter is null.
                if (parent instanceof StickerOptFragment && ((StickerOptFragment) parent).pagerAdapter != null) {
                    StickerOptFragment opt = (StickerOptFragment) parent;
                    opt.viewPager.setCurrentItem(opt.pagerAdapter.getCount() - 1);
                }
                break;
            case 4:
                f.listStickerResult.smoothScrollToPosition(0);
                break;
            case 5:
                // Both retries show their progress bar first and reload page 1 with loading on;
                // the results retry reuses the last searchText.
                f.errorProgressBar.setVisibility(View.VISIBLE);
                f.loadStickerSearch(1, true, f.searchText);
                break;
            case 6:
                f.errorProgressBarNew.setVisibility(View.VISIBLE);
                f.loadPopularTags(1, true);
                break;
        }
    }

    /**
     * Uses the view's window token, so any view attached to the keyboard's window works; a missing
     * input service is skipped.
     */
    public static void hideKeyboard(Fragment f, View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
