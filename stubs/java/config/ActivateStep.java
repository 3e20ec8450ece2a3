package config;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

/** Stand-in for Remote Config's activate step (not served here). */
public final class ActivateStep implements SuccessContinuation<Object, Boolean> {
    public final FeatureFlags flags;

    public ActivateStep(FeatureFlags flags) {
        this.flags = flags;
    }

    @Override
    public Task<Boolean> then(Object ignored) {
        return flags.activate();
    }
}
