/*
 * Runs a four-page ViewPager2 onboarding flow with a row of story-style progress bars, one per
 * page, where a bar's horizontal scale from 0 to 1 shows how far the current page is through its
 * slide. The shared state is currentPage, fillProgress and the single fillAnimator. animateFill
 * grows the current bar linearly over the slide time that is left, stopFillAnimation saves the
 * bar's scale when the activity pauses, and onResume restarts from that value. advancePage moves
 * the pager forward or, after the last page, calls finishOnboarding, which records completion in
 * SessionManager and opens HomeActivity as a fresh task.
 */
package com.sk.businesscardmaker.splash;

import com.sk.businesscardmaker.R;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import listeners.PagerTouchListener;

import onboarding.BackPressCallback;
import onboarding.FillAnimatorListener;
import onboarding.FillUpdateListener;
import onboarding.OnboardingPagerAdapter;
import onboarding.PageChangeCallback;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.ui.main.HomeActivity;


public class OnboardingActivity extends AppCompatActivity {

    public static final int FIRST_PAGE = 0;
    /**
     * Matches the four story_fill views and the four page layouts; the restore clamp and the
     * last-page test in advancePage both depend on it.
     */
    private static final int TOTAL_PAGES = 4;
    /**
     * Time for one bar to go from empty to full. A bar resumed at 0.25 gets 0.75 × 3800 = 2850 ms.
     */
    private static final long SLIDE_DURATION_MS = 3800L;

    public ViewPager2 pager;
    public View[] storyFills;
    /**
     * At most one fill animation exists at a time: each path that starts or stops one cancels it
     * and sets this field to null first.
     */
    public ObjectAnimator fillAnimator;

