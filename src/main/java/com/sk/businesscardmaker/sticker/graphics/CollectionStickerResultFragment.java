/*
 * Shows one sticker catalog as a paged grid and hands a chosen sticker's file path back to the
 * host activity as its result. onViewCreated sets up the banner and rewarded ads, builds the grid
 * adapter over the images list and requests page 1. loadPage first sends a login request when no
 * session token is stored; otherwise it posts an authorized catalog request whose listeners
 * receive this fragment and the page number. finishLoading and the two remove helpers trim
 * trailing loading and placeholder rows before the empty state is decided. A tap runs
 * onAssetPicked, which stops at locked stickers, then selectImage and returnResult; a rewarded ad
 * unlocks a sticker through onPurchaseEvent followed by onRewardEarned.
 */
package com.sk.businesscardmaker.sticker.graphics;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;

import listeners.CatalogErrorListener;
import listeners.FragmentRunnable;
import listeners.LoginSuccessListener;
import listeners.PageErrorListener;
import listeners.PageSuccessListener;
import listeners.ViewClickListener;

import api.ApiEndpoints;

import adapters.StickerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import adevents.AdClosedEvent;
import com.google.android.gms.ads.AdError;

import com.google.android.gms.ads.rewarded.RewardItem;

import images.ImageLoader;

import utils.NetworkUtils;
import utils.ToastUtils;

import ads.AdCallback;
import ads.AdLoader;
import ads.AdManager;


import picker.AssetPicker;

import callbacks.BackgroundPickerListener;
import listeners.FrameLoadListener;

/**
 * The fragment is registered as the adapter's item and page listener and as the rewarded ad's
 * callback, so those objects report back through the overriding methods below.
 */
public class CollectionStickerResultFragment extends BaseFragment implements BackgroundPickerListener, AdCallback, FrameLoadListener {

    /**
     * Sent as the item count of every catalog page request.
     */
    private static final int ITEM_PER_PAGE = 40;

    public BaseFragmentActivity activity;
    public RecyclerView recyclerView;
    public StickerAdapter adapter;
    public ImageView bottomTopImage;
    public TextView progressIndicator;

    public int catalogId;
    /**
     * Stays 1 when no arguments are given. The banner is loaded only when it is 1, and the value
     * is passed back in the result intent.
     */
    public int orientation = 1;
    /**
     * When true, onAssetPicked skips the lock check for every sticker in this catalog; the value
     * is also copied into the adapter.
     */
    public boolean isFree = false;

    public RelativeLayout errorView, emptyView;
    public LinearLayout anchorView;
    public FrameLayout bannerAdView;

    public String catalogName = "";
    /**
     * The list given to the adapter. A trailing null entry is what removeLoadingItem removes, and
     * a trailing id of -11 is what removePlaceholderItem removes.
     */
    public final ArrayList<BgImage> images = new ArrayList<>();

    /**
     * Kept as a string because it is matched against the stored free-id strings; onRewardEarned
     * parses it back to an int.
     */
    public String selectedImageId = "", imagePath = "";
    /**
     * Set by onAssetPicked, which then ignores further picks for as long as it stays true.
     */
    public boolean busy = false;
    /**
     * Created in onCreate and nulled in onDestroyView, so runnables posted through it after the
     * view is gone are skipped by the null checks.
     */
    public Handler handler;
    /**
     * Links the two reward callbacks: onPurchaseEvent sets it, and onRewardEarned acts only while
     * it is set.
     */
    public boolean rewardPending = false;
    public int logoStickerType;

