package z4;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;

/**
 * The background search results' retry row searches that page again.
 */
public class DatabaseHelper {
    private final SearchBackgroundFragment fragment;

    public DatabaseHelper(SearchBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    public void retry(int page) {
        fragment.searchStickers(page, fragment.searchText, true);
    }
}
