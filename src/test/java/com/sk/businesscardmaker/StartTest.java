/*
 * Robolectric tests of application start and of the splash screen's hand-over.
 * appInitialisationRunsWhole gives the process time to finish its start-up work. It then checks
 * the remote config, sync and preload singletons, the launch count, and the ad manager's unit ids
 * and loads. The splash tests set up onboarding state in SessionManager and use nextAfterSplash,
 * which pauses the Choreographer and advances the main looper clock by hand, so the 1800 ms delay
 * is measured in app time.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.sk.businesscardmaker.data.local.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.splash.SplashActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import ads.AdManager;
import config.FeatureFlags;
import preload.PreloadManager;
import sync.SyncManager;
import tracking.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appInitialisationRunsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        Screens.newProcess(app);
        // The application registers itself as the instance MainApplication.getInstance returns.
        assertSame(app, MainApplication.getInstance());

        RemoteConfig remoteConfig = RemoteConfig.getInstance(app);
        // the pools run start-up steps, the main looper the fetch-and-activate chain's end
        assertTrue(Screens.waitUntil(() -> remoteConfig.ready
                && SyncManager.instance.started.get() && PreloadManager.getInstance(app).started.get()
                && SessionManager.getInstance(app).getAppLaunchCount() > 0, 5000));
        // The flag is read through the FeatureFlags type that remoteConfig.featureFlags holds, and
        // is expected on after activation.
        assertTrue(((FeatureFlags) remoteConfig.featureFlags).getBoolean("auto_bg_remover_enabled"));

        AdManager ads = AdManager.getInstance();
        assertFalse(ads.adFree);
        // Each ad unit id is expected to equal its string resource, with ad-free off for a user
        // without a purchase.
        assertEquals(app.getString(R.string.banner_ad1), ads.bannerAdUnitId);
        assertEquals(app.getString(R.string.interstitial_ad1), ads.getInterstitialManager().fifthAdUnitId);
        assertEquals(app.getString(R.string.rewarded_video_ad1), ads.getRewardedManager().adUnitId);
        // The ad manager finishes initialising after start, so the test waits up to 2 s for its
        // flag.
        assertTrue(Screens.waitUntil(() -> ads.initialized, 2000));
        // the stand-in never has an ad: loads end without one and the app goes on
        ads.getRewardedManager().load();
        // Loading back to false with rewardedAd still null means the load finished without an ad.
        assertTrue(Screens.waitUntil(() -> !ads.getRewardedManager().loading, 2000));
        assertEquals(null, ads.getRewardedManager().rewardedAd);
        assertNotNull(SessionManager.getInstance(app).getTinyDB());
    }

    @Test
    public void splashHandsOverToOnboardingOnFreshInstall() {
        // A fresh process with no onboarding state stored should make the splash open onboarding.
        Screens.newProcess(RuntimeEnvironment.getApplication());
        assertEquals(OnboardingActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void splashHandsOverToHomeForReturningUser() {
        Application app = RuntimeEnvironment.getApplication();
        Screens.newProcess(app);
        SessionManager sm = SessionManager.getInstance(app);
        // Both values are set so the splash treats this as a returning user and goes to Home.
        sm.getTinyDB().putBoolean("onboarding_masking_seen", true);
        sm.setFreshAppInstallStatus(1);
        assertEquals(HomeActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    /** The screen the splash opens after its 1800 ms; the splash is then finished. */
    private static Intent nextAfterSplash() {
        // frames come only as the clock is advanced, so the 1800 ms are app time
        ShadowChoreographer.setPaused(true);
        // setup() creates the splash at app time 0, so its 1800 ms delay starts now.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 1700 ms nothing has started. The next 200 ms bring the clock to 1900, past 1800,
        // so the splash has started its next screen and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }
}
