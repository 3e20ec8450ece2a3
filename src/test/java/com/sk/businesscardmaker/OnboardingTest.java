/*
 * Drives OnboardingActivity's pager, story bars and exit paths under Robolectric, with the
 * Choreographer paused so animation frames arrive only as Screens.runFor moves app time forward.
 * idle wraps runFor and turns an interruption into an AssertionError, so tests need no throws
 * clause. click finds the shown view by id under the decor view, taps it and lets 500 ms pass.
 * Both ways out, Skip and Next on the last page, are checked by assertHomeOpened for the stored
 * flags, a HomeActivity start with CLEAR_TASK, and finishing.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private Application app;
    private OnboardingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.newProcess(app);
        // frames come only as the clock is advanced, so the story bars fill in app time
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // 100 ms of app time lets the first page settle, and it counts toward the story bar timing
        // the tests measure.
        idle(100);
    }

    private static void idle(long ms) {
        try {
            Screens.runFor(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        Screens.findShown(activity.getWindow().getDecorView(), id).performClick();
        idle(500);
    }

    @Test
    public void nextAndBackMovePagesAndTheBarsFollow() {
        assertEquals(0, activity.pager.getCurrentItem());
        click(R.id.btn_primary);
        assertEquals(1, activity.pager.getCurrentItem());
        // Moving on fills the finished page's bar completely, to a scale of exactly 1.
        assertEquals(1f, activity.storyFills[0].getScaleX(), 0f);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertEquals(0, activity.pager.getCurrentItem());
        // Going back to page 0 empties page 1's bar again.
        assertTrue(activity.storyFills[1].getScaleX() == 0f);
        // Back on the first page ends onboarding; isFinishing is checked with no idle in between.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storyBarAdvancesThePageWhenFull() {
        idle(1800);
        assertEquals(0, activity.pager.getCurrentItem());
        // After 100 ms in setUp plus 1800 ms here, about 1.9 s in total, the first bar must be at
        // 0.5 within 0.1 and still on page 0; after 2200 ms more, about 4.1 s in total, the pager
        // must have moved to page 1.
        assertEquals(0.5f, activity.storyFills[0].getScaleX(), 0.1f);
        idle(2200);
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void skipStoresBothFlagsAndOpensHome() {
        click(R.id.btn_skip);
        assertHomeOpened();
    }

    @Test
    public void nextOnTheLastPageEnds() {
        // Index 3 is the page this test treats as the last, set without animation so that Next
        // ends onboarding.
        activity.pager.setCurrentItem(3, false);
        idle(500);
        click(R.id.btn_primary);
        assertHomeOpened();
    }

    private void assertHomeOpened() {
        SessionManager sm = SessionManager.getInstance(app);
        // The flag is read straight from the TinyDB's SharedPreferences, so its key must match the
        // one the activity writes.
        assertTrue(sm.getTinyDB().preferences.getBoolean("onboarding_masking_seen", false));
        assertEquals(1, sm.getFreshAppInstallStatus());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is tested by masking the flags, so other flags on the intent don't matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
