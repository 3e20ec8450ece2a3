/*
 * Shows a full-screen animated splash, records today's date as the app use date, initializes
 * ColorPickerHolder, and after 1800 ms runs a task built with the onboarding-seen flag and the
 * session manager. The logo, title and tagline fade in once. The logo pulse, three drifting glows
 * and three sparks run as endlessly repeating ObjectAnimators, which are collected in animators so
 * that onPause, onResume and onDestroy can pause, resume and cancel them together. While the
 * fresh-install status still equals INITIAL_STATE, ads are preloaded before the delayed task runs.
 */
package com.sk.businesscardmaker.splash;

import com.sk.businesscardmaker.R;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.work.impl.a_2;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import java.util.ArrayList;
import java.util.Date;

import colorpicker.ColorPickerHolder;

import utils.NetworkUtils;

import ads.AdManager;


public class SplashActivity extends BaseEdgeToEdgeActivity {

    /**
     * The fresh-install status value at which the ad preload runs.
     * OnboardingActivity.finishOnboarding sets the status to 1.
     */
    public static final int INITIAL_STATE = 0;

    /**
     * Posts to the main looper, so the delayed task runs on the UI thread and onDestroy can remove
     * it through this same handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onDestroy can remove the task if the activity is destroyed before the 1800 ms delay
     * ends.
     */
    public a_2 nextScreenTask;
    /**
     * Only the repeating ObjectAnimators go in this list; the one-time fades started with
     * animate() are not paused or cancelled by the lifecycle methods.
     */
    public final ArrayList<Animator> animators = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Window window = getWindow();
        // The bar backgrounds are drawn by the window with transparent colors, so the splash shows
        // through wherever the bars appear.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // A swipe brings the hidden bars back briefly instead of showing them for good.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }

        View root = findViewById(R.id.splash_root);
        View spacer = findViewById(R.id.splash_status_bar_spacer);
        // The listener is given the spacer and set on the root; requestApplyInsets asks for insets
        // to be sent now rather than waiting for a later dispatch.
        if (root != null && spacer != null) {
            androidx.core.view.inputmethod.a_2 listener = new androidx.core.view.inputmethod.a_2(1, spacer);
            ViewCompat.setOnApplyWindowInsetsListener(root, listener);
            ViewCompat.requestApplyInsets(root);
        }

        ImageView logo = findViewById(R.id.splash_logo);
        TextView title = findViewById(R.id.splash_app_name);
        TextView tagline = findViewById(R.id.splash_tagline);

        // The logo grows from 60% size and fades from invisible to full over 700 ms.
        if (logo != null) {
            logo.setAlpha(0f);
            logo.setScaleX(0.6f);
            logo.setScaleY(0.6f);
            logo.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(700)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            // The pulse waits 850 ms, past the end of the 700 ms entrance, so the two never change
            // the logo's scale at the same time. Each 2200 ms cycle goes 1→1.045→1 and ends where
            // it starts, so RESTART loops without a jump.
            ObjectAnimator logoPulseX = ObjectAnimator.ofFloat(logo, View.SCALE_X, 1f, 1.045f, 1f);
            logoPulseX.setStartDelay(850);
            logoPulseX.setDuration(2200);
            logoPulseX.setRepeatCount(ObjectAnimator.INFINITE);
            logoPulseX.setRepeatMode(ObjectAnimator.RESTART);
            logoPulseX.start();
            animators.add(logoPulseX);

            ObjectAnimator logoPulseY = ObjectAnimator.ofFloat(logo, View.SCALE_Y, 1f, 1.045f, 1f);
            logoPulseY.setStartDelay(850);
            logoPulseY.setDuration(2200);
            logoPulseY.setRepeatCount(ObjectAnimator.INFINITE);
            logoPulseY.setRepeatMode(ObjectAnimator.RESTART);
            logoPulseY.start();
            animators.add(logoPulseY);
        }

