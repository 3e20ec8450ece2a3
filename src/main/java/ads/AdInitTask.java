/*
 * Runnable that, for type 1, sets AdMob's request configuration with the AdManager's test device
 * ids and then starts SDK initialisation; any other type returns at once.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

/** 1: initialises the ads SDK with the test devices, then marks the AdManager initialised. */
public final class AdInitTask implements Runnable {
    public final AdManager adManager;
    public final Context context;
    public final int type;

    public AdInitTask(AdManager adManager, Context context, int type) {
        this.adManager = adManager;
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        if (type != 1) return;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(adManager.testDeviceIds).build());
        // The flag is set in the completion callback, so initialized stays false until the SDK
        // reports back.
        MobileAds.initialize(context, status -> adManager.initialized = true);
    }
}
