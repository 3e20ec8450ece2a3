/*
 * Keyboard action listener shared by four search screens, picked by index. It acts only on the
 * search or done action or an Enter key event, trims the typed text and hands it to the owner's
 * search method. Every known index consumes the event, even when the text is empty.
 */
package callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bumptech.glide.d;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * The keyboard's search key: 0 sticker search page, 1 search tab, 2 search results, 3 background
 * search page.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {
    private final Object owner;
    private final int index;

    public EditorActionListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // event may be null for IME actions, so it is checked only when present. Any other action
        // returns false and is left to the system; for example, IME_ACTION_NEXT without an Enter
        // key event passes through.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        // Trimming means a query of only spaces counts as empty and starts no search.
        String text = view.getText().toString().trim();
        switch (index) {
            case 0:
                // owner must be the type that matches index; a mismatch throws ClassCastException.
                SearchStickerFragment f = (SearchStickerFragment) owner;
                // The keyboard is hidden even when the text is empty.
                ClickAction.hideKeyboard(f, view);
                if (!text.isEmpty()) {
                    // onLoadMore pages on only while tagQuery holds the search.
                    f.tagQuery = text;
                    f.setSearchQuery(text);
                }
                return true;
            case 1: {
                HomeSearchFragment search = (HomeSearchFragment) owner;
                if (!text.isEmpty()) {
                    search.openSearchResults(text);
                    // The dropdown is closed and the keyboard hidden only after a search was
                    // opened.
                    search.searchInput.dismissDropDown();
                    d.hideKeyboard(search.hostActivity);
                }
                return true;
            }
            case 2: {
                // the same as the search icon
                SearchResultActivity results = (SearchResultActivity) owner;
                // The typed text is not passed here; the screen's own click handler runs with the
                // icon view, and nothing happens if the icon is null.
                if (results.searchIcon != null) results.onClick(results.searchIcon);
                return true;
            }
            case 3:
                SearchBackgroundFragment bg = (SearchBackgroundFragment) owner;
                // The keyboard is hidden whether or not a search follows.
                bg.hideKeyboard();
                if (!text.isEmpty()) {
                    bg.applySearch(text);
                }
                return true;
        }
        // Reached only for an unknown index, which leaves the event to the system.
        return false;
    }
}
