package executors;

import java.util.concurrent.Executor;

/** Stand-in for Firebase's direct executor (not served here): runs each task on the calling thread. */
public final class DirectExecutor {
    public static final Executor INSTANCE = Runnable::run;

    private DirectExecutor() {
    }
}