    // --- Lifecycle ---
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The inherited hostActivity is read only after super.onAttach, so it reflects the newly
        // attached host.
        activity = hostActivity;
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is resized once the fragment is detached or its activity is no longer valid.
        if (!NetworkUtils.isActivityValid(activity) || !isAdded()) return;

        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Screen metrics are refreshed before the adapter recomputes item sizes for the new
            // configuration.
            NetworkUtils.refreshScreenWidth(activity);
            NetworkUtils.refreshScreenHeight(activity);
            // The span count comes from a resource that can differ per configuration, so the
            // existing grid manager is updated in place.
            int spanCount = activity.getResources().getInteger(R.dimen.sticker_grid_span_count);
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);

            if (adapter != null) {
                if (NetworkUtils.isActivityValid(activity)) {
                    adapter.updateItemSize(activity);
                    // A full rebind is used because the size of every cell may have changed.
                    if (adapter.items != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so delayed runnables run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, catalogId stays 0 and the other fields keep their defaults.
            catalogId = args.getInt("collection_catalog_id");
            orientation = args.getInt("orientation");
            isFree = args.getBoolean("is_free");
            logoStickerType = args.getInt("logo_sticker_type");
            args.getBoolean("is_come_from_stock_sticker");
            catalogName = args.getString("catalog_name", "");
            args.getString("analytic_event_param_name", "");
        }

        // An empty catalog name falls back to the generic collection title.
        String titleText = !catalogName.isEmpty() ? catalogName : getString(R.string.drawer_collection);
        TextView toolbarTitle = hostActivity != null ? hostActivity.toolBarTitle : null;
        if (toolbarTitle != null) toolbarTitle.setText(titleText);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.sticker_collection_new, container, false);
        recyclerView = view.findViewById(R.id.listAllBg);
        bottomTopImage = view.findViewById(R.id.imgBottomTop);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        anchorView = view.findViewById(R.id.anchorView);
        bannerAdView = view.findViewById(R.id.bannerAdView);

        ((TextView) view.findViewById(R.id.labelError)).setText(R.string.err_error_list);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Passing null removes every pending post, such as the 500 ms runnable from
            // onAssetPicked.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Users who bought ad removal skip both banner and rewarded ad setup.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            if (bannerAdView != null && NetworkUtils.isActivityValid(activity) && isAdded() && orientation == 1) {
                AdManager.getInstance().loadBanner(bannerAdView, activity, null);
            }
            AdManager adManager = AdManager.getInstance();

            if (adManager != null) {
                final int AD_TYPE_REWARDED = 3;
                adManager.preload(AD_TYPE_REWARDED);
                AdLoader rewardedAd = adManager.getRewardedManager();
                // Only when no rewarded ad is loaded yet does this fragment register as its
                // callback and start a load; an already loaded ad is left untouched.
                if (rewardedAd == null || rewardedAd.rewardedAd == null) {
                    rewardedAd = adManager.getRewardedManager();
                    if (rewardedAd != null) {
                        rewardedAd.rewardedCallback = this;
                        rewardedAd.load();
                    }
                }
            }
        }

        // When the activity is not usable, adapter stays null, and every later adapter call is
        // skipped by its null check.
        if (recyclerView != null && NetworkUtils.isActivityValid(activity) && isAdded()) {
            int spanCount = activity.getResources().getInteger(R.dimen.sticker_grid_span_count);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            adapter = new StickerAdapter(activity, recyclerView,
                    new ImageLoader(activity.getApplicationContext(), ContextCompat.getDrawable(activity, R.drawable.ic_poster_branding)), images);

            adapter.isFree = isFree;
            adapter.itemClickListener = this;
            recyclerView.setAdapter(adapter);

            adapter.actionHandler = new handlers.DialogHost(this, 7);
            adapter.pageListener = this;
        }

        if (bottomTopImage != null) {
            // Both clickable views share ViewClickListener and are told apart by its second
            // argument.
            bottomTopImage.setOnClickListener(new ViewClickListener(this, 0));
        }
        if (errorView != null) errorView.setOnClickListener(new ViewClickListener(this, 1));

        // Clearing first means page 1 starts from an empty list, so loadPage shows the progress
        // indicator for it.
        images.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        loadPage(1, false);
    }

    /**
     * With no images, the error view is shown rather than the empty view; emptyView is hidden in
     * both branches.
     */
    public final void updateEmptyState() {
        if (errorView == null || emptyView == null) return;

        if (!images.isEmpty()) {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // --- Data Loading ---
    public final void loadPage(int page, boolean isRetry) {
        // Each call removes at most one trailing placeholder, so two calls clear up to two, e.g.
        // [a, P, P] becomes [a]. Any exception is swallowed so that loading still proceeds.
        try {
            removePlaceholderItem();
            removePlaceholderItem();
        } catch (Exception ex) {
            ex.getMessage();
        }

        if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);

        String sessionToken = SessionManager.getInstance().getSessionToken();
        // Without a token, only the login request is sent, carrying the page number, and no
        // catalog request goes out on this call.
        if (sessionToken == null || sessionToken.isEmpty()) {
            GsonRequest<DoLoginResponse> loginRequest = new GsonRequest<>(
                    ApiEndpoints.loginEndpoint, "{}", DoLoginResponse.class, null,
                    new LoginSuccessListener(this, page, 0),
                    new CatalogErrorListener(this, 0)
            );
            if (NetworkUtils.isActivityValid(activity) && isAdded()) {
                loginRequest.setShouldCache(false);
                // Volley grows the timeout by the multiplier on retry, so the single retry waits
                // 60000 + 60000 × 1.0 = 120000 ms.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                MyVolley.getInstance(activity).addRequest(loginRequest);
            }
            return;
        }

        PageRequest pageReq = new PageRequest();
        pageReq.setPage(page);
        pageReq.setItemCount(ITEM_PER_PAGE);
        pageReq.setCatalogId(catalogId);
        pageReq.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);
        String jsonParams = new Gson().toJson(pageReq, PageRequest.class);

        // The full-screen indicator is used only for a first, empty load; later pages rely on rows
        // in the list.
        if (page == 1 && images.isEmpty()) {
            if (progressIndicator != null) progressIndicator.setVisibility(View.VISIBLE);
        }

        // The adapter's failure flag is cleared before each attempt, so a new request starts from
        // a clean state.
        if (adapter != null) adapter.loadFailed = false;

        final Map<String, String> authHeaders = new HashMap<>();
        authHeaders.put("Authorization", "Bearer " + sessionToken);

        GsonRequest<StickerCategoryResponse> gsonRequest = new GsonRequest<>(
                ApiEndpoints.stickerCatalogEndpoint, jsonParams, StickerCategoryResponse.class,
                authHeaders, new PageSuccessListener(this, page), new PageErrorListener(this, page)
        );

        if (NetworkUtils.isActivityValid(activity) && isAdded()) {
            gsonRequest.addQueryParam("api_name", ApiEndpoints.stickerCatalogEndpoint);
            gsonRequest.addQueryParam("request_json", jsonParams);
            gsonRequest.setShouldCache(true);

            if (SessionManager.getInstance().isApiCachingEnabled()) {
                // 86,400,000 ms is 24 hours of cache lifetime.
                long ttlMillis = 86400000L;
                gsonRequest.setCacheTtl(ttlMillis);
            } else {
                // With caching off, any stored response under this request's key is soft-expired
                // (false), so Volley refreshes it from the network instead of treating it as
                // current.
                MyVolley.getInstance(activity.getApplicationContext()).getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), false);
            }

            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            MyVolley.getInstance(activity).addRequest(gsonRequest);
        }
    }


    // --- Adapter & Callbacks ---
    @Override
    public final void onPageRequested(int currentPage, boolean isRetry) {
        // Work is posted rather than run inline, which moves it out of the adapter's current
        // callback.
        if (recyclerView != null) recyclerView.post(new FragmentRunnable(this, 0));

        // A retry reloads the same page at once, passing false so it is not treated as a retry
        // again.
        if (isRetry) {
            loadPage(currentPage, false);
        } else {
            if (recyclerView != null) recyclerView.post(new FragmentRunnable(this, 1));
        }
    }

    @Override
    public final void onPurchaseEvent(RewardItem event) { rewardPending = true; }

    @Override
    public final void onAdError(AdError error, String message) {
        // Errors without a message produce no toast.
        if (NetworkUtils.isActivityValid(activity) && isAdded() && message != null && !message.isEmpty()) {
            ToastUtils.showToast(activity, 0, message);
        }
    }

    @Override
    public final void onRewardEarned() {
        // The flag is cleared first, so a repeated call without a new purchase event does nothing.
        if (rewardPending) {
            rewardPending = false;
            SessionManager.getInstance().addStickerFreeId(selectedImageId);
            if (adapter != null) {
                for (BgImage img : images) {
                    // Only the first image whose id matches is marked free; the stored id is also
                    // saved so later picks pass the lock check.
                    if (img != null && img.getImgId() != null && img.getImgId().equals(Integer.parseInt(selectedImageId))) {
                        img.setIsFree(1);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // With the sticker now unlocked, the saved path is returned right away.
            returnResult();
        }
    }

    @Override
    public final void onAdClosed(AdClosedEvent e) {}

    @Override
    public final void onAssetPicked(Object asset, String imagePath, int index) {
        // Empty paths and taps that arrive while busy is set are ignored.
        if (imagePath != null && !imagePath.isEmpty() && !busy) {
            busy = true;
            if (handler != null) {
                handler.postDelayed(new FragmentRunnable(this, 2), 500);
            }
            BgImage bgImage = (BgImage) asset;
            this.imagePath = imagePath;
            // The id is read from images at the given index, not from the asset object.
            this.selectedImageId = String.valueOf(images.get(index).getImgId());

            SessionManager prefHelper = SessionManager.getInstance();
            if (!prefHelper.isAdFreePurchased()) {
                if (!isFree) {
                    String[] rewards = prefHelper.getStickerFreeIds();
                    // Locked unless the id is among the stored free sticker ids
                    boolean isLocked = rewards == null || rewards.length == 0 || !Arrays.asList(rewards).contains(selectedImageId);
                    // A locked sticker returns without selecting anything.
                    if (isLocked) {
                        StickerOptFragment stickerOptFragment = (StickerOptFragment) getParentFragment();
                        return;
                    }
                }
                // Reached when the catalog is free or the id is already among the stored free ids.
                selectImage();
            } else {
                selectImage();
            }
        }
    }

    public final void selectImage() {
        // Ad-free users get the result immediately; everyone else goes through
        // AssetPicker.runAfterAd with a follow-up runnable.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            returnResult();
        } else {
            if (NetworkUtils.isActivityValid(activity)) {
                AssetPicker.runAfterAd(activity, "asset_select", new FragmentRunnable(this, 4));
            }
        }
    }

    public final void returnResult() {
        if (!NetworkUtils.isActivityValid(activity)) return;
        // A blank path leaves the activity open with no result set.
        if (imagePath != null && !imagePath.trim().isEmpty()) {
            Intent data = new Intent();
            data.putExtra("img_path", imagePath);
            data.putExtra("orientation", orientation);
            // The caller receives the path under img_path and the orientation, and the activity
            // then closes.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override public final void onFrameLoaded(int index, @Nullable Object asset) {}

    // --- Helpers ---
    public static void finishLoading(CollectionStickerResultFragment fragment, int page, boolean isDataReceived) {
        // The loading row is removed before the placeholders, so a placeholder sitting just before
        // it becomes last and can be removed: [a, P, null] becomes [a, P] and then [a].
        fragment.removeLoadingItem();

        try {
            fragment.removePlaceholderItem();
            fragment.removePlaceholderItem();
        } catch (Exception ex) {
            ex.getMessage();
        }

        // The empty state is applied only when page 1 leaves the list empty, which shows the error
        // view.
        if (page == 1 && fragment.images.isEmpty()) fragment.updateEmptyState();

        if (isDataReceived && fragment.recyclerView != null && fragment.adapter != null) {
            // isLoading is reset only when data arrived. On failure it stays as it was. The loading
            // row was already removed and notified at its own index by removeLoadingItem.
            fragment.adapter.isLoading = false;
        }
    }

    public final void removeLoadingItem() {
        if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);

        // Only a null at the very end is removed, and the adapter is notified at that exact index
        // so the other rows keep their positions.
        if (!images.isEmpty() && images.get(images.size() - 1) == null) {
            try {
                int index = images.size() - 1;
                images.remove(index);
                if (adapter != null) adapter.notifyItemRemoved(index);
            } catch (Exception ex) { ex.getMessage(); }
        }
    }

    public final void removePlaceholderItem() {
        // An empty list has no trailing row to inspect.
        if (images.isEmpty()) return;

        int index = images.size() - 1;
        BgImage lastImage = images.get(index);

        // A trailing item with id -11 is a placeholder
        if (lastImage != null && lastImage.getImgId() != null && lastImage.getImgId().intValue() == -11) {
            images.remove(index);
            if (adapter != null) adapter.notifyItemRemoved(index);
        }
    }
}
