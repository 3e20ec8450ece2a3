package com.sk.businesscardmaker.editor.fm;

import java.util.concurrent.ThreadFactory;

/**
 * Threads for background work of the editor; the index names the user (3: background images).
 */
public class BackgroundThreadFactory implements ThreadFactory {

    private final int index;

    public BackgroundThreadFactory(int index) {
        this.index = index;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        }, index == 3 ? "bg-image-loader" : "editor-worker-" + index);
        t.setDaemon(true);
        return t;
    }
}
