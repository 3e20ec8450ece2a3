/*
 * Checks that template lists load page by page from the server StandInServer starts, and that a
 * filter chip narrows the list. The category screen is opened with a category name and package
 * name and shows its first ten templates; scrolling to the last of them must bring the count to
 * twelve. TemplatesFragment is hosted in a bare AppCompatActivity whose content view is the
 * container the fragment is added to. Its chips change the adapter's contents, and a tap on a
 * filtered cell starts a screen that gets the template as a parcelable extra.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.template_fragment.TemplatesFragment;
import com.sk.businesscardmaker.ui.category.CategoryDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandInServer;

/** The paged template screens: a category's grid and the list with filter chips. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePagingTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @Test
    public void categoryGridLoadsTheNextPageAtItsEnd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("category_name", "All 16:9").putExtra("package_name", "16:9");
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();

        // Ten items is the first page. Reaching 12 after scrolling to index 9 means the next page
        // added 2 more.
        assertTrue(Screens.waitUntil(() -> activity.adapter.getItemCount() == 10, 10000));
        // The progress bar is gone once the first page is shown.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        activity.templatesList.scrollToPosition(9);
        assertTrue(Screens.waitUntil(() -> activity.adapter.getItemCount() == 12, 10000));
    }

    @Test
    public void filterChipShowsOnlyItsTemplates() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container takes the id R.id.fragment_container so that add() can find it. commitNow
        // adds the fragment at once, so its views and adapter exist on the following lines.
        container.setId(R.id.fragment_container);
        host.setContentView(container);
        TemplatesFragment fragment = new TemplatesFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();

        // The adapter is read once for the first wait. The later waits read fragment.adapter
        // afresh.
        RecyclerView.Adapter<?> list = fragment.adapter;
        assertTrue(Screens.waitUntil(() -> list.getItemCount() == 10, 10000));
        assertEquals(View.VISIBLE, fragment.swipeRefresh.getVisibility());
        // After the load, the list shows and the shimmer placeholder is hidden.
        assertEquals(View.GONE, fragment.shimmerLayout.getVisibility());

        // the stand-in tags two templates "poster"
        fragment.chipPoster.performClick();
        assertTrue(Screens.waitUntil(() -> fragment.adapter.getItemCount() == 2 && fragment.recycler.getChildCount() == 2, 10000));
        // The two filtered cells must open templates 105 and 107, in that order.
        // getNextStartedActivity removes each started intent as it reads it, so each pass sees its
        // own tap.
        for (int i = 0; i < 2; i++) {
            fragment.recycler.getChildAt(i).performClick();
            PosterThumbFull shown = Shadows.shadowOf(host).getNextStartedActivity().getParcelableExtra("template");
            assertEquals(i == 0 ? 105 : 107, shown.id);
        }
        // The All chip brings back the full first page of 10.
        fragment.chipAll.performClick();
        assertTrue(Screens.waitUntil(() -> fragment.adapter.getItemCount() == 10, 10000));
    }
}
