/*
 * Home tab that loads poster categories for an aspect ratio and shows each category as a tab with
 * its own page. onViewCreated binds the views, wires the retry and language buttons, and calls
 * loadPosters, which shows shimmer placeholders and asks CategoryRepository for categories with a
 * BlurValueListener callback. populateTabs builds the PosterTabAdapter and a TabLayoutMediator,
 * while showError ends the loading state with a message. languageItems feeds the template-language
 * picker and the one-time prompt, both checked against locales from SessionManager.
 */
package com.sk.businesscardmaker.home_fragment;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenmetor.networklibrary.MyVolley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterLanguageItem;
import com.sk.businesscardmaker.editor.fm.DelayedAction;

import java.util.ArrayList;
import java.util.List;

import listeners.BlurValueListener;

import callbacks.IndexedCallback;

import utils.ToastUtils;


import catalog.CategoryRepository;
import catalog.HomeDialogListener;
import catalog.PosterTabAdapter;
import catalog.RetryClickListener;

/**
 * HomeFragment - poster home.
 *
 * Uses Dynamic Tabs representing each Poster {@code cat_name}.
 */
public class HomeFragment extends Fragment {

    // Root views
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public ProgressBar progressBar;
    public View errorView;
    public TextView errorMessage;
    public MaterialButton retryButton;
    public View shimmerOverlay;
    public ShimmerFrameLayout shimmerContainer;
    public View tabShimmerOverlay;
    public ShimmerFrameLayout shimmerTabContainer;
    public HorizontalScrollView styleFilterScroll;
    public ChipGroup styleFilterGroup;
    public View languageButton;

    // State
    public int selectedIndex = 0;
    public List<PosterLanguageItem> languageItems = new ArrayList<>();
    public PosterTabAdapter adapter;
    public TabLayoutMediator tabMediator;
    /**
     * The last ratio and image type passed to loadPosters; these defaults are what onViewCreated
     * loads first.
     */
    public String ratio = "16:9";
    public String imageType = "Thumbnail";

    // Data
    public CategoryRepository repository;
    public ArrayList posters;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached before the views are dropped, so it no longer links tabLayout and viewPager.
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
        if (repository != null) {
            // Cancels Volley requests tagged CategoryBrowserRepo, using the repository's context
            // to reach the shared queue.
            MyVolley.getInstance(repository.context).getRequestQueue().cancelAll("CategoryBrowserRepo");
        }
        tabLayout = null;
        viewPager = null;
        progressBar = null;
        errorView = null;
        errorMessage = null;
        retryButton = null;
        // Shimmers are stopped before their references are cleared, because nothing could reach
        // them afterwards.
        if (shimmerContainer != null) shimmerContainer.stopShimmer();
        if (shimmerTabContainer != null) shimmerTabContainer.stopShimmer();
        shimmerOverlay = null;
        shimmerContainer = null;
        tabShimmerOverlay = null;
        shimmerTabContainer = null;
        styleFilterScroll = null;
        styleFilterGroup = null;
        languageButton = null;
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new repository for each view, built before loadPosters runs at the end of this method,
        // which needs it.
        repository = new CategoryRepository(requireContext());
        
