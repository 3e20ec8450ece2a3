/*
 * Sets up the app process at launch: it loads a native library whose methods return strings, pins
 * the font scale, and builds two small thread pools. onCreate then wires shared singletons for
 * analytics, billing, downloads, ads, remote config, sync and preload, mostly by assigning their
 * public fields directly. It queues startup tasks on taskExecutor, which runs them one at a time
 * in queue order.
 */
package com.sk.businesscardmaker;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import tasks.FetchContinuation;
import tasks.InitTask;

import com.bumptech.glide.e;
import com.zenmetor.networklibrary.MyVolley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.fm.DelayedAction;

import executors.DirectExecutor;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsLogger;

import listeners.ActionClickListener;
import listeners.TaskContinuation;

import download.DownloadCallback;

import ads.AdInitTask;
import ads.AdLoader;
import ads.AdManager;
import ads.AppOpenAdManager;
import ads.ColorToolsChangeListener;
import ads.RewardedAdCallback;

import adconfig.RequestConfig;

import interstitial.InterstitialAdManager;

import callbacks.ConfigCallback;

import config.ActivateStep;
import config.FeatureFlags;

import fetch.FetchHandler;

import core.AppStartupTask;
import core.AppThreadFactory;
import core.RxErrorHandler;

import tracking.AppLifecycleTracker;
import tracking.RemoteConfig;

import billing.BillingRepository;

import sync.SyncManager;

import preload.PreloadManager;

import widget.ActionRunnable;

public class MainApplication extends Application {
    /**
     * Set in onCreate and null until then, so getInstance returns null before the application is
     * created.
     */
    public static MainApplication instance;
    public ThreadPoolExecutor ioExecutor;
    public ThreadPoolExecutor taskExecutor;

    static {
        System.loadLibrary("keys");
    }

    public native String getKvsKey();

    public native String getOrigin();

    public native String getRemoveBgUrl();

    public native String getSsh();

    public native String getTemplatesData();

    public synchronized static MainApplication getInstance() {
        return instance;
    }

