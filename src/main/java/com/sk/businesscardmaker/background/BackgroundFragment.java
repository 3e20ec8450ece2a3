/*
 * Shows a paged grid of background images for one catalog and hands the chosen image path back to
 * the host activity as its result. onCreate reads the launch arguments, onViewCreated builds the
 * grid and its adapter, then clears the list and calls loadPage(1). loadPage sends the page
 * request through Volley with a bearer token, or sends a login request first when the session has
 * no token. The result and error handlers strip the loading row and spacer rows and show the error
 * view when the first page comes back empty. onDestroyView, onDetach and onDestroy drop the views,
 * the adapter and the pending delayed load.
 */
package com.sk.businesscardmaker.background;

import com.sk.businesscardmaker.R;

import ad.BgImageAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.networking.model.StickerCategoryResponse;
import com.sk.businesscardmaker.ui.base.ProgressFragment;

import api.ApiEndpoints;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import images.ImageLoader;

import n5.ItemClickHandler;

import utils.NetworkUtils;


import callbacks.BackgroundPickerListener;

import zc.ClickListener;
import zc.ErrorListener;
import zc.LoadRunnable;
import zc.LoginErrorListener;
import zc.ResponseListener;
import zc.RetryListener;
import zc.SuccessListener;

public class BackgroundFragment extends ProgressFragment implements BackgroundPickerListener {
    public Activity hostActivity;
    public BgImageAdapter adapter;
    public ImageView bottomTopButton;
    public RecyclerView recyclerView;
    /**
     * Sent as the catalog id of every page request; stays 0 when no arguments were supplied.
     */
    public int catalogId = 0;
    /**
     * Defaults to 1 and is passed back unchanged in the result intent by returnResult.
     */
    public int orientation = 1;
    /**
     * Copied onto the adapter when it is created in onViewCreated.
     */
    public boolean isFree = false;
    /**
     * The list passed to the adapter. A null entry at the end is the loading row, which
     * removeLoadingFooter takes out, and an entry whose image id is -11 is a spacer row, which
     * removeFooters takes out.
     */
    public final ArrayList<BgImage> items = new ArrayList<>();
    public String analyticEventParamName = "";
    public String categoryName = "";
    public String secondaryName = "";
    public TextView progressIndicator;
    public RelativeLayout emptyView, errorView;
    public ProgressBar errorProgressBar;
    public Handler handler;
    /**
     * Set by scheduleLoad, which posts nothing more while this is true, so a burst of events
     * leaves at most one delayed load pending.
     */
    public boolean loadScheduled;
    public LoadRunnable loadRunnable;
    public BgImage bgImage;
    // The picked image's id and URL, read by BackgroundOptFragment.applyPendingBackground.
    public String sessionToken;
    public String pendingNavigationUri;
    /**
     * Packs the launch values into the argument bundle under the keys that onCreate reads back, so
     * that they are restored with the fragment's arguments.
     */
    public static BackgroundFragment newInstance(int catalogId, int orientation,
                                                 boolean isFree,
                                                 boolean isFromCyoImage,
                                                 float sampleWidth, float sampleHeight,
                                                 String analyticEventParamName,
                                                 String categoryName) {
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt("orientation", orientation);
        args.putBoolean("is_free", isFree);
        args.putBoolean("is_come_from_cyo_img", isFromCyoImage);
        args.putFloat("sample_width", sampleWidth);
        args.putFloat("sample_height", sampleHeight);
        args.putString("analytic_event_param_name", analyticEventParamName);
        args.putString("category_name", categoryName);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Android visibility constants are used as plain ints, 0 for VISIBLE and 8 for GONE. The null
     * check turns calls into no-ops once onDestroyView has nulled the view fields.
     */
    public static void setVisible(int visibility, View view) {
        if (view != null) view.setVisibility(visibility);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Copies the activity reference that the base class keeps into hostActivity, which
        // canLoad, the grid setup and returnResult all use.
        hostActivity = activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            catalogId = args.getInt("catalog_id");
            orientation = args.getInt("orientation", 1);
            isFree = args.getBoolean("is_free", false);
            args.getBoolean("is_come_from_cyo_img", false);
            args.getFloat("sample_width");
            args.getFloat("sample_height");
            analyticEventParamName = args.getString("analytic_event_param_name", "");
            args.getString("category_name", "");
        }
        // Bound to the main looper, so the delayed load posted by scheduleLoad runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        loadRunnable = new LoadRunnable(this, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_list, container, false);
        recyclerView = view.findViewById(R.id.listAllBg);
        bottomTopButton = view.findViewById(R.id.imgBottomTop);

        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        TextView errorMessageTextView = view.findViewById(R.id.labelError);

        if (errorMessageTextView != null) {
            errorMessageTextView.setText(R.string.err_error_list);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (bottomTopButton != null) {
            bottomTopButton.setOnClickListener(new ClickListener(this, 1));
        }
        if (errorView != null) {
            errorView.setOnClickListener(new ClickListener(this, 0));
        }

        if (recyclerView != null) {
            // When the fragment is not attached to a valid activity, no adapter is created, but
            // the list is still cleared and page 1 is still requested further down.
            if (canLoad()) {
                RecyclerView listView = recyclerView;
                int spanCount;
                // Sets the column count: 5 on a large tablet, 4 on any other tablet, 2 on a phone.
                if (NetworkUtils.isTablet(hostActivity)) {
                    spanCount = NetworkUtils.isLargeTablet(hostActivity) ? 5 : 4;
                } else {
                    spanCount = 2;
                }
                StaggeredGridLayoutManager staggeredGridLayoutManager =
                        new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                // Lets the staggered grid move items between columns to close gaps left by images
                // of different heights.
                staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

                listView.setLayoutManager(staggeredGridLayoutManager);
                recyclerView.setItemAnimator(null);
                Context appContext = hostActivity.getApplicationContext();
                Drawable placeholderDrawable = ContextCompat.getDrawable(hostActivity, R.drawable.ic_poster_branding);
                ImageLoader imageLoader = new ImageLoader(appContext, placeholderDrawable);
                adapter = new BgImageAdapter(hostActivity, recyclerView, imageLoader, items);
                adapter.isFree = isFree;
                adapter.listener = this;
                adapter.clickHandler = new ItemClickHandler(this, 26);
                adapter.retryListener = new RetryListener(this);
                recyclerView.setAdapter(adapter);
            }
        }
        // Empties the list before the first request, so loadPage sees an empty list on page 1 and
        // shows the progress indicator.
        items.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        loadPage(1);
    }

    public final boolean canLoad() {
        return NetworkUtils.isValidContext(hostActivity) && isAdded();
    }

    public final void loadPage(int page) {
        removeFooters();
        setVisible(8, progressIndicator);
        // The full-screen indicator appears only for the first page of an empty list. Later pages
        // leave it hidden.
        if (page == 1 && items.isEmpty()) setVisible(0, progressIndicator);
        String sessionToken = SessionManager.getInstance().getSessionToken();
        // With no session token, only a login request goes out, with an empty JSON body. Its
        // listener receives the page number, and no page data is requested on this call.
        if (TextUtils.isEmpty(sessionToken)) {
            Request<?> request = new GsonRequest<>(
                    ApiEndpoints.loginEndpoint, "{}", DoLoginResponse.class, null,
                    new ResponseListener(this, page), new LoginErrorListener(this));
            if (canLoad()) {
                request.setShouldCache(false);
                // 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry waits
                // the same 60 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                MyVolley.getInstance(hostActivity).addRequest(request);
            }
        } else {
            if (adapter != null) adapter.allLoaded = false;
            PageRequest pageRequest = new PageRequest();
            pageRequest.setPage(page);
            // Each page asks for 40 images, and the request is flagged as a background-image
            // request.
            pageRequest.setItemCount(40);
            pageRequest.setCatalogId(catalogId);
            pageRequest.setPackageName(getString(R.string.app_package_name));
            pageRequest.setIsBackground(1);
            pageRequest.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);
            String requestJson = new Gson().toJson(pageRequest, PageRequest.class);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Authorization", "Bearer " + sessionToken);
            String apiName = ApiEndpoints.categoryImagesEndpoint;

            GsonRequest<?> gsonRequest = new GsonRequest<>(
                    apiName, requestJson, StickerCategoryResponse.class, hashMap,
                    new SuccessListener(this, page), new ErrorListener(this, page));

            // Both requests are built in every case, but they are queued only while the fragment
            // is still attached to a valid activity.
            if (canLoad()) {
                gsonRequest.addQueryParam("api_name", apiName);
                gsonRequest.addQueryParam("request_json", requestJson);
                gsonRequest.setShouldCache(true);
                if (SessionManager.getInstance().isApiCachingEnabled()) {
                    // With caching on, the response is kept for 86400000 ms, which is 24 hours.
                    gsonRequest.setCacheTtl(86400000L);
                } else {
                    // With caching off, Volley's invalidate with fullExpire false only
                    // soft-expires any stored entry for this key. The entry stays stored but is
                    // refreshed from the network.
                    MyVolley.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), false);
                }
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                MyVolley.getInstance(hostActivity).addRequest(gsonRequest);
            }
        }
    }
    public final void scheduleLoad(Object item) {
        // Only BgImage items trigger a load. Other event payloads, including null, are ignored.
        if (!loadScheduled && item instanceof BgImage && canLoad()) {
            loadScheduled = true;
            if (handler != null && loadRunnable != null) {
                handler.postDelayed(loadRunnable, 500L);
            }
        }
    }

    @Override
    public final void onItemEvent(Object item, String eventType, int position) {
    }

    @Override
    public final void onIndexedEvent(int eventType, Object eventData) {
        // The event type is ignored, so every indexed event goes through the same checks in
        // scheduleLoad.
        scheduleLoad(eventData);
    }

    /**
     * Produces the lowercase hex MD5 of the UTF-8 bytes, two digits per byte, so a 16-byte digest
     * gives 32 characters.
     */
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Byte values are formatted as unsigned: a byte of -1 becomes "ff" and a byte of
                // 10 becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the digest cannot be computed, falls back to the hex form of String.hashCode,
            // which is shorter and not an MD5 value.
            return Integer.toHexString(input.hashCode());
        }
    }
    /**
     * Removes the loading row before the spacer rows, because removeFooters only looks at the last
     * two entries and a trailing null row would otherwise hide a spacer behind it.
     */
    public static void handleLoadResult(
            BackgroundFragment fragment, int page, boolean responseReceived) {
        fragment.removeLoadingFooter();
        fragment.removeFooters();
        // The error view is shown only when the first page has left the list empty. An empty later
        // page leaves the existing rows on screen.
        if (page == 1 && fragment.items.isEmpty()) fragment.showStateViews();
        // A response clears the adapter's loading flag. The loading row was already removed and
        // notified at its own index by removeLoadingFooter.
        if (responseReceived && fragment.recyclerView != null && fragment.adapter != null) {
            fragment.adapter.loading = false;
        }
    }
    public static void handleLoadError(BackgroundFragment fragment, int page, boolean shouldResetLoading) {
        // The runnables are posted to the grid, so they run on the UI thread after the current
        // message. No runnable is posted when the grid has already been released.
        if (fragment.recyclerView != null) fragment.recyclerView.post(new LoadRunnable(fragment, 2));
        if (shouldResetLoading) {
            // Requests the same page again right away. This happens even when the view has been
            // destroyed, because loadPage only checks canLoad before sending.
            fragment.loadPage(page);
        } else {
            if (fragment.recyclerView != null) fragment.recyclerView.post(new LoadRunnable(fragment, 3));
        }
    }

    public BackgroundOptFragment getOptFragment() {
        FragmentActivity activity = getActivity();
        // Returns null when the activity is gone or the fragment is detached, and also when no
        // fragment is registered under BackgroundOptFragment's class name or the one found is of
        // another type.
        if (!NetworkUtils.isValidContext(activity) || !isAdded()) return null;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(BackgroundOptFragment.class.getName());
        return fragment instanceof BackgroundOptFragment ? (BackgroundOptFragment) fragment : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        items.clear();
        // Removes the pending delayed load before nulling the handler. onDestroy repeats this, and
        // its null checks make the second pass do nothing.
        if (handler != null && loadRunnable != null) {
            handler.removeCallbacks(loadRunnable);
            handler = null;
            loadRunnable = null;
        }
    }

    public final void removeLoadingFooter() {
        setVisible(8, progressIndicator);
        if (!items.isEmpty()) {
            int position = items.size() - 1;
            // Only a null last entry counts as the loading row, so a real image at the end is
            // never removed here. The removal is reported at its own index, so the rest of the
            // grid is not redrawn.
            if (items.get(position) == null) {
                try {
                    items.remove(position);
                    if (adapter != null) adapter.notifyItemRemoved(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Entries whose image id is -11 are spacer rows, not real images
    public final void removeFooters() {
        try {
            if (!items.isEmpty()) {
                // Checks the last entry first, then the entry before the new last one. Example:
                // [A, S, null] keeps the null at the end and loses the spacer S, giving [A, null].
                // [A, S, S] loses only the final S, giving [A, S].
                int pos = items.size() - 1;
                BgImage last = items.get(pos);
                // getImgId can be null, so it is checked before being compared with -11, which
                // avoids unboxing a null.
                boolean isSpacer = last != null && last.getImgId() != null && last.getImgId() == -11;
                if (isSpacer) {
                    items.remove(pos);
                    if (adapter != null) adapter.notifyItemRemoved(pos);
                }
            }
            if (items.size() > 1) {
                int pos = items.size() - 2;
                BgImage secondLast = items.get(pos);
                boolean isSpacer = secondLast != null && secondLast.getImgId() != null && secondLast.getImgId() == -11;
                if (isSpacer) {
                    items.remove(pos);
                    if (adapter != null) adapter.notifyItemRemoved(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void showStateViews() {
        boolean isEmpty = items.isEmpty();
        setVisible(8, progressIndicator);
        // Of the four status views, only the error view can become visible, and only when the list
        // is empty. A click on it goes to the ClickListener set in onViewCreated.
        setVisible(isEmpty ? 0 : 8, errorView);
        setVisible(8, emptyView);
        setVisible(8, errorProgressBar);
    }

    public final void returnResult(String imgPath) {
        // Does nothing when the fragment is detached or the activity is no longer valid, so no
        // result is set and nothing is finished.
        if (!canLoad()) return;
        Intent intent = new Intent();
        intent.putExtra("img_path", imgPath);
        intent.putExtra("orientation", orientation);
        // The analytics name is added only when it is non-empty, so an empty value adds no extra.
        if (!TextUtils.isEmpty(analyticEventParamName)) intent.putExtra("analytic_event_param_name", analyticEventParamName);
        // Sets RESULT_OK with the image path and orientation, then closes the host activity, which
        // delivers the result to whatever started it.
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hostActivity = null;
        items.clear();
        if (handler != null && loadRunnable != null) {
            handler.removeCallbacks(loadRunnable);
            handler = null;
            loadRunnable = null;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Unsets the adapter before dropping the references, so the grid stops holding it. The
            // listener is cleared too, so the adapter no longer calls back into this fragment.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.listener = null;
            adapter = null;
        }
        if (emptyView != null) {
            // Removes the child views of the status layouts. Nulling the fields afterwards makes
            // later setVisible calls from the network callbacks do nothing.
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (errorView != null) {
            errorView.removeAllViews();
            errorView.setOnClickListener(null);
            errorView = null;
        }
        errorProgressBar = null;
        progressIndicator = null;
    }
}
