package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Analytics facade; logs nothing until MainApplication has set the instance. */
public final class AnalyticsLogger {
    public static FirebaseAnalytics firebaseAnalytics;

    private AnalyticsLogger() {
    }

    public static void logEvent(Bundle params, String name) {
        if (firebaseAnalytics != null) firebaseAnalytics.logEvent(name, params);
    }
}
