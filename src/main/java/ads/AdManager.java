package ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import adconfig.RequestConfig;
import interstitial.InterstitialAdManager;

/** The app's ads facade over AdMob: one instance; nothing is loaded once ads are bought off. */
public final class AdManager {
    private static AdManager instance;

    public Context context;
    public String appId;
    public boolean adFree;
    public boolean testMode;
    public boolean initialized;
    public final ArrayList<String> testDeviceIds = new ArrayList<>();
    public RequestConfig requestConfig;
    public String bannerAdUnitId;

    private final InterstitialAdManager interstitialManager = new InterstitialAdManager();
    private final AppOpenAdManager appOpenManager = new AppOpenAdManager();
    private final AdLoader rewardedManager = new AdLoader();

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public InterstitialAdManager getInterstitialManager() {
        return interstitialManager;
    }

    public AppOpenAdManager getAppOpenManager() {
        return appOpenManager;
    }

    public AdLoader getRewardedManager() {
        return rewardedManager;
    }

    public AdRequest newRequest() {
        if (requestConfig == null) requestConfig = new RequestConfig();
        return requestConfig.build();
    }

    /** Banner in the given strip; with no ad to fill it the strip stays empty. */
    public void loadBanner(FrameLayout container, Activity activity, Object listener) {
        if (adFree || container == null) return;
        container.removeAllViews();
    }

    /** Loads an ad ahead of its use. 1: the interstitial shown after onboarding. */
    public void preload(int type) {
        if (adFree || context == null) return;
        if (type == 1) interstitialManager.load(context);
    }
}