        // The title rises 16 px over 520 ms after a 380 ms delay and is settled by 900 ms. The
        // tagline, after 500 ms plus 600 ms, is settled by 1100 ms. Both finish before the 1800 ms
        // handoff.
        if (title != null) {
            title.setAlpha(0f);
            title.setTranslationY(16f);
            title.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(520)
                    .setStartDelay(380)
                    .start();
        }
        if (tagline != null) {
            tagline.setAlpha(0f);
            tagline.setTranslationY(30f);
            tagline.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(600)
                    .setStartDelay(500)
                    .start();
        }

        View glowTopRight = findViewById(R.id.splash_glow_top_right);
        View glowTopLeft = findViewById(R.id.splash_glow_top_left);
        View glowBottom = findViewById(R.id.splash_glow_bottom);

        // Each glow runs five animators whose keyframes end on their starting value, so the
        // default RESTART repeat loops smoothly. The periods of 5200, 5600 and 6000 ms differ, so
        // the three glows drift out of step with each other.
        if (glowTopRight != null) {
            ObjectAnimator trX = ObjectAnimator.ofFloat(glowTopRight, View.TRANSLATION_X, 0f, -28f, 8f, 0f);
            ObjectAnimator trY = ObjectAnimator.ofFloat(glowTopRight, View.TRANSLATION_Y, 0f, 12f, -10f, 0f);
            ObjectAnimator trSx = ObjectAnimator.ofFloat(glowTopRight, View.SCALE_X, 1f, 1.08f, 0.96f, 1f);
            ObjectAnimator trSy = ObjectAnimator.ofFloat(glowTopRight, View.SCALE_Y, 1f, 1.08f, 0.96f, 1f);
            // The first alpha keyframe is applied as soon as the animator starts, replacing
            // whatever alpha the layout gave the glow.
            ObjectAnimator trA = ObjectAnimator.ofFloat(glowTopRight, View.ALPHA, 0.76f, 0.52f, 0.80f, 0.76f);

            for (ObjectAnimator a : new ObjectAnimator[]{trX, trY, trSx, trSy, trA}) {
                a.setDuration(5200);
                a.setRepeatCount(ObjectAnimator.INFINITE);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                a.start();
                animators.add(a);
            }
        }

        if (glowTopLeft != null) {
            ObjectAnimator tlX = ObjectAnimator.ofFloat(glowTopLeft, View.TRANSLATION_X, 0f, 18f, -8f, 0f);
            ObjectAnimator tlY = ObjectAnimator.ofFloat(glowTopLeft, View.TRANSLATION_Y, 0f, 10f, -14f, 0f);
            ObjectAnimator tlSx = ObjectAnimator.ofFloat(glowTopLeft, View.SCALE_X, 1f, 1.05f, 0.95f, 1f);
            ObjectAnimator tlSy = ObjectAnimator.ofFloat(glowTopLeft, View.SCALE_Y, 1f, 1.05f, 0.95f, 1f);
            ObjectAnimator tlA = ObjectAnimator.ofFloat(glowTopLeft, View.ALPHA, 0.58f, 0.40f, 0.66f, 0.58f);

            for (ObjectAnimator a : new ObjectAnimator[]{tlX, tlY, tlSx, tlSy, tlA}) {
                a.setDuration(5600);
                a.setRepeatCount(ObjectAnimator.INFINITE);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                a.start();
                animators.add(a);
            }
        }

        if (glowBottom != null) {
            ObjectAnimator bX = ObjectAnimator.ofFloat(glowBottom, View.TRANSLATION_X, 0f, -20f, 14f, 0f);
            ObjectAnimator bY = ObjectAnimator.ofFloat(glowBottom, View.TRANSLATION_Y, 0f, -18f, -6f, 0f);
            ObjectAnimator bSx = ObjectAnimator.ofFloat(glowBottom, View.SCALE_X, 1f, 1.10f, 0.94f, 1f);
            ObjectAnimator bSy = ObjectAnimator.ofFloat(glowBottom, View.SCALE_Y, 1f, 1.10f, 0.94f, 1f);
            ObjectAnimator bA = ObjectAnimator.ofFloat(glowBottom, View.ALPHA, 0.16f, 0.34f, 0.20f, 0.16f);

            for (ObjectAnimator a : new ObjectAnimator[]{bX, bY, bSx, bSy, bA}) {
                a.setDuration(6000);
                a.setRepeatCount(ObjectAnimator.INFINITE);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                a.start();
                animators.add(a);
            }
        }

