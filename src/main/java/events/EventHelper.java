package events;

import android.app.Activity;

/**
 * App events that may show something before the app goes on (an interstitial after an export).
 * No ad is ever available here, so the follow-up runs straight away.
 */
public final class EventHelper {
    private EventHelper() {
    }

    public static void trigger(Activity activity, String event, Runnable then) {
        if (then != null) then.run();
    }
}
