package zc;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * Background search page steps: 0 nothing (the results' loading row was already removed and
 * notified at its own index); 2 search what was typed.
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
            case 0:
                // clearLoadingState already took the loading row out and notified its removal at
                // its own index, before the page's images were added; no row is left to remove.
                break;
            case 2:
                if (f.searchEdit != null) {
                    String text = f.searchEdit.getText().toString().trim();
                    if (!text.isEmpty()) {
                        f.applySearch(text);
                    }
                }
                break;
        }
    }
}
