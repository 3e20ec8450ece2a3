/*
 * A Runnable that, for index 2, reads the search field and searches its trimmed text; any other
 * index does nothing.
 */
package zc;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * Background search page step 2: search what was typed.
 */
public class CurveButtonListener implements Runnable {
    private final SearchBackgroundFragment fragment;
    private final int index;

    public CurveButtonListener(SearchBackgroundFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        SearchBackgroundFragment f = fragment;
        switch (index) {
            case 2:
                if (f.searchEdit != null) {
                    String text = f.searchEdit.getText().toString().trim();
                    // Blank input such as "   " trims to empty and starts no search.
                    if (!text.isEmpty()) {
                        f.applySearch(text);
                    }
                }
                break;
        }
    }
}
