package listeners;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** 19: after a fetch, goes on with no result, so the next step activates what was fetched. */
public final class TaskContinuation implements SuccessContinuation<Object, Object> {
    public final int type;

    public TaskContinuation(int type) {
        this.type = type;
    }

    @Override
    public Task<Object> then(Object result) {
        return Tasks.forResult(null);
    }
}
