package tasks;

import com.sk.businesscardmaker.MainApplication;
import com.sk.businesscardmaker.data.local.SessionManager;

/** Background start-up work on the task pool. 3: builds the settings store's Gson off the main thread. */
public final class InitTask implements Runnable {
    public final int type;

    public InitTask(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        MainApplication app = MainApplication.getInstance();
        if (type == 3 && app != null) SessionManager.getInstance(app).getGson();
    }
}
