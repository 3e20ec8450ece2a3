/*
 * Sets up process-wide services when the app process starts and holds shared state for the rest of
 * the app. onCreate starts Crashlytics, initializes the Mobile Ads SDK with a test-device
 * configuration and starts OneSignal. It then publishes itself as the singleton and fills the
 * static URL fields of AllConstants by Base64-decoding strings returned from native methods in the
 * "keys" library. Other code reaches it through getInstance() and uses its lazily created Volley
 * queue, its ad id fields and its click-delay fields. ActivitySplash later overwrites
 * minClickDelayTime from remote config and calls loadOpenAds.
 */
package com.sk.businesscardmaker;

import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.sk.businesscardmaker.main.AllConstants;

import ads.AdManager;

import java.util.Arrays;
import java.util.Map;

public class BusinessApplication extends MultiDexApplication {


    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Default Volley request tag, also used when addToRequestQueue gets a null or empty tag, so
     * cancelPendingRequests(TAG) cancels every request queued without a tag of its own.
     */
    private static final String TAG = "BusinessApplication";
    private RequestQueue mRequestQueue;
    private static BusinessApplication mInstance;
    /**
     * 30 seconds in milliseconds (1000 * 30 = 30000), the starting value of minClickDelayTime.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 1000 * 30;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Must run before any getNativeKey method is called, which onCreate depends on; if the
        // library cannot be loaded, class initialization fails with an UnsatisfiedLinkError and
        // the application cannot start.
        System.loadLibrary("keys");
    }

    public FirebaseCrashlytics crashlytics;
    public long lastClickTime = 0;
    /**
     * Interval in milliseconds that starts at 30000 and is replaced with the remote config "time"
     * value once the splash screen's fetch succeeds.
     */
    public long minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;
    /**
     * The ad unit id fields start empty, and nothing in onCreate fills them.
     */
    public String mIntertitialAdsId = "";
    public String mNativeAdsId = "";
    public String mBannerAdsId = "";


    /**
     * Returns null until onCreate has reached the assignment of mInstance.
     */
    public static synchronized BusinessApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        crashlytics = FirebaseCrashlytics.getInstance();

        // The callback only logs each adapter's name, description and latency; the SDK initializes
        // asynchronously while onCreate continues.
        MobileAds.initialize(this, initializationStatus -> {
            Map<String, AdapterStatus> statusMap =
                    initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("MyApp",
                        String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
            }
        });

        // Marks the listed device id as a test device for the ad requests that follow.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("0036D5FEA663D4077791A046F7842B8C")).build();

        MobileAds.setRequestConfiguration(configuration);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        // From here on getInstance() returns this object.
        mInstance = this;

        // Each URL is a Base64 string from the native library, decoded with Base64.DEFAULT and
        // turned into text with the platform default charset; a malformed string makes
        // Base64.decode throw IllegalArgumentException and aborts onCreate.
        AllConstants.BASE_URL_POSTER = new String(Base64.decode(getNativeKey1(), Base64.DEFAULT));
        AllConstants.BASE_URL_STICKER = new String(Base64.decode(getNativeKey3(), Base64.DEFAULT));
        AllConstants.BASE_URL_BG = new String(Base64.decode(getNativeKey4(), Base64.DEFAULT));

        AllConstants.BASE_URL = new String(Base64.decode(getNativeKey5(), Base64.DEFAULT));
        AllConstants.stickerURL = new String(Base64.decode(getNativeKey6(), Base64.DEFAULT));
        AllConstants.fURL = new String(Base64.decode(getNativeKey7(), Base64.DEFAULT));
        AllConstants.bgURL = new String(Base64.decode(getNativeKey8(), Base64.DEFAULT));



        // Backup URLs are filled the same way, one for each primary URL, from the Backup native
        // methods.
        AllConstants.BASE_URL_POSTER_BACKUP = new String(Base64.decode(getNativeKeyBackup1(), Base64.DEFAULT));
        AllConstants.BASE_URL_STICKER_BACKUP = new String(Base64.decode(getNativeKeyBackup3(), Base64.DEFAULT));
        AllConstants.BASE_URL_BG_BACKUP = new String(Base64.decode(getNativeKeyBackup4(), Base64.DEFAULT));

        AllConstants.BASE_URL_BACKUP = new String(Base64.decode(getNativeKeyBackup5(), Base64.DEFAULT));
        AllConstants.stickerURL_BACKUP = new String(Base64.decode(getNativeKeyBackup6(), Base64.DEFAULT));
        AllConstants.fURL_BACKUP = new String(Base64.decode(getNativeKeyBackup7(), Base64.DEFAULT));
        AllConstants.bgURL_BACKUP = new String(Base64.decode(getNativeKeyBackup8(), Base64.DEFAULT));


        // A VmPolicy built with no detect calls enables no checks, so any VM policy set earlier in
        // the process is replaced by one that reports nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * The app-open ad is the app's one AppOpenAdManager, loaded here. The splash screen calls this
     * only after the remote ad ids are saved.
     */
    public void loadOpenAds() {
        AdManager.getInstance().getAppOpenManager().load(this);
    }

    /**
     * Lazily creates one queue on first use, built from the application context rather than an
     * Activity; later calls return the same instance.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Reads the field instead of calling getRequestQueue(), so cancelling never creates the queue
     * and does nothing before the first request.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Each of these native methods returns Base64 text that onCreate decodes into one URL field of
     * AllConstants.
     */
    public native String getNativeKey1();

    public native String getNativeKey2();

    public native String getNativeKey3();

    public native String getNativeKey4();

    public native String getNativeKey5();

    public native String getNativeKey6();

    public native String getNativeKey7();

    public native String getNativeKey8();

    public native String getNativeKey9();

    public native String getNativeKeyBackup1();

    public native String getNativeKeyBackup3();

    public native String getNativeKeyBackup4();

    public native String getNativeKeyBackup5();

    public native String getNativeKeyBackup6();

    public native String getNativeKeyBackup7();

    public native String getNativeKeyBackup8();

    public native String getNativeKeyBackup9();
}
