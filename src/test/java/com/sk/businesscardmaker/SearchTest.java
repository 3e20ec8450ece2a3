/*
 * Robolectric tests of the Search tab and the search results screen. setUp starts StandInServer
 * and gives each test a fresh process. The tests build the screens, wait with Screens.waitUntil
 * for their lists to fill, and force a layout so the RecyclerView has view holders to click. They
 * then check the intent each click starts through shadowOf(activity).getNextStartedActivity. Each
 * call of that method removes the intent it returns. Result screens go through Screens.track, so
 * the @After method destroys them.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefUtils;
import standin.StandInServer;

/** The Search tab's popular tags and the search results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The screens of a test end with it, so no layout pass of their keyboard watcher runs into the next test. */
    @org.junit.After
    public void closeScreens() {
        // Destroys every controller passed to Screens.track during this test and empties the list.
        // Only results() tracks a screen, so the HomeActivity built in the first test is not
        // closed here.
        Screens.closeTracked();
    }

    @Before
    public void setUp() {
        // Started before newProcess, which waits up to 5 s for the application's task executor to
        // finish every task queued at start.
        StandInServer.start();
        Screens.newProcess(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives the list a fixed 1080x1920 size so it binds its first rows. Without this,
     * findViewHolderForAdapterPosition(0) can return null and the clicks below would throw.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void searchTabLogsInShowsPopularTagsAndATagOpensItsResults() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.navigateTo(R.id.home_search);
        // The fragment is looked up by its tag "fragment_search", and the wait allows for a commit
        // that runs later on the main looper.
        assertTrue(Screens.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_search") != null, 5000));
        HomeSearchFragment fragment = (HomeSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_search");

        // The tab is expected to fill exactly 10 tags and to leave a non-empty session token,
        // which shows it logged in first.
        assertTrue(Screens.waitUntil(() -> fragment.tagItems.size() == 10, 10000));
        assertFalse(SessionManager.getInstance().getSessionToken().isEmpty());
        // The popular words are stored as JSON, so the first tag is looked for in quotes. For
        // example, tag gold matches "gold" in {"en_words":["gold","blue"]}.
        String tagWords = PrefUtils.getSearchWords(activity);
        layout(fragment.recyclerView);
        String tag = ((TagList) fragment.tagItems.get(0)).getTagName();
        assertTrue(tagWords.contains("\"" + tag + "\""));
        // Clicking row 0 must start SearchResultActivity with tag_name set to that row's tag.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(tag, started.getStringExtra("tag_name"));

        // The typed query is expected to be trimmed: "  gold  " is sent as tag_name "gold".
        fragment.searchInput.setText("  gold  ");
        fragment.searchIcon.performClick();
        assertEquals("gold", shadowOf(activity).getNextStartedActivity().getStringExtra("tag_name"));
    }

    /**
     * Opens the results screen directly with the two extras the search tab would pass, and tracks
     * it so closeScreens destroys it.
     */
    private SearchResultActivity results(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("tag_name", tag).putExtra("is_come_from_home_search_fragment", true);
        return Screens.track(Robolectric.buildActivity(SearchResultActivity.class, intent).setup()).get();
    }

    @Test
    public void resultsPageInAndATemplateOpensItsPreview() throws Exception {
        SearchResultActivity activity = results("e");

        // The first page is expected to hold 10 posters, with load-more still enabled for the
        // pages after it.
        assertTrue(Screens.waitUntil(() -> activity.posters.size() == 10, 10000));
        assertTrue(activity.adapter.isLoadMoreEnabled);
        // Asks for the next page directly instead of scrolling. The wait needs more than 10
        // posters and a non-null last entry, so a list that still ends in null does not count as
        // loaded.
        activity.onLoadMore(activity.adapter.page, true);
        assertTrue(Screens.waitUntil(() -> activity.posters.size() > 10 && activity.posters.get(activity.posters.size() - 1) != null, 10000));

        layout(activity.resultRecycler);
        activity.resultRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplatePreviewActivity.class.getName(), started.getComponent().getClassName());
        // The preview receives the clicked poster as a parcelable "template", compared by id with
        // row 0.
        PosterThumbFull template = started.getParcelableExtra("template");
        assertEquals((int) activity.posters.get(0).getId(), template.getPost_id());
    }

    @Test
    public void queryWithoutResultsShowsTheErrorViewAndABlankQueryIsRefused() throws Exception {
        // words stored by an earlier search tab are offered as suggestions
        PrefUtils.setSearchWords(RuntimeEnvironment.getApplication(), "{\"en_words\":[\"gold\",\"blue\"]}");
        SearchResultActivity activity = results("zzzz");
        // The two words stored just above become the query box's suggestions, so its adapter holds
        // 2 entries.
        assertEquals(2, activity.searchInput.getAdapter().getCount());

        assertTrue(Screens.waitUntil(() -> activity.errorView.getVisibility() == View.VISIBLE, 10000));
        assertTrue(activity.posters.isEmpty());

        // A query of only spaces must start no new search: tagName stays "zzzz" and the error view
        // stays visible.
        activity.searchInput.setText("   ");
        activity.searchIcon.performClick();
        assertEquals("zzzz", activity.tagName);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
    }
}
