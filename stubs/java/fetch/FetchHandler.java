package fetch;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Remote Config's fetch handler (not served here): the fetch metadata in
 * SharedPreferences, the custom headers, the stored config and the fetch itself.
 */
public final class FetchHandler {
    public static long defaultMinimumFetchInterval = 12 * 60 * 60;

    public final Metadata metadata;
    public final Map<String, String> customHeaders = new HashMap<>();
    public final ConfigStore configStore = new ConfigStore();
    public final Executor executor = Executors.newSingleThreadExecutor();
    /** Values of the last fetch, until they are activated. */
    public volatile Map<String, String> fetched;

    public FetchHandler(Context context) {
        metadata = new Metadata(context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE));
    }

    /** There is no backend here: a fetch gets the stand-in backend's configured values, and is not repeated within the interval. */
    public Task<Object> fetch(long minimumFetchIntervalSeconds, Map<String, String> headers) {
        long last = metadata.preferences.getLong("last_fetch_time_in_millis", 0L);
        long now = System.currentTimeMillis();
        if (last > 0 && now - last < minimumFetchIntervalSeconds * 1000L) return Tasks.forResult(null);
        fetched = new HashMap<>(config.FeatureFlags.BACKEND_VALUES);
        metadata.preferences.edit().putLong("last_fetch_time_in_millis", now).apply();
        return Tasks.forResult(null);
    }

    public static final class Metadata {
        public final SharedPreferences preferences;

        Metadata(SharedPreferences preferences) {
            this.preferences = preferences;
        }
    }

    public static final class ConfigStore {
        public Task<Object> get() {
            return Tasks.forResult(null);
        }
    }
}
