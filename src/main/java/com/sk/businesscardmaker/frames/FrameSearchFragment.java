/*
 * Runs frame search inside the frame options screen, switching between a popular-tags row and a
 * results grid. The tag cards come from FrameOptFragment.cachedCategories; tapping one, typing, or
 * pressing the keyboard's search key goes through listener classes that hold this fragment.
 * runSearch takes the fragment as host and puts the views into the searching state. It then looks
 * up items in FrameOptFragment.framesByCategory and passes them to showResults. onDestroyView
 * drops every view reference, so the display methods null-check views before touching them.
 */
package com.sk.businesscardmaker.frames;

import com.sk.businesscardmaker.R;

import ad.SuggestionArrowListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.editor.fm.EditTextWatcher;
import com.sk.businesscardmaker.frames.model.FrameCategoryItem;
import com.sk.businesscardmaker.frames.model.FrameItem;

import f3.ResetClickListener;

import id.ShapeClickListener;

import java.util.ArrayList;
import java.util.List;

import images.ImageLoader;

import handlers.DialogHost;

import td.SearchEditorActionListener;

import ud.FrameItemAdapter;


public class FrameSearchFragment extends Fragment {

    public EditText         searchInput;
    public LinearLayout popularTagsLayout;
    public RecyclerView     resultsRecycler;
    public FrameItemAdapter resultsAdapter;
    public ProgressBar      searchProgress;
    public TextView         emptyView;
    public ImageLoader      searchSuggestions;

    /**
     * Bound to the main looper; onDestroyView removes pendingSearch from it so a queued search
     * cannot run against cleared views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ResetClickListener pendingSearch;

    public FragmentActivity hostActivity;
    public FrameOptFragment parentOptFragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        // parentOptFragment stays null when the parent fragment is not a FrameOptFragment.
        if (getParentFragment() instanceof FrameOptFragment) {
            parentOptFragment = (FrameOptFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchInput       = view.findViewById(R.id.etFrameSearch);
        ImageView btnVoice     = view.findViewById(R.id.btnVoiceSearch);
        popularTagsLayout = view.findViewById(R.id.llPopularTags);
        resultsRecycler   = view.findViewById(R.id.rvSearchResults);
        searchProgress    = view.findViewById(R.id.searchProgressBar);
        emptyView         = view.findViewById(R.id.tvSearchEmpty);
        // Set again here: onDestroyView clears it, and a view rebuilt while attached gets no onAttach.
        hostActivity = requireActivity();
        // Built from the application context and passed to the results adapter.
        searchSuggestions = new ImageLoader(hostActivity.getApplicationContext(), null);

        // Results grid
        GridLayoutManager gridLayout = new GridLayoutManager(
                requireContext(),
                hostActivity.getResources().getInteger(R.dimen.sticker_grid_span_count));
        resultsRecycler.setLayoutManager(gridLayout);
        resultsAdapter = new FrameItemAdapter(
                hostActivity, resultsRecycler, searchSuggestions, new ArrayList<>());

        resultsAdapter.shouldShowSelectionHighlight =  true;

        resultsAdapter.frameAdapterProgressDialog = new DialogHost( this, 23);

        resultsRecycler.setAdapter(resultsAdapter);


        // Popular tags
        if (popularTagsLayout != null) {
            // Clearing first keeps tag cards from piling up when the view is rebuilt.
            popularTagsLayout.removeAllViews();
            ArrayList<FrameCategoryItem> categories = FrameOptFragment.cachedCategories;
            // With no cached categories, the tag row is hidden and no cards are built.
            if (categories != null && !categories.isEmpty()) {
                popularTagsLayout.setVisibility(View.VISIBLE);
                for (FrameCategoryItem category : categories) {
                    String name = category.getName();
                    View cardView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.card_search_suggestion, popularTagsLayout, false);

                    TextView tvWord = cardView.findViewById(R.id.suggestion_word);
                    if (tvWord != null) tvWord.setText(name);

                    View laySearch  = cardView.findViewById(R.id.laySearch);
                    View leftArrow  = cardView.findViewById(R.id.left_arrow);

                    // One listener per tag serves the card tap, and the arrow's listener also
                    // receives it.
                    ShapeClickListener shapeClickListener =
                            new ShapeClickListener(2, this, name);

                    // Falls back to the whole card when the layout has no laySearch view.
                    View tarGet = laySearch != null ? laySearch : cardView;
                    tarGet.setOnClickListener(shapeClickListener);

                    if (leftArrow != null) {
                        leftArrow.setOnClickListener(
                                new SuggestionArrowListener(this,name,shapeClickListener, 8));
                    }

                    popularTagsLayout.addView(cardView);
                }
            } else {
                popularTagsLayout.setVisibility(View.GONE);
            }
        }

        // Text change search
        searchInput.addTextChangedListener(new EditTextWatcher(this,4));

        // Keyboard search button
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // Each new view starts in the tags state.
        showPopularTags();
    }

    /** Returns to popular-tags state. */
    public final void showPopularTags() {
        if (popularTagsLayout != null) popularTagsLayout.setVisibility(View.VISIBLE);
        if (resultsRecycler   != null) resultsRecycler.setVisibility(View.GONE);
        if (emptyView         != null) emptyView.setVisibility(View.GONE);
        if (searchProgress    != null) searchProgress.setVisibility(View.GONE);
    }

