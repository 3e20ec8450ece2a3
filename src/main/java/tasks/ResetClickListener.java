package tasks;

import android.widget.ScrollView;

import com.sk.businesscardmaker.view.BezierTools;

/** Posted by BezierTools: scrolls back to where the tools were before a sub-panel opened. */
public class ResetClickListener implements Runnable {
    private final BezierTools tools;
    private final ScrollView scrollView;
    private final boolean smooth;

    public ResetClickListener(BezierTools tools, ScrollView scrollView, boolean smooth, int index) {
        this.tools = tools;
        this.scrollView = scrollView;
        this.smooth = smooth;
    }

    @Override
    public void run() {
        if (smooth) scrollView.smoothScrollTo(0, tools.savedScrollY);
        else scrollView.scrollTo(0, tools.savedScrollY);
    }
}
