package tracking;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import config.FeatureFlags;

/** The app's remote config: one instance; the first start fetches and activates it. */
public final class RemoteConfig {
    private static RemoteConfig instance;

    public final AtomicBoolean fetchStarted = new AtomicBoolean(false);
    public final FeatureFlags featureFlags;
    public volatile boolean activated;
    /** The first fetch-and-activate has ended, with or without new values. */
    public volatile boolean ready;

    private RemoteConfig(Context context) {
        featureFlags = new FeatureFlags(context.getApplicationContext());
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) instance = new RemoteConfig(context);
        return instance;
    }
}
