package zc;

import com.sk.businesscardmaker.background.BackgroundFragment;

/**
 * The background grid's end or retry row: the next page loads while there is one.
 */
public class RetryListener {
    private final BackgroundFragment fragment;

    public RetryListener(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    public void onLoadMore(int page, boolean hasNext) {
        BackgroundFragment.handleLoadError(fragment, page, hasNext);
    }
}
