/*
 * Hosts a tabbed sticker picker: a search tab, one tab per catalog of the chosen sticker type, and
 * a collection tab, all held in a ViewPager that is linked to a TabLayout. The catalog list comes
 * from a static per-type memory cache, from saved instance state, or from a Volley POST; that POST
 * needs a session token, and without one a login request is sent instead. Child pages take their
 * setup from argument bundles built here. The fragment also reaches into whichever page is current
 * to unlock a sticker after a rewarded ad, to finish a selection, or to run a tag search handed
 * back through onActivityResult and consumed in onResume. View fields are bound in onCreateView,
 * wired in onViewCreated and cleared in onDestroyView, and every network request shares one tag so
 * that onDestroy can cancel them together.
 */
package com.sk.businesscardmaker.sticker.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.fm.DelayedAction;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.CatalogItem;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.GetAllCatalogResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.ui.base.ProgressFragment;
import com.sk.businesscardmaker.view.MyViewPager;

import de.BackgroundPagerAdapter;
import listeners.CatalogErrorListener;
import helpers.CatalogResponseErrorListener;
import helpers.CatalogResponseListener;
import helpers.GlobalLayoutListener;
import helpers.InsetsListener;
import helpers.PageChangeListener;

import api.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import adevents.AdClosedEvent;
import com.google.android.gms.ads.AdError;

import utils.NetworkUtils;
import utils.ToastUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

import ads.AdCallback;
import ads.AdLoader;
import ads.AdManager;

import login.LoginErrorListener;

import picker.AssetPicker;

import logging.Logger;

import cache.CacheDecider;

public class StickerOptFragment extends ProgressFragment implements View.OnClickListener, AdCallback {
    /**
     * Set in onAttach and cleared in both onDestroy and onDetach, so any callback arriving after
     * detach sees null here.
     */
    public Activity hostActivity;
    /**
     * Cached purchase state, read in onCreate and brought back in sync with SessionManager on
     * every onResume.
     */
    public boolean isAdFree = false;
    public MyViewPager viewPager;
    public BackgroundPagerAdapter pagerAdapter;
    public TextView progressIndicator;
    /**
     * Drives the tab set: index 0 is search, indexes 1..N are these catalogs, and N+1 is the
     * collection page. It is replaced by a copy of the cache entry or by the restored list in
     * onCreate.
     */
    public ArrayList<CatalogItem> catalogList = new ArrayList<>();
    public final ArrayList<BgImage> unusedList = new ArrayList<>();
    public TextView titleText;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    /**
     * Passed unchanged to every child page; a value of 1 is the only case in which onViewCreated
     * loads a banner.
     */
    public int orientation;
    /**
     * Selects the sticker kind: 1, 2 and 3 each map to a title and a sub-category id, while 4 only
     * gets a search tooltip.
     */
    public int logoStickerType;
    public LinearLayout anchorView;
    public ImageView pickImageButton;
    public ImageView cancelButton;
    public ImageView searchButton;
    public LottieAnimationView proButton;
    public ProgressBar errorProgressBar;
    public RelativeLayout errorView;
    public RelativeLayout emptyView;
    public GlobalLayoutListener layoutListener;
    /**
     * Set by onUserEarnedReward and consumed, then cleared, by onAdComplete; only an ad that
     * granted a reward unlocks anything.
     */
    public boolean rewardEarned = false;
    public FrameLayout bannerAdView;
    public String analyticEventParamName;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any single one; it
     * is keyed by logoStickerType and read in onCreate before any network call.
     */
    public static final ConcurrentHashMap<Integer, ArrayList<CatalogItem>> itemCache = new ConcurrentHashMap<>();
    /**
     * Tag name received from the collection result; onResume reads it only when fromCollection is
     * also set, then resets both.
     */
    public String pendingTagName = "";
    public boolean fromCollection = false;
    /**
     * Forwarded to each catalog page through its bundle; it is read from the arguments in onCreate
     * and defaults to false.
     */
    public boolean stickerReplace = false;
    // Ids of the free catalogs; the collection page opens these unlocked.
    public ArrayList<Integer> freeCatalogIds = new ArrayList<>();

