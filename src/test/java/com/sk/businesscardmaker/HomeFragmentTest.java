/*
 * Runs HomeActivity's Explore tab against StandInServer. setUp starts the server, resets process
 * state, opens the activity and dismisses whichever launch dialog is showing, so that
 * HomeFragment's tabs, pager and language dialogs can be reached. Categories and templates arrive
 * asynchronously, so every test polls with Screens.waitUntil before reading them. Template grids
 * sit inside the pager's inner RecyclerView, and page() measures and lays that out by hand so that
 * the current page has a view holder. The chosen template language is stored through
 * SessionManager.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.home_fragment.HomeFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The Explore tab: the server's categories as tabs, their templates, the template language, errors. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private HomeActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Screens.newProcess(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // a user without Pro is offered the paywall at launch (the newcomer offer at the first app
        // open); closed here
        Screens.runFor(400);
        // Only one of the two tags is found, depending on whether this is the first app open. The
        // conditional picks the dialog that exists, and dismissing it keeps later topDialog calls
        // from returning it.
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        ((DialogFragment) (fm.findFragmentByTag("PaywallBottomSheet") != null
                ? fm.findFragmentByTag("PaywallBottomSheet") : fm.findFragmentByTag("NewcomerOfferDialog"))).dismiss();
        fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_home");
        assertNotNull(fragment);
    }

    /**
     * Returns the poster grid of the pager's current page, or null while that page has no view
     * holder.
     */
    private RecyclerView page() {
        RecyclerView pages = (RecyclerView) fragment.viewPager.getChildAt(0);
        // Without this measure and layout, the inner RecyclerView has created no holders, and
        // findViewHolderForAdapterPosition returns null.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        // The pager's current item index is also the adapter position of its page.
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(fragment.viewPager.getCurrentItem());
        return holder != null ? holder.itemView.findViewById(R.id.poster_grid) : null;
    }

    @Test
    public void categoriesBecomeTabsAndATemplateOpensItsPreview() throws Exception {
        assertTrue(Screens.waitUntil(() -> fragment.tabLayout.getTabCount() == 3, 10000));
        assertEquals("Business", fragment.tabLayout.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, fragment.viewPager.getVisibility());
        // Once the tabs exist, the shimmer overlay is gone and the pager is shown.
        assertEquals(View.GONE, fragment.shimmerOverlay.getVisibility());

        assertTrue(Screens.waitUntil(() -> page() != null && page().getAdapter().getItemCount() == 3, 10000));
        RecyclerView grid = page();
        // The grid gets its own layout pass so that its cells have holders before the click.
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is template 102, a premium one, passed to the preview as a Parcelable extra.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplatePreviewActivity.class.getName(), started.getComponent().getClassName());
        PosterThumbFull template = started.getParcelableExtra("template");
        assertEquals(102, template.getPost_id());
        assertTrue(template.isPremium());
    }

    @Test
    public void chosenTemplateLanguageIsStoredAndTheTemplatesReload() throws Exception {
        // the prompt waits while the launch paywall was up, then asks again after 3 s
        for (int i = 0; i < 50 && !(Screens.topDialog() instanceof AlertDialog); i++) Screens.runFor(200);
        AlertDialog prompt = (AlertDialog) Screens.topDialog();
        assertEquals("🌐 Templates in your language", ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.runFor(100);
        AlertDialog picker = (AlertDialog) Screens.topDialog();
        // Item 1 in the picker is Spanish, stored as "es".
        picker.getListView().performItemClick(picker.getListView().getChildAt(1), 1, 1);

        assertEquals("es", SessionManager.getInstance(activity).getTemplateLocale());
        // The reload shows when the first category's first poster becomes id 104.
        assertTrue(Screens.waitUntil(() -> fragment.posters != null && fragment.tabLayout.getTabCount() == 3
                && ((CategoryData) fragment.posters.get(0)).getPosters().get(0).getId() == 104, 10000));
    }

    @Test
    public void afterTheLanguagePromptTheGlobeButtonOpensThePickerAndSpanishReloads() throws Exception {
        // a returning user: the one-time prompt was shown (and Keep English taken) on an earlier visit
        SessionManager.getInstance(activity).setTemplateLangPromptShown();
        View globe = activity.findViewById(R.id.btn_template_language);
        // Polls until the globe button is shown before clicking it.
        assertTrue(Screens.waitUntil(() -> globe.getVisibility() == View.VISIBLE, 10000));
        globe.performClick();
        AlertDialog picker = (AlertDialog) Screens.topDialog();
        assertEquals("Template language", ((TextView) picker.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        picker.getListView().performItemClick(picker.getListView().getChildAt(1), 1, 1);
        assertTrue(Screens.waitUntil(() -> fragment.posters != null
                && ((CategoryData) fragment.posters.get(0)).getPosters().get(0).getId() == 104, 10000));
    }

    @Test
    public void serverFailureShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
        // Loading ratio 7:4 is answered with a failure, which the fragment shows in its error
        // view.
        fragment.loadPosters("7:4", "Thumbnail");
        assertTrue(Screens.waitUntil(() -> fragment.errorView.getVisibility() == View.VISIBLE, 10000));
        // The pager is INVISIBLE, not GONE, while the error view shows.
        assertEquals(View.INVISIBLE, fragment.viewPager.getVisibility());
        assertTrue(((TextView) fragment.errorMessage).getText().length() > 0);

        // The ratio is changed before the retry, so the retry loads 16:9, which succeeds. The
        // error view is hidden at once, before any answer arrives.
        fragment.ratio = "16:9";
        fragment.retryButton.performClick();
        assertEquals(View.GONE, fragment.errorView.getVisibility());
        assertTrue(Screens.waitUntil(() -> fragment.viewPager.getVisibility() == View.VISIBLE && fragment.tabLayout.getTabCount() == 3, 10000));
    }
}
