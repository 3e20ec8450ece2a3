/*
 * Shows one category's frames as a paged grid, 20 at a time, read from the static
 * FrameOptFragment.framesByCategory map rather than fetched here. onViewCreated binds the views,
 * builds the FrameItemAdapter when the network is available and loads page 1. Later pages arrive
 * through the FrameLoadListener callback onPageVisible, which uses the adapter's hasMore and
 * nextPage values set by loadPage. The fragment keeps its own items list and mirrors it into
 * adapter.frames, and it drops all view references in onDestroyView.
 */
package com.sk.businesscardmaker.frames;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.frames.model.FrameItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import images.ImageLoader;

import utils.NetworkUtils;

import ud.FrameItemAdapter;


import listeners.FrameLoadListener;

import td.ClickListener;

import n5.ItemClickHandler;

import handlers.ArrowPanelListener;

public class FrameItemFragment extends Fragment implements FrameLoadListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_IS_FREE = "is_free";

    /**
     * Stays -1 when no arguments are set, and -1 then matches no entry in framesByCategory.
     */
    public int categoryId = -1;
    public boolean isFree = true;
    public FragmentActivity activity;
    public RecyclerView frameList;
    public FrameItemAdapter adapter;
    /**
     * Every frame shown so far, across all loaded pages; page 1 replaces it and later pages append
     * to it.
     */
    public final ArrayList<FrameItem> items = new ArrayList<>();
    public RelativeLayout errorView;
    public RelativeLayout emptyView;
    public ImageView scrollTopButton;
    public TextView progressIndicator;
    /**
     * Makes the grid's entry animation run once per view; onDestroyView resets it so a recreated
     * view animates again.
     */
    public boolean layoutAnimated = false;

    /**
     * Category id and free flag travel in the arguments so they survive fragment recreation;
     * onCreate reads them back.
     */
    public static FrameItemFragment newInstance(int categoryId, boolean isFree) {
        FrameItemFragment fragment = new FrameItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putBoolean(ARG_IS_FREE, isFree);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when shouldLoad is false; otherwise loads the requested page.
     */
    @Override
    public void onPageVisible(int page, boolean shouldLoad) {
        if (!shouldLoad) return;
        loadPage(page);
    }

    /**
     * No network or a detached fragment means no change at all, not even to the empty view.
     */
    public void loadPage(int page) {
        if (!NetworkUtils.isNetworkAvailable(activity)) return;
        if (!isAdded()) return;

        ConcurrentHashMap<Integer, List<FrameItem>> source = FrameOptFragment.framesByCategory;
        List<FrameItem> frames = source.get(categoryId);

        // A category with no cached frames shows the empty view and leaves the adapter untouched.
        if (frames == null || frames.isEmpty()) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Pages start at 1: page 3 with 45 frames gives start 40, end min(60, 45) = 45 and hasMore
        // false.
        int pageSize = 20;
        int startIndex = (page - 1) * pageSize;

        // Asking for a page past the end, say page 4 with 45 frames (start 60), only turns off
        // further loading.
        if (startIndex >= frames.size()) {
            if (adapter != null) adapter.hasMore = false;
            return;
        }

        int endIndex = Math.min(startIndex + pageSize, frames.size());
        // subList is a view of the shared map's list; the addAll calls below copy its elements
        // into the fragment's own lists.
        List<FrameItem> newItems = frames.subList(startIndex, endIndex);
        boolean hasMore = endIndex < frames.size();

        if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);
        if (errorView != null) errorView.setVisibility(View.GONE);

        // Page 1 replaces the contents and redraws the whole grid; later pages append and announce
        // only the inserted range.
        if (page == 1) {
            items.clear();
            items.addAll(newItems);

            if (adapter != null) {
                // adapter.frames gets its own copy, so it stays separate from items.
                ArrayList<FrameItem> copy = new ArrayList<>(items);
                if (adapter.frames == null) {
                    adapter.frames = new ArrayList<>();
                }
                adapter.frames.clear();
                adapter.frames.addAll(copy);
                adapter.notifyDataSetChanged();
                // The layout animation is scheduled only on the first full load while this view
                // exists.
                if (frameList != null && !layoutAnimated) {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(frameList.getContext(), R.anim.layout_animation_from_bottom);
                    frameList.setLayoutAnimation(controller);
                    frameList.scheduleLayoutAnimation();
                    layoutAnimated = true;
                }
            }
        } else {
            items.addAll(newItems);

            if (adapter != null) {
                if (adapter.frames == null) {
                    adapter.frames = new ArrayList<>();
                }
                // Insert positions start at the adapter's old size: with 20 shown, page 2 inserts
                // positions 20 to 39.
                int insertStart = adapter.frames.size();
                adapter.frames.addAll(newItems);
                adapter.notifyItemRangeInserted(insertStart, newItems.size());
            }
        }

        // nextPage advances only while more frames remain; with 25 frames, page 1 sets hasMore
        // true and nextPage 2.
        if (adapter != null) {
            adapter.hasMore = hasMore;
            if (hasMore) adapter.nextPage = page + 1;
        }

        // The empty view follows the accumulated items list, not just the page that was just
        // loaded.
        boolean isEmpty = items.isEmpty();
        if (emptyView != null) emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Held until onDetach; loadPage and onViewCreated pass it to the network check and the
        // adapter.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID, -1);
            isFree = getArguments().getBoolean(ARG_IS_FREE, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_list_dark, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the RecyclerView and its click handler cleared so neither
        // holds this fragment's destroyed views; the item list itself is kept.
        super.onDestroyView();
        if (frameList != null) {
            frameList.setAdapter(null);
            frameList = null;
        }
        if (adapter != null) {
            adapter.itemClickHandler = null;
            adapter = null;
        }
        scrollTopButton = null;
        progressIndicator = null;
        errorView = null;
        emptyView = null;
        layoutAnimated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frameList = view.findViewById(R.id.listAllBg);
        scrollTopButton = view.findViewById(R.id.imgBottomTop);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);

        if (scrollTopButton != null) {
            scrollTopButton.setOnClickListener(new ClickListener(this,0));
        }

        if (errorView != null) {
            errorView.setOnClickListener(new ClickListener(this,1));
        }

        if (frameList != null) {
            // Without a network the adapter is never created, so adapter stays null and loadPage
            // returns early for the same reason.
            if (NetworkUtils.isNetworkAvailable(activity) && isAdded()) {

                // The column count comes from a resource, so it can differ between screen
                // configurations.
                int span = requireContext().getResources().getInteger(R.dimen.sticker_grid_span_count);
                frameList.setLayoutManager(
                        new GridLayoutManager(activity, span, RecyclerView.VERTICAL, false)
                );

                ImageLoader loader = new ImageLoader(activity.getApplicationContext(), null);
                // The adapter starts empty; loadPage fills adapter.frames.
                adapter = new FrameItemAdapter(activity, frameList, loader, new ArrayList<>());

                adapter.isFree = isFree;
                adapter.itemClickHandler = new ItemClickHandler(this,21);
                adapter.arrowClickHandler = new ArrowPanelListener(this,25);
                // The adapter reports page requests back through onPageVisible.
                adapter.loadListener = this;
                frameList.setAdapter(adapter);

            }
        }

        // Page 1 is requested even when no adapter was built; loadPage then stops at its own
        // network check.
        loadPage(1);
    }

}