    /**
     * Called with the fragment as an argument rather than on this. The views must still be bound
     * (between onCreateView and onDestroyView), because they are dereferenced without null checks.
     * A null or empty list shows the empty view. The empty branch leaves errorProgressBar as it
     * was.
     */
    public static void updateEmptyView(StickerOptFragment fragment) {
        if (fragment.catalogList == null || fragment.catalogList.isEmpty()) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.errorView.setVisibility(View.GONE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.errorView.setVisibility(View.GONE);
            fragment.errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same precondition as updateEmptyView. With no catalogs it shows the error view, which
     * doubles as a retry button in onClick, and hides its spinner; with catalogs, all three
     * overlays are hidden.
     */
    public static void updateErrorView(StickerOptFragment fragment) {
        if (fragment.catalogList == null || fragment.catalogList.isEmpty()) {
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.errorProgressBar.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.errorView.setVisibility(View.GONE);
            fragment.errorProgressBar.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAdComplete() {
        // The flag is cleared before any unlocking, so a second completion callback without a
        // fresh reward changes nothing.
        if (rewardEarned) {
            rewardEarned = false;
            // unlock the rewarded sticker in the visible page
            if (pagerAdapter != null) {
                // Only the visible page is unlocked. If it is neither a catalog page nor a search
                // page, the reward is consumed with no effect.
                Fragment currentFragment = pagerAdapter.currentFragment;
                if (currentFragment != null && currentFragment instanceof StickerItemFragment) {
                    StickerItemFragment itemFragment = (StickerItemFragment) currentFragment;
                    // Recording the id in SessionManager keeps the sticker free beyond this list;
                    // the loop below only updates the in-memory copy so that the adapter redraws
                    // it as free.
                    SessionManager.getInstance().addStickerFreeId(itemFragment.selectedImageId);
                    if (itemFragment.adapter != null) {
                        for (BgImage image : itemFragment.items) {
                            // Stops at the first match; if no item carries the selected id, the
                            // adapter is still refreshed and the result is still returned.
                            if (image.getImgId().equals(itemFragment.selectedImageId)) {
                                image.setIsFree(1);
                                break;
                            }
                        }
                        itemFragment.adapter.notifyDataSetChanged();
                    }
                    // Runs even when the adapter is null, so the selection is delivered regardless
                    // of whether the list could be redrawn.
                    itemFragment.returnResult();
                }
                // This branch mirrors the catalog branch for the search page, which keeps its
                // selected id and its result list in its own fields.
                if (currentFragment != null && currentFragment instanceof SearchStickerFragment) {
                    SearchStickerFragment searchFragment = (SearchStickerFragment) currentFragment;
                    SessionManager.getInstance().addStickerFreeId(searchFragment.unusedStringK);
                    if (searchFragment.stickerResultAdapter != null) {
                        for (BgImage image : searchFragment.stickerResultItems) {
                            if (image.getImgId().equals(searchFragment.unusedStringK)) {
                                image.setIsFree(1);
                                break;
                            }
                        }
                        searchFragment.stickerResultAdapter.notifyDataSetChanged();
                    }
                    searchFragment.finishWithSelectedImage();
                }
            }

        }
    }


    @Override
    public final void onUserEarnedReward(RewardItem generatePurchaseEvent) {
        String label = generatePurchaseEvent.getType();
        int amount = generatePurchaseEvent.getAmount();
        // Only marks that a reward was granted; the unlock waits for onAdComplete, so it happens
        // after the ad has finished.
        rewardEarned = true;
    }

    @Override
    public final void onAdFailedToShow(AdError adError, String message) {
        if (adError != null && adError.toString() != null && adError.toString().length() > 0) {
            adError.toString();
        }
        // The toast appears only while the network is connected, the fragment is still added, and
        // the message is non-empty.
        if (NetworkUtils.isConnected(hostActivity) && isAdded()) {
            if (message != null && message.length() > 0) {
                ToastUtils.showToast(hostActivity, 0, message);
            }
        }
    }

    @Override
    public final void onAdClosed(AdClosedEvent adClosedEvent) {

    }

    /**
     * The collection page receives the whole catalog list, plus the orientation and sticker type.
     * The analytics name is added only when it is non-empty, so pages must treat its key as
     * optional.
     */
    public final CollectionFragment createCollectionFragment() {
        CollectionFragment collectionFragment = new CollectionFragment();
        Bundle collectionArgs = new Bundle();
        collectionArgs.putInt("orientation", orientation);
        collectionArgs.putInt("logo_sticker_type", logoStickerType);
        collectionArgs.putSerializable("catalog_list", catalogList);
        if (analyticEventParamName != null && !analyticEventParamName.isEmpty()) {
            collectionArgs.putString("analytic_event_param_name", analyticEventParamName);
        }
        collectionFragment.setArguments(collectionArgs);
        return collectionFragment;
    }

    /**
     * Builds the bundle for one catalog tab. is_free is true only when getIsFree() returns exactly
     * 1; for example, 0 or 2 both give false.
     */
    public final StickerItemFragment createStickerItemFragment(CatalogItem item) {
        StickerItemFragment stickerItemFragment = new StickerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", item.getCatalogId());
        bundle.putInt("orientation", orientation);
        bundle.putString("category_name", item.getName());
        bundle.putBoolean("is_free", item.getIsFree() == 1);
        bundle.putInt("logo_sticker_type", logoStickerType);
        bundle.putBoolean("sticker_replace", stickerReplace);
        if (analyticEventParamName != null && !analyticEventParamName.isEmpty()) {
            bundle.putString("analytic_event_param_name", analyticEventParamName);
        }
        stickerItemFragment.setArguments(bundle);
        return stickerItemFragment;
    }

    public final void requestLogin() {
        // Posts an empty JSON object with no headers. The two listeners take this fragment so that
        // the outcome can come back to it.
        GsonRequest<DoLoginResponse> okRequest = new GsonRequest<>(ApiEndpoints.loginEndpoint, "{}", DoLoginResponse.class, null, new LoginErrorListener(this, 2), new CatalogErrorListener(this, 2));
        // The request is queued only while the network is connected and the fragment is added;
        // otherwise the call does nothing.
        if (isActivityReady(hostActivity)) {
            // Caching is off, so every login attempt reaches the server.
            okRequest.setShouldCache(false);
            // Volley's DefaultRetryPolicy: the first attempt waits 60000 ms, one retry is allowed,
            // and with a multiplier of 1.0 the retry's timeout grows by 100 percent to 120000 ms.
            okRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            // This shared tag lets onDestroy cancel this request along with any catalog requests.
            okRequest.setTag("StickerOptFragment_requests");
            MyVolley.getInstance(hostActivity).addRequest(okRequest);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handle a successful result that carries data
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Get the result from the intent extras
            pendingTagName = data.getStringExtra("tag_name");
            // These values are only stored here; onResume acts on them, because the pager and
            // search page may not be ready yet at this point. getStringExtra can yield null, and
            // onResume guards against that.
            fromCollection = data.getBooleanExtra("come_from_collection_sticker_result", false);
        }
    }

    @Override
    public final void onAttach(Context fragmentContext) {
        super.onAttach(fragmentContext);
        hostActivity = activity;
        // The adapter uses the child fragment manager, so catalog pages belong to this fragment
        // rather than to the activity.
        pagerAdapter = new BackgroundPagerAdapter(this, getChildFragmentManager());
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnCancel) {
            // Cancel closes the whole host activity, not just this fragment.
            hostActivity.finish();
        } else if (viewId == R.id.btnPro) {
            // getParentFragmentManager throws when the fragment is not attached, hence the isAdded
            // guard.
            if (isAdded()) {
                PaywallBottomSheetFragment.showIfAbsent(getParentFragmentManager(), "sticker_picker_pro_button");
            }
        } else if (viewId == R.id.btnSearch) {
            if (viewPager != null) {
                // Index 0 is always the search tab, as laid out in setupViewPager.
                viewPager.setCurrentItem(0);
            }
        } else if (viewId == R.id.errorView) {
            // The retry shows only the small spinner inside the error view; passing false keeps
            // the full-screen progress indicator hidden.
            errorProgressBar.setVisibility(View.VISIBLE);
            fetchCatalog(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A snapshot of the purchase state taken at creation; onResume refreshes it.
        isAdFree = SessionManager.getInstance().isAdFreePurchased();
        Context appContext = hostActivity.getApplicationContext();
        appContext.getApplicationContext();
        Logger logger = new Logger();
        List<Object> searchBarBackground = new ArrayList<>();
        Random random = new Random();
        final String[] backgroundColors = {
                "#80D1D5E2",
                "#80DAA0BC",
                "#80BBC8DC",
                "#80DCEDEC",
                "#80ECC8D4",
                "#80CEFEBC",
                "#80F1D8EC",
                "#80746880",
                "#80CCB3BF",
                "#80F4BA72",
                "#80F5CFD1",
                "#80DAE0E1",
                "#80BBC8DC",
                "#80ECD0CA",
                "#80AAAB8E",
                "#80F3C1DA",
                "#807FCAD6",
                "#80AD777A",
                "#80A686B7",
                "#80B2C2CE",
                "#80F3CFF3",
                "#80ACC6B1",
                "#80F5FB9F",
                "#80D7D8E1",
                "#80BFD3D5",
        };

        for (String hex : backgroundColors) {
            searchBarBackground.add(new ColorDrawable(Color.parseColor(hex)));
        }
        //initialize variables
        Bundle arguments = this.getArguments();
        // Without arguments, orientation and logoStickerType stay 0, which matches no sticker type
        // in the switches that follow.
        if (arguments != null) {
            orientation = arguments.getInt("orientation");
            stickerReplace = arguments.getBoolean("sticker_replace", false);
            logoStickerType = arguments.getInt("logo_sticker_type");
            analyticEventParamName = arguments.getString("analytic_event_param_name");
        }

        // The primitive type is boxed into an Integer here because that is the map's key type.
        Integer cacheKey = logoStickerType;
        ArrayList<CatalogItem> cachedList = itemCache.get(cacheKey);

        // The memory cache wins over saved state. The list is copied so that later changes to
        // catalogList leave the shared cache entry untouched.
        if (cachedList != null && !cachedList.isEmpty()) {
            catalogList = new ArrayList<>(cachedList);
        } else {
            // If saved instance state exists but memory cache is empty
            if (savedInstanceState != null) {
                ArrayList<CatalogItem> restoredList = (ArrayList<CatalogItem>) savedInstanceState.getSerializable("catalog_items_state");
                if (restoredList != null && !restoredList.isEmpty()) {
                    catalogList = restoredList;
                }
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_fragment_main, container, false);
        //initialize views
        viewPager = rootView.findViewById(R.id.viewpager);
        // onDestroyView nulls the adapter, but onAttach does not run again when only the view is
        // recreated, so it has to be rebuilt here.
        if (pagerAdapter == null) {
            pagerAdapter = new BackgroundPagerAdapter(this, getChildFragmentManager());
        }
        // Keeps up to three pages on each side of the current page alive, so nearby catalog tabs
        // keep their loaded lists while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        progressIndicator = rootView.findViewById(R.id.txtProgressIndicator);
        titleText = rootView.findViewById(R.id.txtAppTitle);
        toolbar = rootView.findViewById(R.id.toolbar);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        searchButton = rootView.findViewById(R.id.btnSearch);
        proButton = rootView.findViewById(R.id.btnPro);
        pickImageButton = rootView.findViewById(R.id.btnPickImg);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        anchorView = rootView.findViewById(R.id.anchorView);
        errorView = rootView.findViewById(R.id.errorView);
        emptyView = rootView.findViewById(R.id.emptyView);
        errorProgressBar = rootView.findViewById(R.id.errorProgressBar);
        bannerAdView = rootView.findViewById(R.id.bannerAdView);
        TextView labelError = rootView.findViewById(R.id.labelError);
        labelError.setText(R.string.err_error_list);
        if (anchorView != null) {
            // Only the anchor view receives the insets listener here; onDestroyView clears it.
            ViewCompat.setOnApplyWindowInsetsListener(anchorView, new InsetsListener(0));
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // requireContext is still valid because onDestroy runs before onDetach. Cancelling by the
        // shared tag stops any pending response from reaching listeners that hold this fragment.
        MyVolley.getInstance(requireContext().getApplicationContext()).getRequestQueue().cancelAll("StickerOptFragment_requests");
        hostActivity = null;
        bannerAdView = null;
        AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            AdLoader rewardedLoader = adManager.getRewardedManager();
            // The callback is cleared only if it still points at this fragment, so a callback that
            // another screen has since registered is left in place.
            if (rewardedLoader != null && rewardedLoader.rewardedCallback == this) {
                rewardedLoader.rewardedCallback = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (layoutListener != null) {
            View rootView = getView();
            if (rootView != null) {
                ViewTreeObserver observer = rootView.getViewTreeObserver();
                // ViewTreeObserver throws when it is used after it stops being alive, hence this
                // check before removal.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            // Detaching the adapter releases the pager's link to the child pages; the adapter
            // itself is rebuilt in onCreateView.
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (tabLayout != null) {
            // Tabs are rebuilt by setupViewPager from the adapter whenever the view is created
            // again.
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
        if (toolbar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, null);
            toolbar = null;
        }
        if (anchorView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(anchorView, null);
            anchorView = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView.removeAllViews();
            errorView = null;
        }
        if (errorProgressBar != null) {
            errorProgressBar = null;
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(null);
            searchButton = null;
        }
        if (proButton != null) {
            proButton.setOnClickListener(null);
            proButton = null;
        }
        if (progressIndicator != null) {
            progressIndicator = null;
        }
        if (titleText != null) {
            titleText = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        hostActivity = null;
        bannerAdView = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // The lookup is wrapped in a try because any exception here must not block the tag
            // search that follows.
            boolean isPremium = SessionManager.getInstance().isAdFreePurchased();
            if (isPremium) {
                // Purchasing while this screen was paused hides the banner immediately; the
                // reverse case does not show it again here.
                if (bannerAdView != null) {
                    bannerAdView.setVisibility(View.GONE);
                }
            }
            if (isAdFree != isPremium) {
                isAdFree = isPremium;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Handle tag auto-search when coming back from CollectionFragment
        if (fromCollection && pendingTagName != null && !pendingTagName.isEmpty()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            if (pagerAdapter != null) {
                Fragment currentFragment = pagerAdapter.currentFragment;
                // The pager's current fragment is checked after the jump to tab 0; if it is not
                // the search page yet, the tag is dropped, because the flags below are reset in
                // every case.
                if (currentFragment instanceof SearchStickerFragment) {
                    SearchStickerFragment searchFragment = (SearchStickerFragment) currentFragment;
                    searchFragment.tagQuery = pendingTagName;
                    if (!searchFragment.tagQuery.isEmpty()) {
                        searchFragment.editSearchSticker.setText(searchFragment.tagQuery);
                        // Puts the cursor after the last character, so that further typing appends
                        // to the tag.
                        searchFragment.editSearchSticker.setSelection(searchFragment.editSearchSticker.getText().length());
                        searchFragment.focusSearchField();
                        searchFragment.setSearchQuery(searchFragment.tagQuery);
                    }
                }
            }
            // Resetting both values makes each result trigger at most one search, even across
            // later resumes.
            fromCollection = false;
            pendingTagName = "";
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, which matches the non-empty check that onCreate applies
        // when restoring under the same key.
        if (catalogList != null && !catalogList.isEmpty()) {
            outState.putSerializable("catalog_items_state", catalogList);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both banner and rewarded ads are set up only for users who have not bought the ad-free
        // option.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            if (bannerAdView != null && isActivityReady(hostActivity) && isAdded()) {
                // Of all orientations, only 1 gets a banner; for other values, bannerAdView is
                // left as laid out.
                if (orientation == 1) {
                    AdManager.getInstance().loadBanner(bannerAdView, hostActivity, null);
                }
            }

            AdManager manager = AdManager.getInstance();
            if (manager != null) {
                manager.preload(3);
                AdLoader loader = manager.getRewardedManager();
                // A rewarded ad is loaded only when none is held yet. Registering this fragment as
                // the callback routes onUserEarnedReward and onAdComplete here; onDestroy removes
                // the registration.
                if (loader == null || loader.rewardedAd == null) {
                    AdLoader rewAdLoader = manager.getRewardedManager();
                    if (rewAdLoader != null) {
                        rewAdLoader.rewardedCallback = this;
                        rewAdLoader.load();
                    }
                }
            }
        }
        if (view.getViewTreeObserver() != null) {
            // Layout listener
            layoutListener = new GlobalLayoutListener(view, 0, this);
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        // The title depends on the connectivity check inside isActivityReady, so offline the title
        // text stays as the layout set it. Type 4 has no title case.
        if (isActivityReady(hostActivity)) {
            switch (logoStickerType) {
                case 1:
                    titleText.setText(getString(R.string.graphics));
                    break;
                case 2:
                    titleText.setText(getString(R.string.shape));
                    break;
                case 3:
                    titleText.setText(getString(R.string.text_art));
                    break;
            }
        }
        // The pick-image button is always hidden on this screen.
        if (pickImageButton != null) {
            pickImageButton.setVisibility(View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        if (proButton != null) {
            proButton.setOnClickListener(this);
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }
        // With a list from the cache or saved state, the pager is built with no request; otherwise
        // a fetch with the full-screen progress indicator starts.
        if (catalogList != null && !catalogList.isEmpty()) {
            setupViewPager(catalogList);
            updateEmptyView(this);
        } else {
            fetchCatalog(true);
        }
        if (isActivityReady(hostActivity)) {
            // setTooltipText exists only from API 26 (Android O) on; older devices simply get no
            // tooltip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switch (logoStickerType) {
                    case 1:
                        searchButton.setTooltipText(hostActivity.getString(R.string.txt_search_graphics));
                        break;
                    case 2:
                        searchButton.setTooltipText(hostActivity.getString(R.string.txt_search_shapes));
                        break;
                    case 3:
                        searchButton.setTooltipText(hostActivity.getString(R.string.txt_search_text_arts));
                        break;
                    case 4:
                        searchButton.setTooltipText(hostActivity.getString(R.string.txt_search_background));
                        break;
                }

            }
        }
        if (viewPager != null) {
            // The listener is added after the pager setup and receives this fragment as its
            // argument.
            viewPager.addOnPageChangeListener(new PageChangeListener(this));
        }
    }

    /**
     * Despite its name, it returns true only when the network is connected and the fragment is
     * added; the activity argument is used only for the connectivity check.
     */
    public final boolean isActivityReady(Activity activity) {
        return NetworkUtils.isConnected(activity) && isAdded();
    }

    /**
     * Builds the same catalog request as fetchCatalog, with two differences: an unsupported
     * sticker type returns without sending anything, and the request is queued only when
     * isActivityReady holds.
     */
    public final void loadCatalog(Boolean showProgress) {
        String url = ApiEndpoints.catalogEndpoint;
        PageRequest postData = new PageRequest();
        if (isAdded()) {
            switch (logoStickerType) {
                case 1:
                    // The sub-category id is stored as a string resource and parsed, so a
                    // non-numeric value would throw NumberFormatException here.
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.graphics_sub_cat_id)));
                    break;
                case 2:
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.shapes_sub_cat_id)));
                    break;
                case 3:
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.text_art_sub_cat_id)));
                    break;
                default:
                    // unsupported sticker type: no request is made
                    return;
            }
        }
        // Maps the session's caching flag to 1 or 0 and sends it in the request body.
        int cacheExpTime = SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0;
        postData.setIsCacheEnabled(cacheExpTime);
        String googleId = SessionManager.getInstance().getSessionToken();
        // Without a session token, a login request is sent instead and no catalog request is made
        // on this call.
        if (TextUtils.isEmpty(googleId)) {
            requestLogin();
            return;
        }
        String requestBody = new Gson().toJson(postData);
        if (showProgress) {
            // show progress
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
        }
        HashMap<String, String> headers = new HashMap<>();
        String authToken = "Bearer " + googleId;
        headers.put("Authorization", authToken);
        if (isActivityReady(hostActivity)) {
            GsonRequest<GetAllCatalogResponse> okGsonRequest = new GsonRequest<>(url, requestBody, GetAllCatalogResponse.class, headers, new CatalogResponseListener(this), new CatalogResponseErrorListener(this, showProgress));
            okGsonRequest.addQueryParam("api_name", url);
            // When caching is chosen, the response stays fresh for 86400000 ms, which is 24 hours.
            // Otherwise, the existing entry under the same key is invalidated with fullExpire
            // false, which in Volley keeps it usable but forces a refresh.
            if (CacheDecider.shouldCache(okGsonRequest, requestBody)) {
                okGsonRequest.setCacheTtl(86400000L);
            } else {
                MyVolley.getInstance(hostActivity).getRequestQueue().getCache().invalidate(okGsonRequest.getCacheKey(), false);
            }
            okGsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            okGsonRequest.setTag("StickerOptFragment_requests");
            MyVolley.getInstance(hostActivity).addRequest(okGsonRequest);

        }
    }

    public final void pickImage() {
        // Premium users skip the picker and get the current page's result delivered at once.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            refreshFragments();
            return;
        }
        // Without a connection, the call does nothing.
        if (NetworkUtils.isConnected(hostActivity)) {
            AssetPicker.pick(hostActivity, "asset_select", new DelayedAction(this, 3));
        }
    }

    public final void loadBackgroundImage(String photoAssetUri) {
        // This does nothing unless the fragment is ready, both views are still bound, and the URI
        // is non-empty.
        if (isActivityReady(hostActivity)) {
            if (tabLayout != null && anchorView != null) {
                if (photoAssetUri != null && !photoAssetUri.isEmpty()) {
                    com.bumptech.glide.g.showAnchoredSnackbar(hostActivity, tabLayout, anchorView, photoAssetUri);
                }
            }
        }
    }

    public final void refreshFragments() {
        // The current page decides the action: a catalog page returns its result, a search page
        // finishes with its selected image, and any other page is ignored.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.currentFragment;
            if (fragment instanceof StickerItemFragment) {
                // Call the refresh method on the current fragment
                ((StickerItemFragment) fragment).returnResult();
            }
            if (fragment instanceof SearchStickerFragment) {
                // Call the finish method on the current fragment
                ((SearchStickerFragment) fragment).finishWithSelectedImage();
            }
        }
    }


    public final void setupViewPager(List<CatalogItem> catalogList) {
        try {
            // Clearing the adapter first lets this method run again without duplicating tabs.
            pagerAdapter.reset();
            SearchStickerFragment searchStickerFragment = new SearchStickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("orientation", orientation);
            bundle.putInt("logo_sticker_type", logoStickerType);
            // The search tab gets the field catalogList, while the catalog tabs below come from
            // the parameter; the one call shown passes the field, so both match.
            bundle.putSerializable("catalog_list", this.catalogList);
            bundle.putString("category_name", "search");
            if (analyticEventParamName != null && !analyticEventParamName.isEmpty()) {
                bundle.putString("analytic_event_param_name", analyticEventParamName);
            }
            searchStickerFragment.setArguments(bundle);
            String tabName = "Search";
            pagerAdapter.addFragment(searchStickerFragment, tabName);
            // For example, three catalogs give five tabs: search at 0, catalogs at 1 to 3, and the
            // collection page at 4.
            for (CatalogItem item : catalogList) {
                StickerItemFragment stickerItemFragment = createStickerItemFragment(item);
                // A null catalog name would leave a blank tab title, so "Unnamed" is used in its
                // place.
                String catalogTabName = item.getName() != null ? item.getName() : "Unnamed";
                pagerAdapter.addFragment(stickerItemFragment, catalogTabName);
            }
            //add collection tab
            CollectionFragment collectionFragment = createCollectionFragment();
            String tabNameCollection = "Collection";
            pagerAdapter.addFragment(collectionFragment, tabNameCollection);
            // Setup ViewPager
            viewPager.setAdapter(pagerAdapter);
            // Setup TabLayout with ViewPager
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSmoothScrollingEnabled(true);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Used for the first load and for the error-view retry. Unlike loadCatalog, a sticker type
     * outside 1 to 3 does not stop the request; the body is then sent without a sub-category id.
     */
    public final void fetchCatalog(boolean showProgress) {
        String url = ApiEndpoints.catalogEndpoint;
        PageRequest postData = new PageRequest();
        if (isAdded()) {
            switch (logoStickerType) {
                case 1:
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.graphics_sub_cat_id)));
                    break;
                case 2:
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.shapes_sub_cat_id)));
                    break;
                case 3:
                    postData.setSubCategoryId(Integer.parseInt(getString(R.string.text_art_sub_cat_id)));
                    break;
            }
        }
        int cacheExpTime = SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0;
        postData.setIsCacheEnabled(cacheExpTime);
        String googleId = SessionManager.getInstance().getSessionToken();
        // As in loadCatalog, a missing token sends a login request instead, and nothing is queued
        // for the catalog.
        if (TextUtils.isEmpty(googleId)) {
            requestLogin();
            return;
        }
        // Start loading
        if (showProgress) {
            // Retries pass false, so only the error view's own spinner is shown during them.
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
        }
        String requestBody = new Gson().toJson(postData, PageRequest.class);
        HashMap<String, String> headers = new HashMap<>();
        String authToken = "Bearer " + googleId;
        headers.put("Authorization", authToken);
        GsonRequest<GetAllCatalogResponse> okGsonRequest =
                new GsonRequest<>(url, requestBody, GetAllCatalogResponse.class, headers, new CatalogResponseListener(this), new CatalogResponseErrorListener(this, showProgress));
        okGsonRequest.addQueryParam("api_name", url);
        Cache.Entry cacheEntry = MyVolley.getInstance(hostActivity).getRequestQueue().getCache().get(okGsonRequest.getCacheKey());
        if (cacheEntry != null && !cacheEntry.isExpired()) {
            okGsonRequest.getCacheKey();
        } else if (cacheEntry != null) {
            okGsonRequest.getCacheKey();
        } else {
            okGsonRequest.getCacheKey();
        }
        // The same rule as in loadCatalog: a 24-hour TTL when caching is chosen, otherwise a soft
        // invalidation of the stored entry, so the next response replaces it.
        if (CacheDecider.shouldCache(okGsonRequest, requestBody)) {
            okGsonRequest.setCacheTtl(86400000L);
        } else {
            MyVolley.getInstance(hostActivity).getRequestQueue().getCache().invalidate(okGsonRequest.getCacheKey(), false);
        }
        // A 60-second first timeout with one retry at 120 seconds, under the shared tag so that
        // onDestroy can cancel the request.
        okGsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        okGsonRequest.setTag("StickerOptFragment_requests");
        MyVolley.getInstance(hostActivity).addRequest(okGsonRequest);
    }

}
