package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import fetch.FetchHandler;

/** Stand-in for Remote Config's fetch step (not served here): fetches once the cache has expired. */
public final class FetchContinuation implements Continuation<Object, Task<Object>> {
    public final FetchHandler handler;
    public final long interval;
    public final HashMap<String, String> headers;

    public FetchContinuation(FetchHandler handler, long interval, HashMap<String, String> headers) {
        this.handler = handler;
        this.interval = interval;
        this.headers = headers;
    }

    @Override
    public Task<Object> then(Task<Object> stored) {
        return handler.fetch(interval, headers);
    }
}