    /** Shows the results list (or empty state). Hides the progress indicator. */
    public final void showResults(List<FrameItem> results) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) return;
        if (searchProgress != null) searchProgress.setVisibility(View.GONE);
        FrameItemAdapter adapter = resultsAdapter;
        // The list is created only if missing, then cleared and refilled in place, so the adapter
        // keeps the same list instance.
        if (adapter.frames == null) {
            adapter.frames = new ArrayList<>();
        }
        adapter.frames.clear();
        adapter.frames.addAll(results);
        adapter.notifyDataSetChanged();
        // Only the empty view is toggled here; the results grid stays as runSearch left it, so an
        // empty search shows both the empty text and an empty grid.
        if (emptyView         != null) emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Hides the soft keyboard for the given search field. */
    public final void hideKeyboard() {
        // After onDestroyView both fields are null, so a late call does nothing.
        if (hostActivity == null || searchInput == null) return;
        InputMethodManager imm = (InputMethodManager)
                hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /** Runs a frame search for the given term and shows results. */
    public static void runSearch(FrameSearchFragment host, String term) {
        // A null or empty term returns without changing any view. A term of only spaces passes
        // this check and trims to an empty string, which every non-null name contains.
        if (!host.isAdded() || TextUtils.isEmpty(term)) return;
        // The term is lowercased with the default locale and then compared against lowercased
        // names and types.
        String t = term.trim().toLowerCase();

        if (host.searchProgress != null) host.searchProgress.setVisibility(View.VISIBLE);
        if (host.popularTagsLayout != null) host.popularTagsLayout.setVisibility(View.GONE);
        if (host.resultsRecycler   != null) host.resultsRecycler.setVisibility(View.VISIBLE);
        if (host.emptyView         != null) host.emptyView.setVisibility(View.GONE);

        ArrayList<FrameCategoryItem> categories = FrameOptFragment.cachedCategories;
        if (categories != null) {
            // The first category whose name equals the term, ignoring case, and has items wins.
            // For example, " Wedding " becomes "wedding", matches a category "Wedding" with id 5,
            // and shows framesByCategory.get(5). A matching category with no items falls through
            // to the partial search.
            for (FrameCategoryItem cat : categories) {
                if (cat.getName() != null && cat.getName().equalsIgnoreCase(t)) {
                    int catId = cat.getId();
                    List<FrameItem> items = FrameOptFragment.framesByCategory.get(catId);
                    if (items != null && !items.isEmpty()) {
                        host.showResults(items);
                        return;
                    }
                }
            }
        }

        // Local partial-match fallback
        ArrayList<FrameItem> allItems = new ArrayList<>();
        // Matches substrings of the item name or frame type; for example, "circ" matches the name
        // "Gold Circle" or the type "circle". An item listed under two categories is added twice.
        for (List<FrameItem> catItems : FrameOptFragment.framesByCategory.values()) {
            for (FrameItem item : catItems) {
                boolean nameMatch = item.name != null      && item.name.toLowerCase().contains(t);
                boolean typeMatch = item.frameType != null && item.frameType.toLowerCase().contains(t);
                if (nameMatch || typeMatch) allItems.add(item);
            }
        }
        // Reached even when nothing matched, which leaves the results empty and shows the empty
        // view.
        host.showResults(allItems);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingSearch != null) {
            mainHandler.removeCallbacks(pendingSearch);
        }
        if (resultsRecycler != null) {
            // Detaching the adapter before dropping the reference stops the grid from holding it
            // past the view's life.
            resultsRecycler.setAdapter(null);
            resultsRecycler = null;
        }
        searchSuggestions = null;
        searchInput       = null;
        popularTagsLayout = null;
        searchProgress    = null;
        emptyView         = null;
        // Cleared here and set again in onViewCreated if the view is rebuilt.
        hostActivity      = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        // Both references are dropped so the detached fragment holds neither the activity nor its
        // parent.
        parentOptFragment = null;
    }
}
