package core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Threads of MainApplication's two pools: 0 = I/O pool, 1 = task pool; both background priority. */
public final class AppThreadFactory implements ThreadFactory {
    public final int type;
    public final AtomicInteger count = new AtomicInteger();

    public AppThreadFactory(int type) {
        this.type = type;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name = (type == 0 ? "app-io-" : "app-task-") + count.incrementAndGet();
        Thread thread = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, name);
        thread.setDaemon(true);
        return thread;
    }
}