    public int currentPage = FIRST_PAGE;
    /**
     * Saved scale of the current bar, kept in the range 0..1, from which the next animateFill
     * starts.
     */
    public float fillProgress = 0f;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // On API 30 and later the content is also laid out behind the system bars, and both bars
        // are hidden through the insets controller as well as the legacy flags above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(
                        WindowInsets.Type.statusBars()
                                | WindowInsets.Type.navigationBars()
                );
            }
        }

        pager = findViewById(R.id.onb_pager);
        pager.setUserInputEnabled(true);
        // With a limit of 4 and only four pages, every page stays attached while the user swipes.
        pager.setOffscreenPageLimit(TOTAL_PAGES);
        pager.setAdapter(new OnboardingPagerAdapter(this));

        storyFills = new View[]{
                findViewById(R.id.story_fill_0),
                findViewById(R.id.story_fill_1),
                findViewById(R.id.story_fill_2),
                findViewById(R.id.story_fill_3)
        };
        // The pivot sits at the left edge, so scaling X grows each bar from left to right; every
        // bar starts empty.
        for (View fill : storyFills) {
            if (fill != null) {
                fill.setPivotX(0f);
                fill.setScaleX(0f);
            }
        }

        pager.registerOnPageChangeCallback(new PageChangeCallback(this));

        // ViewPager2 keeps its pages in an internal RecyclerView at child 0, so touches on the
        // pages reach this listener.
        RecyclerView child = (RecyclerView) pager.getChildAt(0);
        if (child != null) {
            child.setOnTouchListener(new PagerTouchListener(this, 1));
        }

        // The saved page is clamped to 0..3, so a saved 7 becomes 3, and the pager jumps there
        // without smooth scrolling. fillProgress is not saved, so the bar starts from 0 again.
        if (savedInstanceState != null) {
            int saved = savedInstanceState.getInt("state_onb_page", FIRST_PAGE);
            pager.setCurrentItem(Math.max(FIRST_PAGE, Math.min(saved, TOTAL_PAGES - 1)), false);
            currentPage = pager.getCurrentItem();
        }

        // Earlier bars show full and later bars show empty, then the current bar starts filling
        // from fillProgress.
        setFillProgress(0f, currentPage);
        animateFill(fillProgress, currentPage);

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (pager != null) {
            outState.putInt("state_onb_page", pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The current bar's scale is saved here so that onResume can continue from it.
        stopFillAnimation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This also runs right after onCreate. animateFill cancels the animator started there and
        // starts again from the same fillProgress, so only one animator runs.
        animateFill(fillProgress, currentPage);
    }

    @Override
    public final void onDestroy() {
        // Progress is not saved here, unlike onPause.
        if (fillAnimator != null) {
            fillAnimator.cancel();
            fillAnimator = null;
        }
        super.onDestroy();
    }

    // Keeps the current bar's progress so the animation can resume from it.
    public final void stopFillAnimation() {
        // When no animation is running nothing is read, so a second call keeps the value saved by
        // the first.
        if (fillAnimator != null) {
            View curr = storyFills[currentPage];
            fillProgress = (curr != null) ? curr.getScaleX() : fillProgress;
            fillAnimator.cancel();
            fillAnimator = null;
        }
    }

    /**
     * Bars below index are set full, the bar at index is set to the clamped progress (1.4 becomes
     * 1), and later bars are set empty. A negative index empties every bar, and an index of 4 or
     * more fills every bar.
     */
    public final void setFillProgress(float progress, int index) {
        if (storyFills == null) return;
        for (int i = 0; i < storyFills.length; i++) {
            View fill = storyFills[i];
            if (fill == null) continue;

            if (i < index) {
                fill.setScaleX(1f);
            } else if (i == index) {
                fill.setScaleX(Math.max(0f, Math.min(1f, progress)));
            } else {
                fill.setScaleX(0f);
            }
        }
    }

    public final void animateFill(float fromProgress, int index) {
        if (storyFills == null) return;
        if (index < 0 || index >= storyFills.length) return;

        if (fillAnimator != null) {
            fillAnimator.cancel();
            fillAnimator = null;
        }

        // The previous animator is already cancelled, so a missing bar leaves no fill animation
        // running.
        View bar = storyFills[index];
        if (bar == null) return;

        float start = Math.max(0f, Math.min(1f, fromProgress));
        setFillProgress(start, index);

        // Only the remaining part of the slide time is animated.
        long duration = (long) (SLIDE_DURATION_MS * (1f - start));
        // A start of 1 leaves no time, so the page advances at once and no animator is created.
        if (duration <= 0L) {
            advancePage(index);
            return;
        }

        // This animates the bar's real scaleX, which stopFillAnimation later reads back. For
        // example, from 0.5 the bar runs 0.5→1 over 1900 ms.
        fillAnimator = ObjectAnimator.ofFloat(bar, View.SCALE_X, start, 1f);
        fillAnimator.setDuration(duration);
        fillAnimator.setInterpolator(new LinearInterpolator());
        fillAnimator.addUpdateListener(new FillUpdateListener(this, 0));
        fillAnimator.addListener(new FillAnimatorListener(this, index));
        fillAnimator.start();
    }

    public final void advancePage(int currentIndex) {
        if (pager == null) return;

        if (fillAnimator != null) {
            fillAnimator.cancel();
            fillAnimator = null;
        }

        // From index 3 (or higher) onboarding ends; otherwise the pager smooth-scrolls to the next
        // page.
        if (currentIndex >= TOTAL_PAGES - 1) {
            finishOnboarding();
        } else {
            pager.setCurrentItem(currentIndex + 1, true);
        }
    }

    public final void finishOnboarding() {
        // Once finish() has run, isFinishing() is true, so completion is recorded and HomeActivity
        // is started at most once.
        if (isFinishing() || isDestroyed()) return;

        SessionManager.getInstance(this).getTinyDB().putBoolean("onboarding_masking_seen", true);
        // Status 1 no longer equals SplashActivity.INITIAL_STATE, so later launches skip the
        // onboarding ad preload there.
        SessionManager.getInstance(this).setFreshAppInstallStatus(1);

        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes this activity from the back stack under HomeActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
