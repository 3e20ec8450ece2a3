/*
 * Watches touches on the paywall's feature list without consuming them. A down event removes the
 * fragment's queued auto-scroll task from its handler. An up or cancel event queues it again two
 * seconds later.
 */
package billing;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

/**
 * Pauses the feature strip's auto-scroll while the user touches it and resumes it after.
 */
public final class FeatureListTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private final PaywallBottomSheetFragment fragment;

    public FeatureListTouchListener(PaywallBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // With no scroll task there is nothing to pause or resume.
        if (fragment.pendingScrollTask == null) return false;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            fragment.handler.removeCallbacks(fragment.pendingScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Removing before postDelayed keeps at most one copy of the task queued, even if an
            // earlier post was still waiting.
            fragment.handler.removeCallbacks(fragment.pendingScrollTask);
            fragment.handler.postDelayed(fragment.pendingScrollTask, 2000);
        }
        // Always false, so the list itself still gets every touch and scrolls normally.
        return false;
    }
}
