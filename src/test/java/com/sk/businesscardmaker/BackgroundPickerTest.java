/*
 * Opens the background picker activity with a page-size bundle against StandInServer, waits for
 * its four tabs, and checks three paths. A free solid colour returns a downloaded file as the
 * activity result. A premium item opens the paywall sheet instead of finishing. A tag search
 * result also returns an existing file. Each test registers its activity with Screens, so
 * closeScreens can close it afterwards.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;


import com.sk.businesscardmaker.background.BackgroundActivityPortrait;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import standin.StandInServer;

/**
 * Before each test, StandInServer is started and Screens is put into its online state.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerTest {

    @Before
    public void setUp() {
        StandInServer.start();
        Screens.online();
    }

    /** The screens of a test end with it, so no layout pass of their keyboard watcher runs into the next test. */
    @org.junit.After
    public void closeScreens() {
        Screens.closeTracked();
    }

    static BackgroundOptFragment opt(BackgroundActivityPortrait a) {
        // The picker fragment is found by using its class name as the fragment tag, and the cast
        // fails if another fragment holds that tag.
        return (BackgroundOptFragment) a.getSupportFragmentManager().findFragmentByTag(BackgroundOptFragment.class.getName());
    }

    /** The editor's background tab: the page size and orientation go in "bundle". */
    static BackgroundActivityPortrait openAt(int tab) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putFloat("sample_width", 1050f);
        bundle.putFloat("sample_height", 600f);
        bundle.putInt("orientation", 1);
        bundle.putBoolean("is_come_from_cyo_img", false);
        bundle.putString("analytic_event_param_name", "editor");
        // All values travel in one nested Bundle extra, not as separate intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundActivityPortrait.class).putExtra("bundle", bundle);
        org.robolectric.android.controller.ActivityController<BackgroundActivityPortrait> controller =
                Robolectric.buildActivity(BackgroundActivityPortrait.class, intent).setup();
        Screens.track(controller);
        BackgroundActivityPortrait activity = controller.get();
        // The pager moves only once the tab layout exists with all four tabs, checked for up to 10
        // s, so setCurrentItem targets a real page.
        assertTrue(Screens.waitUntil(() -> opt(activity).tabLayout != null && opt(activity).tabLayout.getTabCount() == 4, 10000));
        opt(activity).viewPager.setCurrentItem(tab);
        return activity;
    }

    @Test
    public void freeBackgroundIsDownloadedAndComesBackAsAFile() throws Exception {
        BackgroundActivityPortrait activity = openAt(1);
        assertEquals("Solid Colors", opt(activity).tabLayout.getTabAt(1).getText().toString());
        BackgroundFragment page = (BackgroundFragment) opt(activity).pagerAdapter.getItem(1);
        Screens.cell(page.recyclerView, 0).performClick();

        // A successful pick finishes the activity. The result must be RESULT_OK and carry an
        // img_path to a non-empty file in a directory named backgrounds, and the orientation 1
        // passed in must come back.
        assertTrue(Screens.waitUntil(activity::isFinishing, 10000));
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        File file = new File(result.getStringExtra("img_path"));
        assertEquals("backgrounds", file.getParentFile().getName());
        assertTrue(file.length() > 0);
        assertEquals(1, result.getIntExtra("orientation", 0));
    }

    @Test
    public void premiumBackgroundOpensThePaywall() throws Exception {
        BackgroundActivityPortrait activity = openAt(2);
        BackgroundFragment page = (BackgroundFragment) opt(activity).pagerAdapter.getItem(2);
        // The third tab's catalog must reach four items before position 3 is clicked. That click
        // must add the PaywallBottomSheet fragment and leave the activity running.
        assertTrue(Screens.waitUntil(() -> page.items.size() == 4, 10000));
        Screens.cell(page.recyclerView, 3).performClick();
        // A condition that never holds turns waitUntil into a 100 ms pause, so the paywall
        // transaction can run.
        Screens.waitUntil(() -> false, 100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchByTagPicksABackground() throws Exception {
        BackgroundActivityPortrait activity = openAt(0);
        SearchBackgroundFragment search = (SearchBackgroundFragment) opt(activity).pagerAdapter.getItem(0);
        // Searching starts only after the popular tags have loaded. The IME search action submits
        // "pastel", and the first result cell is clicked.
        assertTrue(Screens.waitUntil(() -> search.tags.size() > 0, 10000));
        search.searchEdit.setText("pastel");
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.cell(search.resultList, 0).performClick();
        assertTrue(Screens.waitUntil(activity::isFinishing, 10000));
        assertTrue(new File(Shadows.shadowOf(activity).getResultIntent().getStringExtra("img_path")).exists());
    }
}
