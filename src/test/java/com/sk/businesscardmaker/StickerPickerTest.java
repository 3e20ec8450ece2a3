/*
 * Drives the sticker picker against the server that StandInServer starts and checks what the
 * picker hands back to its caller. Each test builds StickerActivityPortrait from editorIntent and
 * waits for the StickerOptFragment tabs to fill. It then taps cells in one tab's page and reads
 * the result intent through the activity's shadow. Screens tracks each built screen so
 * closeScreens can end it after the test, and setUp starts the server and calls Screens.online
 * before every test. The tests cover free, locked and searched stickers, the collection hand-off
 * to a second screen, an offline reopen, the error view with retry, and paging.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.robolectric.RuntimeEnvironment;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.sticker.StickerActivityPortrait;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.sticker.graphics.CollectionFragment;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    /** The screens of a test end with it, so no layout pass of their keyboard watcher runs into the next test. */
    @org.junit.After
    public void closeScreens() {
        Screens.closeTracked();
    }

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with a running server and the online state
        // Screens.online sets.
        StandInServer.start();
        Screens.online();
    }

    /** The editor's launch: graphics (type 1), portrait, not replacing a sticker. */
    static Intent editorIntent(int logoStickerType) {
        // The values travel inside one Bundle stored under the key "bundle", not as top-level
        // extras. Only the sticker type varies: orientation is always 1 and replace is always
        // false.
        Bundle bundle = new Bundle();
        bundle.putInt("logo_sticker_type", logoStickerType);
        bundle.putInt("orientation", 1);
        bundle.putBoolean("sticker_replace", false);
        bundle.putString("analytic_event_param_name", "editor");
        return new Intent(RuntimeEnvironment.getApplication(), StickerActivityPortrait.class).putExtra("bundle", bundle);
    }

    static StickerOptFragment opt(Activity a) {
        // The options fragment is found by its class name used as tag, so this gives null until
        // the fragment is added, and the cast fails if a is not a StickerActivityPortrait.
        return (StickerOptFragment) ((StickerActivityPortrait) a).getSupportFragmentManager().findFragmentByTag(StickerOptFragment.class.getName());
    }

    @Test
    public void freeStickerFromCatalogTabComesBack() throws Exception {
        ActivityController<StickerActivityPortrait> c = Screens.track(Robolectric.buildActivity(StickerActivityPortrait.class, editorIntent(1)).setup());
        StickerActivityPortrait activity = c.get();
        // Four tabs once the catalog arrives: index 0 is the search page, 1 and 2 are sticker
        // pages, and 3 is the collection, as the tests below use them.
        assertTrue(Screens.waitUntil(() -> opt(activity).tabLayout.getTabCount() == 4, 10000));
        assertEquals("Badges", opt(activity).tabLayout.getTabAt(1).getText().toString());
        assertEquals("Collection", opt(activity).tabLayout.getTabAt(3).getText().toString());

        opt(activity).viewPager.setCurrentItem(1);
        // getItem(1) returns the adapter's fragment for tab 1. Its recyclerView is null until that
        // page's view exists, which is why the wait checks for null before counting children.
        StickerItemFragment page = (StickerItemFragment) opt(activity).pagerAdapter.getItem(1);
        assertTrue(Screens.waitUntil(() -> page.recyclerView != null && page.recyclerView.getChildCount() > 0, 10000));
        // A tap on the first cell of the free catalog should finish the picker with RESULT_OK and
        // that sticker's image path.
        page.recyclerView.getChildAt(0).performClick();
        // The wait's own result is not asserted here; the isFinishing assert at the end fails if
        // the picker never closed.
        Screens.waitUntil(activity::isFinishing, 2000);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertTrue(result.getStringExtra("img_path").endsWith("images/stickers/s1101.png"));
        assertEquals(1, result.getIntExtra("orientation", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the picker for the given sticker type, waits up to 10 s until tab index tab exists,
     * and switches the pager to it. The last wait's condition is never true, so it only pauses for
     * 50 ms.
     */
    static StickerActivityPortrait openAt(int logoStickerType, int tab) throws Exception {
        StickerActivityPortrait activity = Screens.track(Robolectric.buildActivity(StickerActivityPortrait.class, editorIntent(logoStickerType)).setup()).get();
        // The check getTabCount() > tab makes sure the index exists; for example, tab 3 needs at
        // least 4 tabs.
        assertTrue(Screens.waitUntil(() -> opt(activity).tabLayout != null && opt(activity).tabLayout.getTabCount() > tab, 10000));
        opt(activity).viewPager.setCurrentItem(tab);
        Screens.waitUntil(() -> false, 50);
        return activity;
    }

    @Test
    public void premiumStickerStaysLockedUntilBought() throws Exception {
        StickerActivityPortrait activity = openAt(1, 2);
        // Tab 2 holds a locked sticker at cell position 2, which the test expects to show the lock
        // icon.
        StickerItemFragment page = (StickerItemFragment) opt(activity).pagerAdapter.getItem(2);
        View locked = Screens.cell(page.recyclerView, 2);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.imgLock).getVisibility());

        // A tap on a locked cell should open the paywall sheet and leave the picker open, not
        // return a sticker.
        locked.performClick();
        Screens.waitUntil(() -> false, 100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet"));
        assertFalse(activity.isFinishing());

        // The ad stand-in has no ad: no reward arrives, so the end of the ad unlocks nothing.
        opt(activity).onAdComplete();
        assertFalse(activity.isFinishing());
        // The expression is 0 when the free-id list is null or lacks "1203", and the index plus
        // one otherwise. For example, "1203" at index 0 would give 1, so the test passes only if
        // that id was not freed.
        assertEquals(0, SessionManager.getInstance().getStickerFreeIds() == null ? 0 : java.util.Arrays.asList(SessionManager.getInstance().getStickerFreeIds()).indexOf("1203") + 1);

        // A purchase (set by the test itself) frees it.
        SessionManager.getInstance().setAdFreePurchased(true);
        // The finally block resets the purchase flag so that a failing assert cannot leave later
        // tests running as purchased.
        try {
            // Idles the main looper for 600 ms so the purchase flag can take effect before the
            // second tap on the same cell.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            locked.performClick();
            Screens.waitUntil(activity::isFinishing, 2000);
            assertTrue(Shadows.shadowOf(activity).getResultIntent().getStringExtra("img_path").endsWith("s1203.png"));
        } finally {
            SessionManager.getInstance().setAdFreePurchased(false);
        }
    }

    @Test
    public void searchByTagReturnsTheTappedSticker() throws Exception {
        StickerActivityPortrait activity = openAt(1, 0);
        SearchStickerFragment search = (SearchStickerFragment) opt(activity).pagerAdapter.getItem(0);
        // The search page loads its latest collection items before a search is made.
        assertTrue(Screens.waitUntil(() -> search.latestCollectionItems.size() > 0, 10000));

        // Typing "star" and sending the search IME action runs the tag search. Its first result is
        // expected to be sticker s1102.
        search.editSearchSticker.setText("star");
        search.editSearchSticker.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View first = Screens.cell(search.listStickerResult, 0);
        assertEquals(View.VISIBLE, search.laySearchResult.getVisibility());
        first.performClick();
        Screens.waitUntil(activity::isFinishing, 2000);

        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("img_path").endsWith("s1102.png"));
        // The result also carries the logo_sticker_type the picker was opened with, here 1.
        assertEquals(1, result.getIntExtra("logo_sticker_type", 0));
    }

    @Test
    public void collectionOpensUnderRequest1712AndItsPickComesBack() throws Exception {
        StickerActivityPortrait activity = openAt(1, 3);
        CollectionFragment collection = (CollectionFragment) opt(activity).pagerAdapter.getItem(3);
        // A tap on the first collection starts a second screen for a result instead of finishing
        // the picker.
        Screens.cell(collection.recyclerView, 0).performClick();

        // The shadow records the started intent and request code, but nothing launches it, so the
        // test builds the target screen itself below.
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1712, opened.requestCode);
        assertEquals(7, opened.intent.getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));
        assertEquals(11, opened.intent.getBundleExtra("bundle").getInt("collection_catalog_id"));

        // BaseFragmentActivity is built from the recorded intent. It should host
        // CollectionStickerResultFragment with the collection's name in its toolbar.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, opened.intent).setup().get();
        CollectionStickerResultFragment result = (CollectionStickerResultFragment) host.getSupportFragmentManager()
                .findFragmentByTag(CollectionStickerResultFragment.class.getName());
        assertEquals("Badges", host.toolBarTitle.getText().toString());
        Screens.cell(result.recyclerView, 1).performClick();
        Screens.waitUntil(host::isFinishing, 2000);
        Intent picked = Shadows.shadowOf(host).getResultIntent();
        assertTrue(picked.getStringExtra("img_path").endsWith("s1102.png"));

        // receiveResult delivers the picked intent to the picker as if the second screen had
        // returned. The picker then finishes with the same path.
        Shadows.shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        assertTrue(activity.isFinishing());
        assertTrue(Shadows.shadowOf(activity).getResultIntent().getStringExtra("img_path").endsWith("s1102.png"));
    }

    @Test
    public void offlineReopenShowsTheCatalogLoadedBefore() throws Exception {
        // The first open, while online, loads the catalog once. That activity is tracked and left
        // open.
        openAt(1, 0);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // Empty network capabilities make the active network look unconnected for the second open.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        StickerActivityPortrait activity = Screens.track(Robolectric.buildActivity(StickerActivityPortrait.class, editorIntent(1)).setup()).get();
        // The condition is never true, so this only pauses 500 ms. The tabs read afterwards must
        // come from what the first open loaded.
        Screens.waitUntil(() -> false, 500);
        assertEquals(4, opt(activity).tabLayout.getTabCount());
        assertEquals("Badges", opt(activity).tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void tagsFailingAfterThePickerClosedDoNotCrash() throws Exception {
        StickerActivityPortrait activity = openAt(1, 0);
        SearchStickerFragment search = (SearchStickerFragment) opt(activity).pagerAdapter.getItem(0);
        // Closing the tracked screens first means the error callback reaches a search fragment
        // whose screen is gone. The test passes if onErrorResponse throws nothing.
        Screens.closeTracked();
        new callbacks.PopularTagsErrorListener(search, 1, true).onErrorResponse(new com.android.volley.VolleyError());
    }

    @Test
    public void catalogErrorShowsTheRetryView() throws Exception {
        // Background type 4 has no sticker sub-category: the server answers 404.
        StickerActivityPortrait activity = Screens.track(Robolectric.buildActivity(StickerActivityPortrait.class, editorIntent(4)).setup()).get();
        // With the catalog request failing, the error view shows and no tabs are added.
        assertTrue(Screens.waitUntil(() -> opt(activity).errorView.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, opt(activity).tabLayout.getTabCount());
        // A tap on the error view starts a retry, which shows the error progress bar at once.
        opt(activity).errorView.performClick();
        assertEquals(View.VISIBLE, opt(activity).errorProgressBar.getVisibility());
    }

    @Test
    public void scrolledToTheEndOfACatalogWithAnotherPageItsLoadingRowIsAdded() throws Exception {
        StickerActivityPortrait activity = openAt(1, 1);
        StickerItemFragment page = (StickerItemFragment) opt(activity).pagerAdapter.getItem(1);
        androidx.recyclerview.widget.RecyclerView list = page.recyclerView;
        // row is the height of one cell. It is used below to make the list exactly one row tall.
        int row = Screens.cell(list, 0).getHeight();
        java.util.List<Integer> inserted = new java.util.ArrayList<>();
        // The observer records the start index of every insertion, so the asserts can find the
        // added row.
        page.adapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        // the server said another page follows; a list one row high reaches its last row by scrolling
        page.adapter.hasNextPage = true;
        // Measures and lays the list out at exactly one row high, so it can scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), row);
        // Scrolling ten rows reaches the last item, and with hasNextPage set this should add the
        // loading row.
        list.scrollBy(0, 10 * row);

        // Exactly one insertion is expected, and the entry at its index is null, so the loading
        // row is a null item in page.items.
        assertEquals(1, inserted.size());
        assertNull(page.items.get(inserted.get(0)));
    }
}