        // Staggered 700 ms apart, so the three sparks rise one after another rather than together.
        startSparkAnimation(0, findViewById(R.id.splash_spark_1));
        startSparkAnimation(700, findViewById(R.id.splash_spark_2));
        startSparkAnimation(1400, findViewById(R.id.splash_spark_3));

        SessionManager sessionManager = SessionManager.getInstance(this);
        // Stores today's date, formatted by NetworkUtils.dateFormat, under "app_use_date" on every
        // launch.
        sessionManager.setPreferenceData("app_use_date", NetworkUtils.dateFormat.format(new Date()));

        ColorPickerHolder colorPickerHolder = new ColorPickerHolder(getApplicationContext());
        colorPickerHolder.initialize();

        boolean showOnboarding = (sessionManager.getFreshAppInstallStatus() == INITIAL_STATE);
        // This is the same key that OnboardingActivity.finishOnboarding sets to true.
        boolean onboardingSeen = sessionManager.getTinyDB().preferences.getBoolean("onboarding_masking_seen", false);

        if (showOnboarding) {
            AdManager adManager = AdManager.getInstance();
            if (adManager != null) {
                // The application context is stored instead of this activity, since this activity
                // is short-lived.
                adManager.context = getApplicationContext();
                adManager.preload(1);
            }
        }

        // Moves on to the next screen after the splash delay.
        nextScreenTask = new a_2(this, onboardingSeen, sessionManager, 1);
        handler.postDelayed(nextScreenTask, 1800);
    }

    @Override
    public final void onDestroy() {
        // Removing the pending task stops it from running after the activity is gone. The infinite
        // animators would otherwise keep running against this activity's views.
        super.onDestroy();
        if (nextScreenTask != null) {
            handler.removeCallbacks(nextScreenTask);
            nextScreenTask = null;
        }
        for (Animator a : animators) {
            if (a != null) a.cancel();
        }
        animators.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing keeps each animator's position, so resume continues mid-cycle instead of
        // restarting.
        for (Animator a : animators) {
            if (a != null) a.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (Animator a : animators) {
            if (a != null) a.resume();
        }
    }

    /**
     * Resets the spark, then loops it every 2200 ms: it fades up to 0.85 and back to 0 while it
     * rises 34 px and scales 0.6→1.25→0.7. The scale and position values at the end differ from
     * those at the start, so each restart jumps back, but alpha is 0 at that moment, which hides
     * the jump. The delay applies only before the first cycle. A null spark is ignored.
     */
    public final void startSparkAnimation(long delay, View spark) {
        if (spark == null) return;

        spark.setScaleX(0.6f);
        spark.setScaleY(0.6f);
        spark.setAlpha(0f);
        spark.setTranslationY(0f);

        ObjectAnimator sparkAlpha = ObjectAnimator.ofFloat(spark, View.ALPHA, 0f, 0.85f, 0f);
        ObjectAnimator sparkScaleY = ObjectAnimator.ofFloat(spark, View.SCALE_Y, 0.6f, 1.25f, 0.7f);
        ObjectAnimator sparkScaleX = ObjectAnimator.ofFloat(spark, View.SCALE_X, 0.6f, 1.25f, 0.7f);
        ObjectAnimator sparkUp = ObjectAnimator.ofFloat(spark, View.TRANSLATION_Y, 0f, -20f, -34f);

        for (ObjectAnimator a : new ObjectAnimator[]{sparkAlpha, sparkScaleX, sparkScaleY, sparkUp}) {
            a.setStartDelay(delay);
            a.setDuration(2200);
            a.setRepeatCount(ObjectAnimator.INFINITE);
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            a.start();
            animators.add(a);
        }
    }
}
