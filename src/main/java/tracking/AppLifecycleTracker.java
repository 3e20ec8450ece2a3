/*
 * Tracks how many activities are started. The move from none to one marks a return to the
 * foreground, and the move back to none marks going to the background.
 */
package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ads.AdManager;

/** Counts started activities; when the app comes back from the background, the app-open ad may show. */
public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public int activityCount;
    public long backgroundTime;
    public boolean firstLaunch;
    public long foregroundTime;

    @Override
    public void onActivityStarted(Activity activity) {
        // The ad is asked for only when firstLaunch is false, and the flag is cleared on every
        // entry to the foreground.
        if (activityCount++ == 0) {
            foregroundTime = System.currentTimeMillis();
            if (!firstLaunch) AdManager.getInstance().getAppOpenManager().showIfAvailable(activity);
            firstLaunch = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start.
        if (activityCount > 0 && --activityCount == 0) backgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
