package com.sk.businesscardmaker.data.local;

import android.os.Handler;
import android.os.Looper;

/**
 * Project work run on ProjectDao.executor, the result posted to the main thread: 0 loads project
 * id (the editor's ProjectLoadCallback), 1 deletes it (the preview's unused draft, a project
 * deleted from the projects list).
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
            Object result = null;
            switch (index) {
                case 0:
                    result = dao.getById(Integer.parseInt(id));
                    break;
                case 1:
                    dao.delete(id);
                    break;
            }
            Object loaded = result;
            mainHandler.post(() -> callback.onSuccess(loaded));
        } catch (Exception e) {
            mainHandler.post(() -> callback.onError(e.getMessage()));
        }
    }
}
