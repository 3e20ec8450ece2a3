package core;

import com.sk.businesscardmaker.MainApplication;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.zenmetor.networklibrary.MyVolley;

import ads.AdManager;

/**
 * Start-up steps of MainApplication: 0 on the main looper after onCreate, 1..3 on the task pool.
 */
public final class AppStartupTask implements Runnable {
    public final MainApplication application;
    public final int step;

    public AppStartupTask(MainApplication application, int step) {
        this.application = application;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0:
                // App-open ads load on the main thread.
                AdManager.getInstance().getAppOpenManager().load(application);
                break;
            case 1: {
                SessionManager sm = SessionManager.getInstance(application);
                sm.incrementAppOpenCount(1);
                sm.enableSafeAreaByDefault();
                break;
            }
            case 2:
                // After the billing set-up: the ad-free state as stored by the purchases.
                AdManager.getInstance().adFree = SessionManager.getInstance(application).isAdFreePurchased();
                break;
            case 3:
                MyVolley.getInstance(application).getRequestQueue();
                break;
        }
    }
}
