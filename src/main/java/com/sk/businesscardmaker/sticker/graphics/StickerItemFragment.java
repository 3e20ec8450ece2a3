/*
 * Shows one catalog's stickers in a paged grid loaded from the server and hands the chosen
 * sticker's image path back to the calling activity. onViewCreated builds the grid and a
 * StickerAdapter over the shared items list, then getPageItem(1) sends either a page request (when
 * a session token exists) or a login request; both are built with handler objects that receive
 * this fragment and the page number. finishPageLoad and onPageLoaded run after a page arrives:
 * they strip placeholder rows (a trailing null or an entry with image id -11) and move on or show
 * the error view. Taps arrive in onBackgroundSelected, which either lets the parent
 * StickerOptFragment pick the image or opens the paywall. returnResult packs the path into the
 * activity result.
 */
package com.sk.businesscardmaker.sticker.graphics;

import com.sk.businesscardmaker.R;

import ak.DelayedArrowAction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.DeviceNameDialog;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;
import com.sk.businesscardmaker.sticker.StickerActivityPortrait;
import com.sk.businesscardmaker.ui.base.ProgressFragment;

import listeners.CatalogErrorListener;
import de.TemplateResponseHandler;
import de.CanvasInitRunnable;
import de.ShadowOptionListener;

import api.ApiEndpoints;

import ee.StickerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


import listeners.FrameLoadListener;
import callbacks.BackgroundPickerListener;

import images.ImageLoader;
import utils.NetworkUtils;
import colortools.ColorToolsChangeListener;

/**
 * The fragment registers itself as the adapter's dataListener and itemListener, so page and tap
 * callbacks come back here; the lint suppression covers the many full notifyDataSetChanged calls.
 */
