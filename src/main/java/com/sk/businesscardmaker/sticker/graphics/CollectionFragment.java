/*
 * Shows a grid of sticker catalogs passed in as the catalog_list argument. When one is opened it
 * starts BaseFragmentActivity with EXTRA_FRAGMENT_SIGNUP 7 through the host activity, using
 * request code 1712. onCreate reads the arguments. onViewCreated then takes the free-catalog id
 * list from a StickerOptFragment in the same activity, builds the DatabaseHelper adapter, and
 * registers this fragment as its listener. openCatalog is the FrameTextureAction callback and
 * decides at that moment whether the catalog counts as free. onConfigurationChanged resets the
 * grid's span count, and onDestroyView drops the adapter and its listener.
 */
package com.sk.businesscardmaker.sticker.graphics;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.ui.base.ProgressFragment;

import ee.DatabaseHelper;

import java.util.ArrayList;

import images.ImageLoader;

import utils.NetworkUtils;


import xd.FrameTextureAction;

/**
 * Fragment displaying a collection of stickers.
 */
public class CollectionFragment extends ProgressFragment implements FrameTextureAction {
    public Activity hostActivity;
    public RecyclerView recyclerView;
    public DatabaseHelper adapter;
    public int logoStickerType;
    public String analyticEventParamName = "";
    /**
     * Passed through unchanged to the opened catalog; 1 unless the arguments say otherwise.
     */
    public int orientation = 1;
    /**
     * Replaced by the catalog_list argument when arguments exist; an empty list means no adapter
     * is ever built.
     */
    public ArrayList catalogList = new ArrayList();
    /**
     * Either the StickerOptFragment's list, assigned by reference, or a fresh empty list.
     */
    public ArrayList freeCatalogIds = new ArrayList();

    @Override
    public final void openCatalog(int catalogId, int visType, String catalogName) {
        // Calls that arrive after the host is gone or the fragment is detached are ignored, since
        // hostActivity is needed to build and start the intent.
        if (NetworkUtils.isActivityAlive(this.hostActivity) && isAdded()) {
            SessionManager subscriptionManager = SessionManager.getInstance();
            // A catalog counts as free when visType is 1, the ad-free purchase is active, or its
            // id is in freeCatalogIds. contains(catalogId) boxes catalogId to Integer, so the list
            // must hold Integers for a match.
            boolean isFree = visType == 1 || subscriptionManager.isAdFreePurchased() || (freeCatalogIds != null && freeCatalogIds.contains(catalogId));
            Intent intent = new Intent(this.hostActivity, BaseFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("collection_catalog_id", catalogId);
            bundle.putInt("orientation", this.orientation);
            bundle.putInt("logo_sticker_type", this.logoStickerType);
            bundle.putString("catalog_name", catalogName);
            bundle.putBoolean("is_free", isFree);
            bundle.putString("analytic_event_param_name", this.analyticEventParamName);
            // The receiving activity hands this bundle to the result fragment as its arguments.
            intent.putExtra("bundle", bundle);
            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 7);
            // Started from the activity rather than the fragment, so the result arrives in the
            // host activity's onActivityResult under 1712.
            this.hostActivity.startActivityForResult(intent, 1712);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = activity;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an already built grid is adjusted; before onViewCreated sets the adapter, or after
        // onDestroyView clears it, nothing happens.
        if (NetworkUtils.isActivityAlive(this.hostActivity) && isAdded() && this.recyclerView != null && (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) && adapter != null) {
            // Re-reading the span count lets a value qualified by the new configuration take
            // effect.
            int spanCount = requireContext().getResources().getInteger(R.dimen.collection_grid_span_count);
            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(spanCount);
            adapter.refresh();
            // Every item is rebound because the column count may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.orientation = arguments.getInt("orientation", 1);
            this.analyticEventParamName = arguments.getString("analytic_event_param_name", "");
            this.logoStickerType = arguments.getInt("logo_sticker_type", 0);
            // A missing catalog_list yields null, which is replaced by an empty list so later
            // isEmpty checks never see null from here.
            this.catalogList = (ArrayList) arguments.getSerializable("catalog_list");
            if (this.catalogList == null) {
                this.catalogList = new ArrayList();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.sticker_collection, viewGroup, false);
        this.recyclerView = root.findViewById(R.id.collectionRecycler);
        ((TextView) root.findViewById(R.id.labelError)).setText(R.string.err_error_list);
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.hostActivity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.recyclerView != null) {
            // Clearing the adapter and its listener breaks the references from the view and
            // adapter back to this fragment once its view is gone; onViewCreated rebuilds both.
            this.recyclerView.setAdapter(null);
            this.recyclerView = null;
        }
        if (adapter != null) {
            adapter.listener = null;
            adapter = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.hostActivity = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // With no live host, the free list is reset and no grid is built.
        if (!NetworkUtils.isActivityAlive(this.hostActivity) || !isAdded()) {
            this.freeCatalogIds = new ArrayList();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            this.freeCatalogIds = new ArrayList();
        } else {
            // Found by its class-name tag, the same key StickerActivityPortrait uses when it adds
            // that fragment.
            Fragment optFragment = activity.getSupportFragmentManager().findFragmentByTag(StickerOptFragment.class.getName());
            if (optFragment instanceof StickerOptFragment) {
                ArrayList optFreeIds = ((StickerOptFragment) optFragment).freeCatalogIds;
                // A null or empty list is replaced with a new one; otherwise the same list object
                // is shared, so openCatalog checks whatever it holds when a catalog is opened.
                this.freeCatalogIds = (optFreeIds == null || optFreeIds.isEmpty()) ? new ArrayList() : optFreeIds;
            } else {
                this.freeCatalogIds = new ArrayList();
            }
        }
        if (!NetworkUtils.isActivityAlive(this.hostActivity) || !isAdded()) {
            return;
        }
        // With no catalogs or no view, the RecyclerView is left without a layout manager or
        // adapter.
        if ((this.catalogList == null || this.catalogList.isEmpty()) || this.recyclerView == null) {
            return;
        }
        int spanCount = requireContext().getResources().getInteger(R.dimen.collection_grid_span_count);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.hostActivity, spanCount, GridLayoutManager.VERTICAL, false));
        Drawable placeholder = ContextCompat.getDrawable(this.hostActivity, R.drawable.ic_poster_branding);
        // The image loader receives the application context rather than the activity, together
        // with the placeholder drawable.
        adapter = new DatabaseHelper(this.hostActivity, new ImageLoader(this.hostActivity.getApplicationContext(), placeholder), this.catalogList);
        adapter.listener = this;
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.recyclerView.getContext(), R.anim.layout_animation_from_bottom));
        // The bottom-up animation runs on the next layout of the newly bound items.
        this.recyclerView.scheduleLayoutAnimation();
    }
}
