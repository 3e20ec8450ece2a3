package androidx.work.impl;

import android.content.Intent;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.splash.SplashActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/**
 * The splash screen's hand-over (the app's own class, under the short name the splash uses).
 * 1: onboarding until it has been finished once, then Home; the splash closes.
 */
public final class a_2 implements Runnable {
    public final SplashActivity activity;
    public final boolean onboardingSeen;
    public final SessionManager sessionManager;
    public final int type;

    public a_2(SplashActivity activity, boolean onboardingSeen, SessionManager sessionManager, int type) {
        this.activity = activity;
        this.onboardingSeen = onboardingSeen;
        this.sessionManager = sessionManager;
        this.type = type;
    }

    @Override
    public void run() {
        if (type != 1 || activity.isFinishing() || activity.isDestroyed()) return;
        boolean showOnboarding = !onboardingSeen || sessionManager.getFreshAppInstallStatus() == SplashActivity.INITIAL_STATE;
        activity.startActivity(new Intent(activity, showOnboarding ? OnboardingActivity.class : HomeActivity.class));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }
}