    /**
     * Rebuilds both pools with createExecutors when taskExecutor is missing or shut down, so work
     * queued after onTerminate still gets a live pool.
     */
    public final void runOnExecutor(Runnable runnable) {
        if (taskExecutor != null && !taskExecutor.isShutdown()) {
            taskExecutor.execute(runnable);
        } else {
            createExecutors();
            if (taskExecutor != null) taskExecutor.execute(runnable);
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(e.wrapWithAppLanguage(base));
    }

    public final void createExecutors() {
        try {
            // Core size 0 with an unbounded queue means the queue never fills, so each pool never
            // grows past one thread and runs tasks in submission order; an idle thread exits after
            // 5 seconds.
            ioExecutor = new ThreadPoolExecutor(0, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AppThreadFactory(0));
            taskExecutor = new ThreadPoolExecutor(0, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AppThreadFactory(1));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        // Resets fontScale to 1.0 before super so the system font-size setting never rescales app
        // text; e.g. a scale of 1.3 becomes 1.0, while a config already at 1.0 skips the update.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        createExecutors();

        try {
            // Any failure, such as RxJavaPlugins being locked down, is ignored so startup
            // continues.
            RxJavaPlugins.setErrorHandler(new RxErrorHandler());
        } catch (Throwable ignored) {
        }

        try {
            AnalyticsLogger.firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        } catch (Throwable ignored) {
        }


        // onCreate runs on the main thread, so this task runs only after onCreate returns.
        new Handler(Looper.getMainLooper()).post(new AppStartupTask(this, 0));

        MyVolley.getInstance(this.getApplicationContext());
        // With a single worker, these and the later startup tasks run in the order they are queued
        // here.
        runOnExecutor(new InitTask(3));
        runOnExecutor(new AppStartupTask(this, 1));

        //clear data if any
        SessionManager cacheSession = SessionManager.getInstance(getApplicationContext());
        // Overwritten with empty strings on every launch, so values from the previous run are not
        // reused.
        cacheSession.setPreferenceData("all_category_list", "");
        cacheSession.setPreferenceData("all_category_sync", "");
        cacheSession.setPreferenceData("category_with_sample_sync", "");
        BillingRepository.initialize(this.getApplicationContext());
        runOnExecutor(new AppStartupTask(this, 2));

        AdManager adManager = AdManager.getInstance();
        Context appContext = getApplicationContext();
        // Creates the shared callback lazily with an empty tag; the context below is refreshed on
        // every launch, even when the instance already existed.
        if (DownloadCallback.instance == null) {
            DownloadCallback downloadCallback = new DownloadCallback();
            downloadCallback.tag = "";
            DownloadCallback.instance = downloadCallback;
        }
        DownloadCallback.instance.context = this.getApplicationContext();

        adManager.context = appContext;
        adManager.appId = appContext.getString(R.string.admob_app_id);
        try {
            SessionManager sessionManager = SessionManager.getInstance(appContext);
            // If the purchase lookup throws, adFree keeps whatever value adManager already had.
            adManager.adFree = sessionManager.isAdFreePurchased();
        } catch (Throwable ignored) {
        }
        // With testMode fixed to false, every ternary below picks the production ad unit ids.
        adManager.testMode = false;
        List<String> devices = Arrays.asList(appContext.getResources().getStringArray(R.array.ad_test_device_ids_array));
        adManager.testDeviceIds.addAll(devices);

        runOnExecutor(new AdInitTask(adManager, appContext, 1));
        if (adManager.requestConfig == null) {
            adManager.requestConfig = new RequestConfig();
        }

        adManager.bannerAdUnitId = adManager.testMode ? appContext.getString(R.string.test_banner_ad1) : appContext.getString(R.string.banner_ad1);

        InterstitialAdManager interstitialAdManager = adManager.getInterstitialManager();
        String interstitialAdUnitId = adManager.testMode ? appContext.getString(R.string.test_interstitial_ad1) : appContext.getString(R.string.interstitial_ad1);
        // All five interstitial slots share the same unit id.
        interstitialAdManager.firstAdUnitId = interstitialAdUnitId;
        interstitialAdManager.thirdAdUnitId = interstitialAdUnitId;
        interstitialAdManager.secondAdUnitId = interstitialAdUnitId;
        interstitialAdManager.fourthAdUnitId = interstitialAdUnitId;
        interstitialAdManager.fifthAdUnitId = interstitialAdUnitId;

        String appOpenAdUnitId = adManager.testMode ? appContext.getString(R.string.test_app_open_ad1) : appContext.getString(R.string.app_open_ad1);
        AppOpenAdManager appOpenAdManager = adManager.getAppOpenManager();
        appOpenAdManager.adUnitId = appOpenAdUnitId == null ? "" : appOpenAdUnitId;
        AppLifecycleTracker lifecycleTracker = new AppLifecycleTracker();

        // The tracker starts with no activities and zero times, then receives lifecycle callbacks
        // for every activity.
        lifecycleTracker.activityCount = 0;
        lifecycleTracker.backgroundTime = 0L;
        lifecycleTracker.firstLaunch = true;
        lifecycleTracker.foregroundTime = 0L;
        registerActivityLifecycleCallbacks(lifecycleTracker);

        AdLoader adLoader = adManager.getRewardedManager();
        adLoader.context = appContext;
        adLoader.adUnitId = adManager.testMode ? appContext.getString(R.string.test_rewarded_video_ad1) : appContext.getString(R.string.rewarded_video_ad1);

        // Each callback is created only when absent, so one set earlier is kept rather than
        // replaced.
        if (adLoader.loadCallback == null) adLoader.loadCallback = new RewardedAdCallback(adLoader);
        if (adLoader.changeListener == null) adLoader.changeListener = new ColorToolsChangeListener(adLoader, 21);
        if (adLoader.actionRunnable == null) adLoader.actionRunnable = new ActionRunnable(adLoader, 24);

        RemoteConfig remoteConfig = RemoteConfig.getInstance(appContext);
        ConfigCallback configCallback = new ConfigCallback(16);
        // Only the first caller starts the remote config fetch
        if (!remoteConfig.fetchStarted.getAndSet(true)) {
            FeatureFlags config = remoteConfig.featureFlags;
            FetchHandler fetchHandler = config.fetchHandler;
            // Uses the stored minimum fetch interval, or FetchHandler.defaultMinimumFetchInterval
            // when the preference is absent.
            long interval = fetchHandler.metadata.preferences.getLong("minimum_fetch_interval_in_seconds", FetchHandler.defaultMinimumFetchInterval);
            // A copy, so adding the fetch-type header leaves the handler's own customHeaders
            // unchanged.
            HashMap<String, String> headers = new HashMap<>(fetchHandler.customHeaders);
            headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
            // Reads the config store, fetches on fetchHandler.executor, runs TaskContinuation,
            // then activates on config.executor; each onSuccessTask step runs only if the previous
            // task succeeded, while the complete listener runs on success or failure.
            fetchHandler.configStore.get().continueWithTask(fetchHandler.executor, new FetchContinuation(fetchHandler, interval, headers)).onSuccessTask(DirectExecutor.INSTANCE, new TaskContinuation(19)).onSuccessTask(config.executor, new ActivateStep(config)).addOnCompleteListener(new ActionClickListener(remoteConfig, configCallback));
        }

        runOnExecutor(new AppStartupTask(this, 3));

        // The second null check inside the lock stops two threads from both constructing a
        // SyncManager.
        if (SyncManager.instance == null) {
            synchronized (SyncManager.class) {
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager(this.getApplicationContext());
                }
            }
        }
        SyncManager syncManager = SyncManager.instance;
        // Start work is queued only while started is still false; getInstance() here returns this,
        // stored at the start of onCreate.
        if (!syncManager.started.get()) this.getInstance().runOnExecutor(new DelayedAction(syncManager, 28));
        PreloadManager preloadManager = PreloadManager.getInstance(this);
        if (!preloadManager.started.get())
            this.getInstance().runOnExecutor(new DelayedAction(preloadManager, 8));

    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on a real device the pools are
        // not shut down here.
        if (ioExecutor != null) ioExecutor.shutdown();
        if (taskExecutor != null) taskExecutor.shutdown();
    }
}
