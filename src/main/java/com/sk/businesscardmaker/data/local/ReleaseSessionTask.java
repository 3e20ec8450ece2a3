package com.sk.businesscardmaker.data.local;

import android.os.Handler;
import android.os.Looper;

/**
 * Project work run on ProjectDao.executor, the result posted to the main thread: 1 deletes project
 * id (the preview's unused draft, a project deleted from the projects list).
 */
public class ReleaseSessionTask implements Runnable {

    private final ProjectDao dao;
    private final String id;
    private final LoadCallback callback;
    private final int index;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReleaseSessionTask(ProjectDao dao, String id, LoadCallback callback, int index) {
        this.dao = dao;
        this.id = id;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            switch (index) {
                case 1:
                    dao.delete(id);
                    break;
            }
            mainHandler.post(() -> callback.onSuccess(null));
        } catch (Exception e) {
            mainHandler.post(() -> callback.onError(e.getMessage()));
        }
    }
}
