/*
 * Pauses and resumes the onboarding story's fill as the user presses and releases a page. With any
 * index other than 1, touches are ignored.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.splash.OnboardingActivity;

/** 1: holding a story page pauses its bar, letting go continues it; swipes still reach the pager. */
public final class PagerTouchListener implements View.OnTouchListener {
    public final OnboardingActivity activity;
    public final int type;

    public PagerTouchListener(OnboardingActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (type != 1) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pressing down stops the fill where it stands.
            activity.stopFillAnimation();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release or cancel calls animateFill again from the stored fillProgress for the
            // current page.
            activity.animateFill(activity.fillProgress, activity.currentPage);
        }
        // Returning false leaves every event unconsumed, which is how the pager still gets it.
        return false;
    }
}