@SuppressLint("NotifyDataSetChanged")
public class StickerItemFragment extends ProgressFragment
        implements FrameLoadListener, BackgroundPickerListener {

    public RecyclerView recyclerView;
    public ImageView bottomTopImage;
    public TextView progressIndicator;
    public RelativeLayout errorView;
    public RelativeLayout emptyView;
    public ProgressBar errorProgressBar;

    /**
     * Read from the arguments and sent as the catalog id in every page request.
     */
    public int catalogId;
    public StickerAdapter adapter;
    /**
     * Keeps 1 only when there are no arguments; onCreate otherwise reads it with a default of 0.
     */
    public int orientation = 1;
    public boolean isFree = false;

    public Activity hostActivity;
    /**
     * When true, the result intent also carries logoStickerType.
     */
    public boolean stickerReplace = false;
    public int logoStickerType;

    /**
     * Passed to the StickerAdapter constructor; this class never adds to it, but clears it and
     * removes placeholder rows, notifying the adapter of each removal by index.
     */
    public final ArrayList<BgImage> items = new ArrayList<>();

    public String imagePath = "";
    public String selectedImageId = "";
    /**
     * Set on the first tap that carries a path; this class never clears it, so later taps return
     * early while it stays true.
     */
    public boolean selectionHandled;

    /**
     * Main-looper handler that runs delayedAction 500 ms after an accepted tap; both are cancelled
     * and nulled in onDestroy and onDetach.
     */
    public Handler handler;
    public DelayedArrowAction delayedAction;

    // Clears placeholders after a page response and shows the empty state when nothing was loaded.
    public static void finishPageLoad(StickerItemFragment fragment, int page, boolean nextPageRequested) {
        // Removes a trailing null loading row, then marker rows, then shows the error view when
        // page 1 left the list empty. For [a, b, null], index 2 is removed and notified at 2.
        fragment.removeLoadingPlaceholder();
        fragment.removeTrailingPlaceholders();
        fragment.updatePageState(page);

        RecyclerView recyclerView = fragment.recyclerView;
        StickerAdapter adapter = fragment.adapter;
        // Only a follow-up page request clears the adapter's loading flag.
        if (nextPageRequested && recyclerView != null && adapter != null) {
            adapter.isLoading = false;
            // The loading row was already removed and notified at its own index by
            // removeLoadingPlaceholder above, so no further removal is notified.
        }
    }

    @Override
    public void onPageLoaded(int page, boolean nextPageRequested) {
        if (recyclerView != null) {
            // Posting defers the refresh to the RecyclerView's UI queue, after the current layout
            // pass.
            recyclerView.post(() -> adapter.notifyDataSetChanged());
        }
        if (nextPageRequested) {
            // Requests the page number it was given, without forcing the progress indicator.
            getPageItem(page, false);
        } else if (recyclerView != null) {
            // Redraws the adapter's last data position, e.g. 40 when getDataSize returns 41.
            recyclerView.post(() -> adapter.notifyItemChanged(adapter.getDataSize() - 1));
        }
    }

    private void updatePageState(int page) {
        // Only page 1 decides emptiness; an empty later page leaves the grid as it is.
        if (page != 1) {
            return;
        }

        if (items == null || items.isEmpty()) {
            showEmptyOrErrorState();
        }
    }

    @Override
    public void onItemClicked(int position, Object item) {

    }

    @Override
    public void onBackgroundSelected(Object background, String imagePath, int position) {
        // Empty paths return before selectionHandled is set, so such taps do not block later ones.
        if (imagePath == null || imagePath.isEmpty()) {
            return;
        }
        if (selectionHandled) {
            return;
        }
        selectionHandled = true;
        if (handler != null && delayedAction != null) {
            handler.postDelayed(delayedAction, 500);
        }
        BgImage bgImage = (BgImage) background;
        this.imagePath = imagePath;
        selectedImageId = String.valueOf(items.get(position).getImgId());
        // The condition reduces to "purchased or the sticker's isFree flag is 1".
        if (SessionManager.getInstance().isAdFreePurchased()
                || !SessionManager.getInstance().isAdFreePurchased() && bgImage.getIsFree() == 1) {
            notifyParentSelection();
            return;
        }
        String id = String.valueOf(bgImage.getImgId());
        //get sticker Ids
        String[] stickerIds = SessionManager.getInstance().getStickerFreeIds();
        // Free ids are matched by string equality with the image id; for id 57, no purchase,
        // isFree 0 and free ids ["12","57"], the second entry matches and the parent is notified.
        if (stickerIds != null) {
            for (String freeId : stickerIds) {
                if (freeId != null && freeId.equals(id)) {
                    notifyParentSelection();
                    return;
                }
            }
        }

        // Offline, a locked sticker does nothing.
        if (!NetworkUtils.isAvailable(hostActivity)) {
            return;
        }
        if (hostActivity instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) hostActivity;
            // showIfAbsent is given the tag "sticker_pro".
            PaywallBottomSheetFragment.showIfAbsent(fa.getSupportFragmentManager(), "sticker_pro");
        }

    }


    public void returnResult() {
        // Requires network and a non-blank path; otherwise the activity stays open.
        if (!NetworkUtils.isAvailable(hostActivity) || imagePath == null
                || imagePath.trim().isEmpty()) {
            return;
        }

        // The result intent names StickerActivityPortrait and carries img_path and orientation.
        Intent data = new Intent(hostActivity, StickerActivityPortrait.class);
        data.putExtra("img_path", imagePath);

        if (!stickerReplace) {
            data.putExtra("orientation", orientation);
        } else {
            data.putExtra("orientation", orientation);
            data.putExtra("logo_sticker_type", logoStickerType);
        }
        // RESULT_OK goes to whoever started the host activity, then the host activity closes.
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = activity;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs network and an attached fragment before touching resources or the adapter.
        if (!NetworkUtils.isAvailable(hostActivity) || !isAdded()) return;
        if (recyclerView != null) {


            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // Re-reads the span count from resources so the grid's columns follow the new
                // configuration without a new adapter.
                int spanCount = requireContext().getResources().getInteger(R.dimen.sticker_grid_span_count);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanCount(spanCount);
            }
            if (adapter != null) {
                Activity activity = hostActivity;
                if (NetworkUtils.isAvailable(activity)) {
                    adapter.refreshLayout(hostActivity);
                    // A full redraw is done only when the adapter has a footer.
                    if (adapter.footer != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DeviceNameDialog(hostActivity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to 0 or false, so catalogId 0 is sent when no catalog is
            // given.
            catalogId = bundle.getInt("catalog_id", 0);
            orientation = bundle.getInt("orientation", 0);
            isFree = bundle.getBoolean("is_free", false);
            logoStickerType = bundle.getInt("logo_sticker_type", 0);
            bundle.getString("analytic_event_param_name");
            bundle.getString("category_name");
            stickerReplace = bundle.getBoolean("sticker_replace", false);
        }

        // The main looper makes delayedAction run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        delayedAction = new DelayedArrowAction(this, 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views; listeners and the adapter are wired in onViewCreated.
        View view = inflater.inflate(R.layout.sticker_list, container, false);
        recyclerView = view.findViewById(R.id.listAllBg);
        bottomTopImage = view.findViewById(R.id.imgBottomTop);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);

        TextView errorText = view.findViewById(R.id.labelError);
        errorText.setText(R.string.err_error_list);
        return view;
    }


    @Override
    public void onDestroy() {
        // onDestroy and onDetach do the same cleanup; whichever runs second finds the handler
        // fields null and skips the cancel.
        super.onDestroy();
        hostActivity = null;
        boolean hasItems = items != null;
        if (hasItems) {
            items.clear();
        }
        boolean hasHandler = handler != null;
        if (hasHandler && delayedAction != null) {
            handler.removeCallbacks(delayedAction);
            handler = null;
            delayedAction = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Detaching the adapter and clearing its dataListener drops the adapter's link back to
            // this fragment once the view is gone.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        boolean hasAdapter = adapter != null;
        if (hasAdapter) {
            adapter.dataListener = null;
            adapter = null;
        }
        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (errorView != null) {
            errorView.removeAllViews();
            errorView.setOnClickListener(null);
            errorView = null;
        }
        // Nulled views make later callbacks, such as finishPageLoad, take their null-check paths
        // instead of touching dead views.
        errorProgressBar = null;
        progressIndicator = null;

        bottomTopImage = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        boolean hasItems = items != null;
        if (hasItems) {
            items.clear();
        }
        boolean hasHandler = handler != null;
        if (hasHandler && delayedAction != null) {
            handler.removeCallbacks(delayedAction);
            handler = null;
            delayedAction = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With isFree false and a purchase recorded, freeStatus becomes true; the new value then
        // goes to the field, the arguments and the adapter, followed by a full redraw.
        boolean freeStatus = !this.isFree && SessionManager.getInstance().isAdFreePurchased();
        // An unchanged status skips the redraw.
        if (freeStatus == this.isFree) {
            return;
        }
        this.isFree = freeStatus;
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("is_free", freeStatus);
        }
        if (adapter != null) {
            adapter.isFree = freeStatus;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (bottomTopImage != null) {
            bottomTopImage.setOnClickListener(v -> returnResult());
        }
        if (errorView != null) {
            errorView.setOnClickListener(v -> {
                // Tapping the error view retries page 1.
                getPageItem(1, false);
            });
        }

        if (recyclerView != null) {
            // Offline or detached, no layout manager or adapter is created; adapter stays null,
            // yet the list is still cleared and page 1 still requested.
            if (NetworkUtils.isAvailable(hostActivity) && isAdded()) {
                int spanCount = requireContext().getResources().getInteger(R.dimen.sticker_grid_span_count);
                recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, spanCount, GridLayoutManager.VERTICAL, false));
                ImageLoader imageLoader = new ImageLoader(hostActivity.getApplicationContext(),
                        ContextCompat.getDrawable(hostActivity, R.drawable.ic_poster_branding));
                adapter = new StickerAdapter(hostActivity, recyclerView, imageLoader, items);
                adapter.isFree = this.isFree;
                adapter.dataListener = this;
                recyclerView.setAdapter(adapter);
                adapter.toolsChangeListener = new ColorToolsChangeListener(this, 7);
                adapter.itemListener = this;

            }
        }
        // Clearing first makes page 1 start from an empty list, which also makes getPageItem show
        // the progress indicator.
        items.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getPageItem(1, false);
    }

    public void getPageItem(int page, boolean showLoadingIndicator) {
        // Drops marker rows left by an earlier load before a new request.
        removeTrailingPlaceholders();
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
        // The indicator shows for an explicit request, or for page 1 on an empty list.
        if (showLoadingIndicator || (page == 1 && items.isEmpty())) {
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
        }
        String token = SessionManager.getInstance().getSessionToken();
        // A stored session token allows the page request; without one, the login request is sent.
        if (!TextUtils.isEmpty(token)) {
            loadPageData(token, page, showLoadingIndicator);
        } else {
            loadLoginData(page, showLoadingIndicator);
        }
    }

    private void loadPageData(String token, int page, boolean showLoadingIndicator) {
        PageRequest pageRequest = new PageRequest();
        pageRequest.setPage(page);
        // Each page asks for 40 items.
        pageRequest.setItemCount(40);
        pageRequest.setCatalogId(catalogId);
        pageRequest.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);

        // The same JSON is used as the request body and, below, as the request_json query
        // parameter.
        String requestBody = new Gson().toJson(pageRequest, PageRequest.class);
        if (adapter != null) {
            adapter.requestPending = false;
        }
        String apiName = ApiEndpoints.stickerCategoryEndpoint;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);

        // The success handler receives the page number; the error handler also receives
        // showLoadingIndicator.
        GsonRequest<StickerCategoryResponse> request = new GsonRequest<>(
                apiName,
                requestBody,
                StickerCategoryResponse.class,
                headers,
                new TemplateResponseHandler(this, page),
                new CanvasInitRunnable(this, page,showLoadingIndicator)
        );

        // The request is built first, but nothing is sent when offline or detached; the indicator
        // keeps whatever state getPageItem gave it.
        if (!NetworkUtils.isAvailable(hostActivity) || !isAdded()) {
            return;
        }

        request.addQueryParam("api_name", apiName);
        request.addQueryParam("request_json", requestBody);
        request.setShouldCache(true);

        if (SessionManager.getInstance().isApiCachingEnabled()) {
            // 86,400,000 ms is 24 hours of cache life.
            request.setCacheTtl(86400000L);
        } else {
            // With caching off, the stored entry for this cache key is invalidated (fullExpire
            // false), so the response comes from the network.
            MyVolley.getInstance(hostActivity.getApplicationContext())
                    .getRequestQueue().getCache().invalidate(request.getCacheKey(), false);
        }

        // A 60 s timeout with one retry; Volley adds timeout × 1.0 before retrying, so the retry
        // waits up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        MyVolley.getInstance(hostActivity).addRequest(request);
    }

    private void loadLoginData(int page, boolean showLoadingIndicator) {
        String apiName = ApiEndpoints.loginEndpoint;
        // The login body is an empty JSON object, sent without headers and never cached.
        String requestBody = "{}";

        GsonRequest<DoLoginResponse> request = new GsonRequest<>(
                apiName,
                requestBody,
                DoLoginResponse.class,
                null,
                new ShadowOptionListener(this, page, showLoadingIndicator),
                new CatalogErrorListener(this, 1)
        );

        if (!NetworkUtils.isAvailable(hostActivity) || !isAdded()) {
            return;
        }

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        MyVolley.getInstance(hostActivity).addRequest(request);
    }

    public void removeLoadingPlaceholder() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
        // A null in the last slot is the loading row; any other last item is left in place.
        if (items.isEmpty()) {
            return;
        }
        int index = items.size() - 1;
        if (items.get(index) == null) {
            // A failed removal is caught and ignored, so a loading row may remain.
            try {
                items.remove(index);
                if (adapter != null) {
                    adapter.notifyItemRemoved(index);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public void removeTrailingPlaceholders() {
        // Checks only the last two positions, re-reading the size after the first check. For [a,
        // -11, null], index 2 is null and stays, then index 1 is checked and its marker removed.
        int size = items.size();
        try {
            removePlaceholderAt(size - 1);
            if (items.size() > 1) {
                removePlaceholderAt(items.size() - 2);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void removePlaceholderAt(int index) {
        // Out-of-range indexes, including -1 for an empty list, are ignored.
        if (index < 0 || index >= items.size()) {
            return;
        }
        BgImage obj = items.get(index);
        boolean nullObj = obj == null;
        // Image id -11 marks a placeholder row; the null checks come before the Integer is unboxed
        // for the comparison.
        if (!nullObj && obj.getImgId() != null
                && obj.getImgId() == -11) {
            items.remove(index);
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
            }
        }
    }


    public void notifyParentSelection() {
        Fragment parentFragment = getParentFragment();
        // Only a StickerOptFragment parent is told to pick the image; under any other parent
        // nothing happens.
        if (NetworkUtils.isAvailable(hostActivity) && isAdded() && parentFragment instanceof StickerOptFragment) {
            ((StickerOptFragment) parentFragment).pickImage();
        }
    }

    public void showEmptyOrErrorState() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
        // All three views must still exist, which fails once onDestroyView has run.
        if (errorView == null || errorProgressBar == null || emptyView == null) {
            return;
        }
        boolean hasItems = items != null && !items.isEmpty();
        // The error view, with its retry tap, stands for the empty state too; emptyView is hidden
        // in every case.
        errorView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        errorProgressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }
}
