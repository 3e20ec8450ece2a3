package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sk.businesscardmaker.home_fragment.HomeFragment;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.ui.create.CreateFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import com.sk.businesscardmaker.ui.projects.ProjectsFragment;
import com.sk.businesscardmaker.utils.WalkthroughOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home shell as onboarding or the splash opens it: tabs, header buttons, back, launch steps. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    /**
     * All three are set fresh in setUp for each test; fm is the activity's support fragment
     * manager, where tabs and the launch offer are looked up by tag.
     */
    private Application app;
    private HomeActivity home;
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        standin.StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Screens.newProcess(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fm = home.getSupportFragmentManager();
        // a user without Pro is offered the paywall at launch (the newcomer offer at the first app
        // open); closed here
        Screens.runFor(400);
        // Either tag is accepted and cast to DialogFragment; if neither is present, assertNotNull
        // fails setUp itself.
        DialogFragment offer = (DialogFragment) (fm.findFragmentByTag("PaywallBottomSheet") != null
                ? fm.findFragmentByTag("PaywallBottomSheet") : fm.findFragmentByTag("NewcomerOfferDialog"));
        assertNotNull(offer);
        offer.dismiss();
        // Lets the dismissal commit, so no test starts with the offer still over Explore.
        Screens.runFor(300);
    }

    /**
     * Waits 300 ms after the click so the tab switch and title update have run before the caller
     * asserts.
     */
    private void click(int id) throws InterruptedException {
        home.findViewById(id).performClick();
        Screens.runFor(300);
    }

    private String title() {
        return home.titleText.getText().toString();
    }

    @Test
    public void bottomBarSwitchesTabsKeepsThemAndBackReturnsToExplore() throws Exception {
        assertEquals("Explore", title());
        assertTrue(home.currentFragment instanceof HomeFragment);
        click(R.id.nav_create);
        assertEquals("Create", title());
        assertTrue(home.currentFragment instanceof CreateFragment);
        assertTrue(home.homeFragment.isHidden());
        click(R.id.nav_projects);
        assertEquals("Projects", title());
        assertTrue(home.currentFragment instanceof ProjectsFragment);
        click(R.id.nav_create);
        // the Create tab is shown again, not made anew
        assertTrue(home.currentFragment == home.createFragment && !home.createFragment.isHidden());

        // From a tab other than Explore, back selects Explore and its bottom-bar item instead of
        // closing; only a second back, on Explore, finishes the activity.
        home.getOnBackPressedDispatcher().onBackPressed();
        Screens.runFor(300);
        assertEquals("Explore", title());
        assertEquals(R.id.nav_home, home.bottomBar.getSelectedItemId());
        assertFalse(home.isFinishing());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeHidesTheShownTabOnTheNextSwitch() throws Exception {
        click(R.id.nav_create);
        click(R.id.nav_home);
        // Create was added last and is hidden; Explore is the tab on screen
        android.os.Bundle state = new android.os.Bundle();
        home.onSaveInstanceState(state);
        // The restored activity is built from the saved Bundle, so its fragments come back from
        // state rather than from a fresh launch.
        HomeActivity restored = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        Screens.runFor(300);
        assertTrue(restored.currentFragment instanceof HomeFragment);
        restored.findViewById(R.id.nav_projects).performClick();
        Screens.runFor(300);
        // After the switch, Explore must be hidden even though the restored Create fragment was
        // the one added last.
        assertTrue(restored.homeFragment.isHidden());
    }

    @Test
    public void headerButtonsOpenSearchSettingsAndPaywall() throws Exception {
        click(R.id.img_search);
        assertEquals("Search", title());
        assertTrue(home.currentFragment instanceof HomeSearchFragment);
        // While Search is shown, its own header button is gone and the bottom bar marks the
        // home_search item.
        assertEquals(View.GONE, home.searchButton.getVisibility());
        assertEquals(R.id.home_search, home.bottomBar.getSelectedItemId());

        click(R.id.btnSetting);
        // The settings click starts an activity instead of a fragment; its intent is read from the
        // shadow, and the extra defaults to 0, so a missing extra fails the check.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));

        // setUp dismissed the launch paywall, so the tag is free before the premium button is
        // pressed.
        assertNull(fm.findFragmentByTag("PaywallBottomSheet"));
        click(R.id.img_premium);
        assertNotNull(fm.findFragmentByTag("PaywallBottomSheet"));
    }

    @Test
    public void walkthroughShowsItsStepsOnce() throws Exception {
        // 1000 ms lets the walkthrough overlay appear after launch.
        Screens.runFor(1000);
        assertNotNull(WalkthroughOverlay.activeOverlay);
        WalkthroughOverlay overlay = WalkthroughOverlay.activeOverlay;
        int steps = 0;
        // The cap of 10 stops an overlay that never deactivates from looping forever; it then
        // fails the count of 6.
        while (overlay.active && steps < 10) {
            overlay.findViewById(R.id.walkthrough_next).performClick();
            steps++;
        }
        assertEquals(6, steps);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("walkthrough_home_done", false));

        // A second activity in the same process reads the saved flag, so no overlay is shown
        // again.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.runFor(1000);
        assertTrue(again.walkthroughDone);
        assertNull(WalkthroughOverlay.activeOverlay);
    }

    @Test
    public void walkthroughLeftOpenByARecreatedScreenShowsOnTheNewOne() throws Exception {
        Screens.runFor(1000);
        WalkthroughOverlay left = WalkthroughOverlay.activeOverlay;
        assertNotNull(left);
        // as a turn of the screen does, with the walkthrough still open
        home.recreate();
        Screens.runFor(1000);
        // A different, active overlay means the new activity built its own instead of keeping the
        // one tied to the destroyed screen.
        assertNotSame(left, WalkthroughOverlay.activeOverlay);
        assertTrue(WalkthroughOverlay.activeOverlay.active);
    }
}
