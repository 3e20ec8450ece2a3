package config;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import fetch.FetchHandler;

/**
 * Stand-in for Firebase Remote Config (not served here), with the members MainApplication's inlined
 * fetch-and-activate reads. There is no Firebase backend: a fetch returns this stand-in backend's
 * configured values (the app sets no defaults of its own), and activate makes the fetched values the
 * active ones.
 */
public final class FeatureFlags {
    /** The stand-in backend's configured values, for the keys the code reads; active from the start, as after an earlier run's fetch. */
    public static final Map<String, String> BACKEND_VALUES = new HashMap<>();

    static {
        BACKEND_VALUES.put("auto_bg_remover_enabled", "true");
    }

    public final FetchHandler fetchHandler;
    public final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> active = new HashMap<>(BACKEND_VALUES);

    public FeatureFlags(Context context) {
        fetchHandler = new FetchHandler(context);
    }

    /** Makes the last fetched values active; true when there were any. */
    public Task<Boolean> activate() {
        Map<String, String> fetched = fetchHandler.fetched;
        if (fetched == null) return Tasks.forResult(false);
        synchronized (active) {
            active.putAll(fetched);
        }
        fetchHandler.fetched = null;
        return Tasks.forResult(true);
    }

    public boolean getBoolean(String key) {
        synchronized (active) {
            return Boolean.parseBoolean(active.get(key));
        }
    }
}
