/*
 * Holds the work that HomeActivity posts to run later, with the step chosen by the type given at
 * construction. Types 0 and 3 call HomeActivity.triggerWalkthrough. Type 1 chooses between the
 * newcomer offer and the paywall. Type 2 switches to the Explore tab. Type 5 builds the list of
 * walkthrough steps, hands it to WalkthroughOverlay, and gives the overlay a callback that records
 * the walkthrough as done. Any other type does nothing.
 */
package home;

import android.preference.PreferenceManager;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.NewcomerOfferDialog;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import com.sk.businesscardmaker.utils.WalkthroughOverlay;

import java.util.ArrayList;

import helpers.WalkthroughStep;

/**
 * Home's posted steps. 0 and 3: try the walkthrough; 1: the offer at launch to a user without Pro
 * (the newcomer offer on the first app open, the paywall after); 2: the Explore tab on a fresh
 * start; 5: the walkthrough over the visible targets.
 */
public final class WalkthroughRunnable implements Runnable {
    public final HomeActivity activity;
    public final int type;

    public WalkthroughRunnable(HomeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        // Posted work can run after Home has started finishing; showing dialogs or changing tabs
        // then would act on a dead activity.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (type) {
            case 0:
            case 3:
                HomeActivity.triggerWalkthrough(activity);
                break;
            case 1:
                SessionManager sm = SessionManager.getInstance(activity);
                // Once the fragment state is saved, DialogFragment.show would throw
                // IllegalStateException, so the offer is skipped; Pro users never see it.
                if (sm.isAdFreePurchased() || activity.getSupportFragmentManager().isStateSaved()) break;
                // For example, a launch count of 1 (or 0) gives the newcomer offer, and 2 or more
                // gives the paywall.
                if (sm.getAppLaunchCount() <= 1) {
                    // a newcomer (first app open) gets the newcomer offer instead
                    if (activity.getSupportFragmentManager().findFragmentByTag("NewcomerOfferDialog") == null) {
                        new NewcomerOfferDialog().show(activity.getSupportFragmentManager(), "NewcomerOfferDialog");
                    }
                } else {
                    PaywallBottomSheetFragment.showIfAbsent(activity.getSupportFragmentManager(), "home_launch");
                }
                break;
            case 2:
                activity.navigateTo(R.id.nav_home);
                break;
            case 5:
                showWalkthrough();
                break;
        }
    }

    private void showWalkthrough() {
        ArrayList<WalkthroughStep> steps = new ArrayList<>();
        // The steps are added in the order the user will see them; addTutorialStep decides whether
        // each target adds a step.
        activity.addTutorialStep(steps, R.id.nav_home, R.string.start_wt_explore_title, R.string.start_wt_explore_text);
        activity.addTutorialStep(steps, R.id.nav_create, R.string.start_wt_create_title, R.string.start_wt_create_text);
        activity.addTutorialStep(steps, R.id.home_search, R.string.start_wt_search_title, R.string.start_wt_search_text);
        activity.addTutorialStep(steps, R.id.nav_projects, R.string.start_wt_projects_title, R.string.start_wt_projects_text);
        activity.addTutorialStep(steps, R.id.img_premium, R.string.start_wt_premium_title, R.string.start_wt_premium_text);
        activity.addTutorialStep(steps, R.id.btnSetting, R.string.start_wt_settings_title, R.string.start_wt_settings_text);
        // With no steps, walkthroughDone and the stored flag are left unchanged, so a later
        // attempt can still show the walkthrough.
        if (steps.isEmpty()) return;
        // The flag is set before the overlay opens so Home does not start the walkthrough a second
        // time.
        activity.walkthroughDone = true;
        // The "walkthrough_home_done" preference is written only when the overlay invokes this
        // callback, not when the overlay is shown.
        WalkthroughOverlay.show(activity, steps, () -> PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit().putBoolean("walkthrough_home_done", true).apply());
    }
}