        tabLayout = view.findViewById(R.id.home_tab_layout);
        viewPager = view.findViewById(R.id.home_view_pager);
        progressBar = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_view);
        errorMessage = view.findViewById(R.id.txt_error_message);
        retryButton = view.findViewById(R.id.btn_retry);
        shimmerOverlay = view.findViewById(R.id.home_shimmer_overlay);
        shimmerContainer = view.findViewById(R.id.shimmer_container);
        tabShimmerOverlay = view.findViewById(R.id.home_tab_shimmer_overlay);
        shimmerTabContainer = view.findViewById(R.id.shimmer_tab_container);
        styleFilterScroll = view.findViewById(R.id.style_filter_scroll);
        styleFilterGroup = view.findViewById(R.id.style_filter_group);
        languageButton = view.findViewById(R.id.btn_template_language);

        if (retryButton != null) {
            // The retry and language buttons share one listener class and are told apart by the
            // second argument.
            retryButton.setOnClickListener(new RetryClickListener(this, 0));
        }
        if (languageButton != null) {
            languageButton.setOnClickListener(new RetryClickListener(this, 1));
        }

        loadPosters(ratio, imageType);
    }

    public void loadPosters(String ratio, String imageType) {
        // Stored so the fragment keeps the last request; imageType is kept only here and is not
        // passed to fetchCategories.
        this.ratio = ratio;
        this.imageType = imageType;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (shimmerOverlay != null) shimmerOverlay.setVisibility(View.VISIBLE);
        if (shimmerContainer != null) shimmerContainer.startShimmer();
        
        // INVISIBLE keeps the tab strip's space reserved while the tab shimmer is shown.
        if (tabLayout != null) tabLayout.setVisibility(View.INVISIBLE);
        if (tabShimmerOverlay != null) tabShimmerOverlay.setVisibility(View.VISIBLE);
        if (shimmerTabContainer != null) shimmerTabContainer.startShimmer();
        
        if (errorView != null) errorView.setVisibility(View.GONE);
        if (viewPager != null) viewPager.setVisibility(View.INVISIBLE);
        
        // Only the ratio reaches the repository; BlurValueListener gets this fragment and the
        // ratio to handle the reply.
        repository.fetchCategories(ratio, new BlurValueListener(this, ratio));
    }

    public void populateTabs(ArrayList posters) {
        // A null or empty list is shown as No data found through showError, and no adapter is
        // built.
        if (posters == null || posters.isEmpty()) {
            showError("No data found");
            return;
        }

        // Selection restarts at the first tab each time the list is rebuilt.
        selectedIndex = 0;
        adapter = new PosterTabAdapter(requireContext(), posters, new IndexedCallback(this, 13));
        
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // A mediator from an earlier load is detached first, so only one mediator links the tab
        // strip and the pager.
        if (tabMediator != null) {
            tabMediator.detach();
        }

        tabMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // The bounds check skips labels for positions outside the list. Elements are
                    // cast to CategoryData, so the list must hold only that type.
                    if (position >= 0 && position < posters.size()) {
                        CategoryData cat = (CategoryData) posters.get(position);
                        tab.setText(cat.getCatName());
                    }
                });
        tabMediator.attach();
    }

    /**
     * Ends both shimmers and shows the tab strip and the error panel, while the pager stays
     * INVISIBLE.
     */
    public void showError(String msg) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (shimmerContainer != null) shimmerContainer.stopShimmer();
        if (shimmerOverlay != null) shimmerOverlay.setVisibility(View.GONE);
        if (shimmerTabContainer != null) shimmerTabContainer.stopShimmer();
        if (tabShimmerOverlay != null) tabShimmerOverlay.setVisibility(View.GONE);
        if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
        if (viewPager != null) viewPager.setVisibility(View.INVISIBLE);
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
        if (errorMessage != null) {
            // A null message falls back to Something went wrong on screen.
            errorMessage.setText(msg != null ? msg : "Something went wrong");
        }
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        ToastUtils.showToast(requireContext(), 0, "Error: " + msg);
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
        // The adapter is refreshed only when the index actually changes, and notifyDataSetChanged
        // rebinds all of its items.
        if (adapter != null && i != adapter.selectedIndex) {
            adapter.selectedIndex = i;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the resolved template locale first as a full tag, ignoring case, then by its part
     * before the first hyphen. Example: resolved pt-BR gives base pt; an item coded pt-br wins in
     * the first loop, otherwise an item whose base code equals pt wins in the second. Returns null
     * when neither loop matches.
     */
    public PosterLanguageItem findDefaultLanguage() {
        String resolved = SessionManager.getInstance(requireContext()).getResolvedTemplateLocale();
        String base = resolved.contains("-") ? resolved.substring(0, resolved.indexOf('-')).toLowerCase() : resolved.toLowerCase();
        // Checking for exact tag matching
        for (PosterLanguageItem languageItem : languageItems) {
            if (languageItem.getCode() != null && languageItem.getCode().equalsIgnoreCase(resolved)) return languageItem;
        }
        // Checking for base tag matching
        for (PosterLanguageItem languageItem : languageItems) {
            if (languageItem.getBaseCode().equals(base)) return languageItem;
        }
        return null;
    }

    public void showLanguagePicker() {
        if (!isAdded() || languageItems == null || languageItems.isEmpty()) return;
        PosterLanguageItem def = findDefaultLanguage();
        // With no match, the dialog treats en as the current language.
        String current = def != null ? def.getCode() : "en";
        String[] labels = new String[languageItems.size()];
        // Stays 0, the first entry, when no item's code matches current.
        int checked = 0;
        for (int i = 0; i < languageItems.size(); i++) {
            PosterLanguageItem languageItem = languageItems.get(i);
            String label = languageItem.getDisplayName();
            // The name is added after a dot separator only when it differs from the display name,
            // so one label can show both.
            if (languageItem.getName() != null && !languageItem.getName().equals(label)) {
                label += "  ·  " + languageItem.getName();
            }
            labels[i] = label;
            if (languageItem.getCode() != null && languageItem.getCode().equalsIgnoreCase(current)) checked = i;
        }
        new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_App_MaterialAlertDialog_Dark)
                .setTitle("Template language")
                .setSingleChoiceItems(labels, checked, new HomeDialogListener(this, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * "Templates in your language" prompt for first-time users; shown only once.
     */
    public void maybeShowLanguagePrompt() {
        // Needs at least two languages, since a single one offers no alternative.
        if (!isAdded() || languageItems == null || languageItems.size() <= 1) return;
        SessionManager sm = SessionManager.getInstance(requireContext());
        // Skips when the user has already set a template locale or the prompt was shown before.
        if (!sm.getTemplateLocale().isEmpty() || sm.isTemplateLangPromptShown()) return;
        // Retry later while the paywall sheet is showing
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet") != null) {
            View root = getView();
            if (root != null) root.postDelayed(new DelayedAction(this, 27), 3000L);
            return;
        }
        StringBuilder langLabel = new StringBuilder();
        int listed = 0;
        // Collects up to four display names, skipping English and codeless items. Example: items
        // en, hi, ta, te, mr, bn list the display names for hi, ta, te and mr; since 6 - 1 = 5 is
        // greater than 4, an ellipsis is added.
        for (PosterLanguageItem languageItem : languageItems) {
            if (languageItem.getCode() == null || languageItem.getCode().equalsIgnoreCase("en")) continue;
            if (listed > 0) langLabel.append(", ");
            langLabel.append(languageItem.getDisplayName());
            if (++listed == 4) break;
        }
        // If every item is English or has no code, there is nothing to name, and the prompt stays
        // unmarked.
        if (listed == 0) return;
        if (languageItems.size() - 1 > listed) langLabel.append("…");

        // Marked shown before the dialog is displayed, whichever button the user then presses.
        sm.setTemplateLangPromptShown();
        new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_App_MaterialAlertDialog_Dark)
                .setTitle("🌐 Templates in your language")
                .setMessage("Business card designs are also available in " + langLabel + ".\n\n"
                        + "You can switch anytime with the 🌐 button above the templates.")
                .setPositiveButton("Choose language", new HomeDialogListener(this, 0))
                .setNegativeButton("Keep English", null)
                .show();
    }
}
