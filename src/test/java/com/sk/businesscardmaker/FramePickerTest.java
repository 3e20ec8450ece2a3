/*
 * Drives the frame picker activity. Each test opens it, waits for the options fragment's three
 * tabs, selects one, and clicks a cell in that tab's list. A free frame finishes the activity with
 * RESULT_OK and an Intent holding the frame id, the image and mask URLs and, for a collage, its
 * slots as JSON. A premium frame opens the paywall sheet and leaves the activity open. Frames load
 * only after StandInServer has started, and search looks only through frames already held in the
 * static framesByCategory map.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;


import com.sk.businesscardmaker.frames.FrameActivityPortrait;
import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.frames.FrameSearchFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FramePickerTest {

    /**
     * Runs before each test, because the picker requests its categories and frames when it opens.
     */
    @Before
    public void setUp() {
        StandInServer.start();
        Screens.online();
    }

    /**
     * The options fragment is added with its class name as its tag; this returns null until it has
     * been added.
     */
    static FrameOptFragment opt(FrameActivityPortrait a) {
        return (FrameOptFragment) a.getSupportFragmentManager().findFragmentByTag(FrameOptFragment.class.getName());
    }

    /** The editor's frame tab starts the picker with no extras. */
    static FrameActivityPortrait openAt(int tab) throws Exception {
        FrameActivityPortrait activity = Robolectric.buildActivity(FrameActivityPortrait.class).setup().get();
        // The tabs exist only after loading, so this polls for up to ten seconds for all three;
        // selecting a page before then would fail on a null tab layout.
        assertTrue(Screens.waitUntil(() -> opt(activity).tabLayout != null && opt(activity).tabLayout.getTabCount() == 3, 10000));
        // Tab 0 holds search, tab 1 the Shapes frames, and tab 2 the page whose first frame is a
        // collage.
        opt(activity).viewPager.setCurrentItem(tab);
        return activity;
    }

    @Test
    public void freeFrameComesBackWithItsImageAndMask() throws Exception {
        FrameActivityPortrait activity = openAt(1);
        assertEquals("Shapes", opt(activity).tabLayout.getTabAt(1).getText().toString());
        // getItem returns the page fragment at that position, whose frameList shows its frames.
        FrameItemFragment page = (FrameItemFragment) opt(activity).pagerAdapter.getItem(1);
        Screens.cell(page.frameList, 0).performClick();

        // Picking a free frame finishes the activity at once, and the result is read from its
        // shadow.
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // Frame 201 is the first Shapes frame, and both of its URLs end in file names carrying
        // that number.
        assertEquals(201, result.getIntExtra("frame_id", 0));
        assertTrue(result.getStringExtra("frame_image_url").endsWith("f201.png"));
        assertTrue(result.getStringExtra("mask_image_url").endsWith("m201.png"));
        assertFalse(result.getBooleanExtra("is_collage", true));
    }

    @Test
    public void collageFrameBringsItsSlots() throws Exception {
        FrameActivityPortrait activity = openAt(2);
        FrameItemFragment page = (FrameItemFragment) opt(activity).pagerAdapter.getItem(2);
        Screens.cell(page.frameList, 0).performClick();

        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("is_collage", false));
        JSONArray slots = new JSONArray(result.getStringExtra("slots_json"));
        // The first collage frame has two slots.
        assertEquals(2, slots.length());
        // The server's percentages come back as fractions of the frame.
        assertEquals(0.05, slots.getJSONObject(0).getDouble("x"), 1e-6);
        assertEquals(0.42, slots.getJSONObject(0).getDouble("width"), 1e-6);
    }

    @Test
    public void premiumFrameNeedsAPurchase() throws Exception {
        FrameActivityPortrait activity = openAt(1);
        FrameItemFragment page = (FrameItemFragment) opt(activity).pagerAdapter.getItem(1);
        // The third cell, index 2, holds a premium frame.
        Screens.cell(page.frameList, 2).performClick();
        // The condition never holds, so this just waits 100 ms for the paywall sheet's transaction
        // to run.
        Screens.waitUntil(() -> false, 100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFindsFramesByName() throws Exception {
        FrameActivityPortrait activity = openAt(0);
        FrameSearchFragment search = (FrameSearchFragment) opt(activity).pagerAdapter.getItem(0);
        // The search looks through the frames already loaded (the first category's).
        assertTrue(Screens.waitUntil(() -> search.searchInput != null && FrameOptFragment.framesByCategory.containsKey(1), 10000));
        search.searchInput.setText("circ");
        // Sending the IME search action is what starts the search; the first result for "circ" is
        // frame 201.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.cell(search.resultsRecycler, 0).performClick();
        assertEquals(201, Shadows.shadowOf(activity).getResultIntent().getIntExtra("frame_id", 0));
    }

    @Test
    public void searchPageRebuiltWhileAttachedStillSearches() throws Exception {
        FrameActivityPortrait activity = openAt(0);
        FrameSearchFragment search = (FrameSearchFragment) opt(activity).pagerAdapter.getItem(0);
        assertTrue(Screens.waitUntil(() -> search.searchInput != null && FrameOptFragment.framesByCategory.containsKey(1), 10000));
        // as the pager does with a page that leaves its offscreen limit and comes back
        opt(activity).getChildFragmentManager().beginTransaction().detach(search).commitNow();
        opt(activity).getChildFragmentManager().beginTransaction().attach(search).commitNow();
        search.searchInput.setText("circ");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.cell(search.resultsRecycler, 0).performClick();
        assertEquals(201, Shadows.shadowOf(activity).getResultIntent().getIntExtra("frame_id", 0));
    }
}
