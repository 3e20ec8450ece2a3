package f3;

import com.sk.businesscardmaker.frames.FrameSearchFragment;

/**
 * A frame search waiting for the user to stop typing.
 */
public class ResetClickListener implements Runnable {
    private final FrameSearchFragment fragment;
    private final String term;

    public ResetClickListener(FrameSearchFragment fragment, String term) {
        this.fragment = fragment;
        this.term = term;
    }

    @Override
    public void run() {
        FrameSearchFragment.runSearch(fragment, term);
    }
}
