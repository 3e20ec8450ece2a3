/*
 * Hosts one CategoryListFragment in a bare AppCompatActivity and checks it against StandInServer.
 * The Business category of pack "16:9" must list three template names in order with the list
 * visible. Pack "7:4" must end in the empty view with its title and a failure toast.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** A poster pack's category page (the page CategoryBrowserActivity's pager shows): its template names. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    private CategoryListFragment show(String category, String pack) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set, and a container with the fragment_container id becomes the content
        // view, so the fragment has a place to be added.
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        CategoryListFragment fragment = CategoryListFragment.newInstance(category, pack);
        // commitNow attaches the fragment synchronously, so its view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        return fragment;
    }

    @Test
    public void categoryPageListsTheTemplatesOfItsCategory() throws Exception {
        StandInServer.start();
        CategoryListFragment fragment = show("Business", "16:9");

        assertTrue(Screens.waitUntil(() -> !fragment.templateNames.isEmpty(), 10000));
        assertEquals(List.of("Blue Corporate", "Gold Executive", "Clean Office"), fragment.templateNames);
        assertEquals(View.VISIBLE, fragment.templatesList.getVisibility());
    }

    @Test
    public void packWithoutTemplatesShowsTheEmptyStateAfterTryingEachFile() throws Exception {
        StandInServer.start();
        CategoryListFragment fragment = show("Business", "7:4");

        assertTrue(Screens.waitUntil(() -> fragment.emptyView.getVisibility() == View.VISIBLE, 10000));
        assertEquals("No Business templates found", ((TextView) fragment.emptyTitleView).getText().toString());
        // Both the empty title, which includes the category name, and the latest toast must match.
        assertEquals("Failed to load templates", ShadowToast.getTextOfLatestToast());
    }
}
