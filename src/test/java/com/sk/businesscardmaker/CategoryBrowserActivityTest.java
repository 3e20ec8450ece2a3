/*
 * Opens CategoryBrowserActivity for a pack and checks it against StandInServer. The "16:9" pack
 * yields three tabs, a visible pager with the shimmer hidden, and a first page that lists three
 * template names in order. The "7:4" pack ends with no tabs, the shimmer hidden and the pager
 * invisible.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.home_fragment.CategoryBrowserActivity;
import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/** The poster-pack browser: one tab per category of the pack, each page its category's templates. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowserActivityTest {

    private CategoryBrowserActivity open(String pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryBrowserActivity.class)
                .putExtra("title", "Cards").putExtra("package", pack);
        // The title and package extras are all the activity receives, and setup drives it to the
        // resumed state.
        return Robolectric.buildActivity(CategoryBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void packCategoriesBecomeTabsWithTheirTemplates() throws Exception {
        StandInServer.start();
        CategoryBrowserActivity activity = open("16:9");

        assertTrue(Screens.waitUntil(() -> activity.tabLayout.getTabCount() == 3, 10000));
        assertEquals("Business", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(View.GONE, activity.contentShimmerOverlay.getVisibility());
        // The first page is looked up again on each poll, because its view may not exist yet when
        // the tabs appear.
        assertTrue(Screens.waitUntil(() -> firstPage(activity) != null && !firstPage(activity).templateNames.isEmpty(), 10000));
        assertEquals(List.of("Blue Corporate", "Gold Executive", "Clean Office"), firstPage(activity).templateNames);
    }

    @Test
    public void packTheServerDoesNotKnowEndsInTheEmptyState() throws Exception {
        StandInServer.start();
        CategoryBrowserActivity activity = open("7:4");

        assertTrue(Screens.waitUntil(() -> activity.contentShimmerOverlay.getVisibility() == View.GONE, 10000));
        // The empty state expects the pager to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.viewPager.getVisibility());
        assertEquals(0, activity.tabLayout.getTabCount());
    }

    private static CategoryListFragment firstPage(CategoryBrowserActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a CategoryListFragment that has a created view counts, so pager fragments
            // without a view are skipped. A null result means no page is ready.
            if (f instanceof CategoryListFragment && f.getView() != null) return (CategoryListFragment) f;
        }
        return null;
    }
}
