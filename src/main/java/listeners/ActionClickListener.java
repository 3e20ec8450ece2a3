/*
 * Handles the end of the remote-config task by updating two flags on the shared RemoteConfig and
 * then informing an optional callback.
 */
package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import callbacks.ConfigCallback;
import tracking.RemoteConfig;

/** End of the remote-config fetch: notes whether new values are active, then tells the callback. */
public final class ActionClickListener implements OnCompleteListener<Boolean> {
    public final RemoteConfig remoteConfig;
    public final ConfigCallback callback;

    public ActionClickListener(RemoteConfig remoteConfig, ConfigCallback callback) {
        this.remoteConfig = remoteConfig;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // A failed task counts as not activated. Because && short-circuits, getResult is read only
        // after success, so a failed task's exception is not rethrown here.
        remoteConfig.activated = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
        remoteConfig.ready = true;
        // ready is set before the callback runs. The callback gets the task's success, not whether
        // new values were activated.
        if (callback != null) callback.onConfigReady(task.isSuccessful());
    }
}
