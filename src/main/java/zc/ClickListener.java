/*
 * One click listener for two views on a background catalog page, chosen by index; any other index
 * does nothing.
 */
package zc;

import android.view.View;

import com.sk.businesscardmaker.background.BackgroundFragment;

/**
 * Background catalog page: 1 the arrow scrolls back to the top, 0 the error view retries.
 */
public class ClickListener implements View.OnClickListener {
    private final BackgroundFragment fragment;
    private final int index;

    public ClickListener(BackgroundFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                // The error view's progress bar shows before reloading from page 1, so the tap
                // gets feedback while the request runs.
                BackgroundFragment.setVisible(View.VISIBLE, fragment.errorProgressBar);
                fragment.loadPage(1);
                break;
            case 1:
                // A null list skips the scroll; the scroll animates instead of jumping.
                if (fragment.recyclerView != null) {
                    fragment.recyclerView.smoothScrollToPosition(0);
                }
                break;
        }
    }
}
