/*
 * Serves two roles, picked by constructor: with a ratio it answers a catalog load for
 * HomeFragment, and with a type index it acts as a slider listener. On success it stops both
 * shimmers, hides their overlays and shows the tabs and pager. It then stores languages and
 * categories, builds the tabs and calls maybeShowLanguagePrompt. On error it hands the message to
 * showError. The ratio constructor sets type 0, so slider callbacks from such an instance do
 * nothing.
 */
package listeners;

import android.view.View;

import com.sk.businesscardmaker.data.model.PosterLanguageItem;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.home_fragment.HomeFragment;

import java.util.ArrayList;

import catalog.CategoryRepository;
import gradient.ProgressListener;

/**
 * The home tab's catalog callback: reveals the tabs and pages, or the error view. A reply for a
 * ratio other than the fragment's current one is stale and dropped. As a slider listener, by
 * index: 7 the shape menu's corner radius.
 */
public class BlurValueListener implements CategoryRepository.Callback, ProgressListener {
    public final Object target;
    public final String ratio;
    public final int type;

    public BlurValueListener(Object target, String ratio) {
        this.target = target;
        this.ratio = ratio;
        this.type = 0;
    }

    public BlurValueListener(Object target, int type) {
        this.target = target;
        this.ratio = null;
        this.type = type;
    }

    @Override
    public void onSuccess(ArrayList<CategoryData> categories, ArrayList<PosterLanguageItem> languages) {
        HomeFragment fragment = (HomeFragment) target;
        // Drops replies that arrive after the fragment is detached or its view is destroyed, as
        // well as replies for a ratio other than the fragment's current one.
        if (!fragment.isAdded() || fragment.getView() == null || !ratio.equals(fragment.ratio)) return;
        if (fragment.shimmerContainer != null) fragment.shimmerContainer.stopShimmer();
        if (fragment.shimmerOverlay != null) fragment.shimmerOverlay.setVisibility(View.GONE);
        if (fragment.shimmerTabContainer != null) fragment.shimmerTabContainer.stopShimmer();
        if (fragment.tabShimmerOverlay != null) fragment.tabShimmerOverlay.setVisibility(View.GONE);
        if (fragment.tabLayout != null) fragment.tabLayout.setVisibility(View.VISIBLE);
        if (fragment.viewPager != null) fragment.viewPager.setVisibility(View.VISIBLE);
        fragment.languageItems = languages;
        if (fragment.languageButton != null) {
            // The button shows only with two or more languages; a null list or a single entry
            // hides it.
            fragment.languageButton.setVisibility(languages != null && languages.size() > 1 ? View.VISIBLE : View.GONE);
        }
        // posters is stored before populateTabs and the prompt run.
        fragment.posters = categories;
        fragment.populateTabs(categories);
        fragment.maybeShowLanguagePrompt();
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (type == 7) {
            com.sk.businesscardmaker.editor.fm.ShapeMenuFragment fragment = (com.sk.businesscardmaker.editor.fm.ShapeMenuFragment) target;
            // The slider value goes unchanged to both the creator's corner radius and the label,
            // keeping the two in step.
            com.sk.businesscardmaker.editor.fm.ShapeMenuFragment.getShapeCreatorView(fragment).setBorderRadius(value);
            com.sk.businesscardmaker.editor.fm.ShapeMenuFragment.getCornerRadiusLabel(fragment).setValue(value);
        }
    }

    @Override
    public void onError(String message) {
        HomeFragment fragment = (HomeFragment) target;
        if (!fragment.isAdded() || fragment.getView() == null || !ratio.equals(fragment.ratio)) return;
        fragment.showError(message);
    }
}
