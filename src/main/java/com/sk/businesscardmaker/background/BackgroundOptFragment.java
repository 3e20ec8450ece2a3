/*
 * Hosts the background picker: a tabbed pager whose pages are a search page, one page per
 * background catalog, and a final collection page. The catalog list comes from a static
 * per-sub-category cache, from saved state, or from a network request, and a login request is
 * queued instead when there is no session token. Once a list exists, setupPager rebuilds all pages
 * and picks the starting tab through selectInitialPage. Listener objects are built with this
 * fragment passed in. Views are found in onCreateView, wired in onViewCreated and released in
 * onDestroyView.
 */
package com.sk.businesscardmaker.background;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import brandkit.BrandKitDialogs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.CatalogItem;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.GetAllCatalogResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.ui.base.ProgressFragment;
import com.sk.businesscardmaker.view.MyViewPager;

import de.BackgroundPagerAdapter;
import helpers.GlobalLayoutListener;

import api.ApiEndpoints;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.NetworkUtils;

import tasks.DelayedDismissRunnable;


import callbacks.BackgroundPickerListener;

import zc.BackgroundImageLoadListener;
import zc.CatalogErrorListener;
import zc.CatalogResponseListener;
import zc.LoginErrorListener;
import zc.LoginResponseListener;
import helpers.PageChangeListener;
import zc.TabSelectedListener;

public class BackgroundOptFragment extends ProgressFragment  implements View.OnClickListener, BackgroundPickerListener {
    /**
     * Shared across all instances and keyed by subCategoryId; onCreate takes a copy of a non-empty
     * entry, so adding or removing items in this fragment's list does not change the cached list.
     */
    public static final ConcurrentHashMap<Integer, ArrayList<CatalogItem>> catalogCache = new ConcurrentHashMap<>();

    /**
     * The order of this list fixes page order: item i appears at pager index i + 1, after the
     * search page at 0, and the collection page follows the last item.
     */
    public ArrayList<CatalogItem> catalogItems = new ArrayList<>();

    public MyViewPager viewPager;
    public TextView progressIndicator;
    public LinearLayout anchorView;
    public ImageView cancelButton;
    public TabLayout tabLayout;
    public ImageView moreAppButton;
    public ImageView searchButton;
    public LottieAnimationView proButton;
    public RelativeLayout errorView, emptyView;
    public ProgressBar errorProgressBar;
    public FrameLayout bannerAdView;

    public BackgroundPagerAdapter pagerAdapter;

    /**
     * Launch options read from the arguments in onCreate and copied into each child page's
     * arguments.
     */
    public int orientation;
    public float sampleWidth;
    public float sampleHeight;
    public boolean isComeFromCyoImage;
    public String analyticEventParamName;
    public Activity hostActivity;

    /**
     * Replaced in onAttach by the integer in R.string.bg_sub_cat_id; used as the cache key, the
     * request's sub-category and the search page's logo_sticker_type.
     */
    public int subCategoryId = 0;

    /**
     * Set in onActivityResult and consumed once in onResume, which moves the pager to the search
     * page and clears the flag.
     */
    public boolean isReturningFromCollection = false;
    public String returnedTagName = "";

    @Override
    public void onItemEvent(Object item, String buttonType, int position) {
    }

    @Override
    public void onIndexedEvent(int eventId, Object data) {
    }

    /**
     * Appends one BackgroundFragment per catalog item, in list order, to the adapter's fragment
     * and title lists, keeping the two lists the same length. is_free is true when the item's flag
     * is null or 1, so an item whose flag is 0 is passed as not free. Requires pagerAdapter to be
     * non-null; setupPager calls it after addSearchFragment so catalog pages start at index 1.
     */
    public final void addCatalogFragments() {
        for (CatalogItem catalogItem : catalogItems) {
            Bundle args = new Bundle();
            args.putInt("catalog_id", catalogItem.getCatalogId());
            args.putInt("orientation", orientation);
            args.putFloat("sample_width", sampleWidth);
            args.putFloat("sample_height", sampleHeight);
            args.putString("category_name", catalogItem.getName());
            args.putBoolean("is_come_from_cyo_img", isComeFromCyoImage);
            args.putBoolean("is_free", catalogItem.getIsFree() == null || catalogItem.getIsFree() == 1);
            if (!TextUtils.isEmpty(analyticEventParamName)) {
                args.putString("analytic_event_param_name", analyticEventParamName);
            }
            BackgroundFragment fragment = new BackgroundFragment();
            fragment.setArguments(args);
            pagerAdapter.fragments.add(fragment);
            pagerAdapter.titles.add(catalogItem.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current child page gets the result first, whatever the result code, before the tag
        // and collection flag are recorded for onResume.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            returnedTagName = data.getStringExtra("tag_name");
            isReturningFromCollection = data.getBooleanExtra("come_from_collection_bg_result", false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // hostActivity copies the inherited activity field; canShowContent and the request code
        // below depend on it being non-null.
        hostActivity = activity;
        // Parsed here because onCreate needs the key for its cache lookup and onAttach runs before
        // onCreate; a resource that is not an integer throws NumberFormatException.
        subCategoryId = Integer.parseInt(getString(R.string.bg_sub_cat_id));
        // The adapter uses the child fragment manager, so the pages belong to this fragment;
        // onViewCreated builds a new one if onDestroyView has cleared it.
        pagerAdapter = new BackgroundPagerAdapter(this, getChildFragmentManager());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Cancel closes the whole host activity; pro opens the paywall with a source label; search
        // jumps to page 0, the search page; tapping the error view shows its spinner and retries
        // the load without the main progress indicator.
        if (id == R.id.btnCancel) {
            if (hostActivity != null) {
                hostActivity.finish();
            }
        } else if (id == R.id.btnPro) {
            if (isAdded()) {
                PaywallBottomSheetFragment.showIfAbsent(getParentFragmentManager(), "background_picker_pro_button");
            }
        } else if (id == R.id.btnSearch) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (id == R.id.errorView) {
            if (errorProgressBar != null) {
                errorProgressBar.setVisibility(View.VISIBLE);
            }
            loadCatalogItems(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only while the host is valid and the fragment is added; otherwise the
        // launch fields keep their Java defaults of 0, false and null.
        if (canShowContent()) {
            Bundle args = getArguments();
            if (args != null) {
                sampleWidth = args.getFloat("sample_width");
                sampleHeight = args.getFloat("sample_height");
                isComeFromCyoImage = args.getBoolean("is_come_from_cyo_img");
                analyticEventParamName = args.getString("analytic_event_param_name");
                orientation = args.getInt("orientation");
            }
        }
        // The static cache wins over saved state; a saved list is used only when the cache has no
        // non-empty entry for this sub-category, and an empty saved list leaves catalogItems as
        // the empty default.
        ArrayList<CatalogItem> cached = catalogCache.get(subCategoryId);
        if (cached != null && !cached.isEmpty()) {
            catalogItems = new ArrayList<>(cached);
        } else if (savedInstanceState != null) {
            ArrayList<CatalogItem> savedCatalogItems = (ArrayList<CatalogItem>) savedInstanceState.getSerializable("catalog_items_state");
            if (savedCatalogItems != null && !savedCatalogItems.isEmpty()) {
                catalogItems = savedCatalogItems;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_fragment_main, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        anchorView = view.findViewById(R.id.anchorView);
        cancelButton = view.findViewById(R.id.btnCancel);
        tabLayout = view.findViewById(R.id.tabLayout);
        moreAppButton = view.findViewById(R.id.btnMoreApp);
        searchButton = view.findViewById(R.id.btnSearch);
        proButton = view.findViewById(R.id.btnPro);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        bannerAdView = view.findViewById(R.id.bannerAdView);

        if (viewPager != null) {
            // Keeps three pages on each side of the current one alive, so nearby catalog pages
            // keep their state while swiping.
            viewPager.setOffscreenPageLimit(3);
        }

        TextView labelError = view.findViewById(R.id.labelError);

        if (labelError != null) {
            // Fills the app name into the error string's format placeholder.
            labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request carrying the tag set in loadCatalogItems, so Volley
        // delivers no response from them after the fragment is destroyed; requireContext still
        // works here because onDetach has not run yet.
        MyVolley.getInstance(requireContext().getApplicationContext()).getRequestQueue().cancelAll("BackgroundOptFragment_requests");
        hostActivity = null;
        bannerAdView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener registered in onViewCreated is removed only while the tree observer is
        // alive; the field is cleared either way so the next view gets a fresh listener.
        if (layoutListener != null) {
            View view = getView();
            if (view != null && view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListener = null;
        }

        if (viewPager != null) {
            // Detaching the adapter and nulling pagerAdapter means the pages are rebuilt from
            // catalogItems when the view is created again.
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
        }
        pagerAdapter = null;
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        if (errorView != null) {
            errorView.setOnClickListener(null);
        }
        if (proButton != null) {
            proButton.setOnClickListener(null);
        }
        if (errorView != null) {
            errorView.removeAllViews();
        }
        cancelButton = null;
        emptyView = null;
        errorView = null;
        errorProgressBar = null;
        progressIndicator = null;
        moreAppButton = null;
        proButton = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        bannerAdView = null;
    }

    /**
     * Created and registered in onViewCreated, unregistered and cleared in onDestroyView.
     */
    public GlobalLayoutListener layoutListener;

    @Override
    public void onPause() {
        super.onPause();
        // Called on both pause and resume; it only hides the banner and the more-apps button, so a
        // purchase made elsewhere takes effect the next time either runs.
        hideAdsIfPurchased();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideAdsIfPurchased();
        // Runs only after onActivityResult recorded an OK result from the collection with a
        // non-empty tag; the flag is reset so later resumes leave the current page alone.
        if (isReturningFromCollection && !TextUtils.isEmpty(returnedTagName)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            isReturningFromCollection = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when non-empty, which matches onCreate ignoring an empty saved list.
        if (catalogItems != null && !catalogItems.isEmpty()) {
            outState.putSerializable("catalog_items_state", catalogItems);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.getViewTreeObserver() != null) {
            layoutListener = new GlobalLayoutListener(view, 3, this);
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }

        if (moreAppButton != null) {
            moreAppButton.setOnClickListener(this);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        if (proButton != null) {
            proButton.setOnClickListener(this);
        }
        if (searchButton != null && canShowContent()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchButton.setTooltipText(getString(R.string.txt_search_background));
            }
        }
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
        // onDestroyView nulls the adapter, but onAttach does not run again when only the view is
        // recreated, so the adapter is rebuilt here before use.
        if (pagerAdapter == null) {
            pagerAdapter = new BackgroundPagerAdapter(this, getChildFragmentManager());
        }
        // A list already taken from the cache or saved state builds the pages at once; otherwise a
        // load is requested with the progress indicator shown.
        if (catalogItems != null && !catalogItems.isEmpty()) {
            setupPager();
        } else {
            loadCatalogItems(true);
        }
    }

    /**
     * Builds the search page that setupPager places at index 0; it receives the whole catalog
     * list, the sub-category id as logo_sticker_type and the fixed category name "search".
     */
    public final void addSearchFragment() {
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        args.putInt("logo_sticker_type", subCategoryId);
        args.putFloat("sample_width", sampleWidth);
        args.putFloat("sample_height", sampleHeight);
        args.putBoolean("is_come_from_cyo_img", isComeFromCyoImage);
        args.putString("category_name", "search");
        args.putSerializable("catalog_list", catalogItems);
        args.putBoolean("is_need_to_show_bg_message", true);
        if (!TextUtils.isEmpty(analyticEventParamName)) {
            args.putString("analytic_event_param_name", analyticEventParamName);
        }
        SearchBackgroundFragment fragment = new SearchBackgroundFragment();
        fragment.setArguments(args);
        pagerAdapter.fragments.add(fragment);
        pagerAdapter.titles.add("Search");
    }

    /**
     * Picks the starting tab from BrandKitDialogs.selectedCatalogId: 0 opens search, a matching
     * catalog id opens that catalog's page, and other ids fall back to search apart from the
     * collection case below. Example: catalogs with ids 40, 52 and 7 and a selected id of 52 match
     * at list index 1, so page 2 opens.
     */
    public final void selectInitialPage() {
        if (!canShowContent()) return;
        if (pagerAdapter == null || viewPager == null) return;

        int numFragments = pagerAdapter.fragments.size();
        int selectedId = BrandKitDialogs.selectedCatalogId;

        if (selectedId == 0) {
            viewPager.setCurrentItem(0);
            return;
        }

        // A catalog whose id equals the last page index is matched here first, so the collection
        // rule below applies only when no catalog matches.
        for (int i = 0; i < catalogItems.size(); i++) {
            CatalogItem item = catalogItems.get(i);
            if (item.getCatalogId() != null && item.getCatalogId() == selectedId) {
                // page 0 is the search tab
                viewPager.setCurrentItem(i + 1);
                return;
            }
        }

        // A selected id that matches no catalog but equals the last page index opens the last
        // page, which is the Collection tab. With 5 catalogs, id 6 opens Collection.
        if (numFragments > 0 && selectedId == numFragments - 1) {
            viewPager.setCurrentItem(numFragments - 1);
            return;
        }

        viewPager.setCurrentItem(0);
    }

    /**
     * Without a session token only the login request is queued and no catalog request is made in
     * this call. With a token, the catalog request posts a JSON PageRequest with a Bearer header.
     * isNeedToShowError decides whether the progress indicator is shown here and is also handed to
     * the error listener; the retry tap passes false.
     */
    public final void loadCatalogItems(boolean isNeedToShowError) {
        String sessionToken = SessionManager.getInstance().getSessionToken();
        if (TextUtils.isEmpty(sessionToken)) {
            GsonRequest<DoLoginResponse> mLoginReq = new GsonRequest<>(ApiEndpoints.loginUrl, "{}", DoLoginResponse.class, null, new LoginResponseListener(this), new LoginErrorListener(this));
            // Requests are queued only while canShowContent holds. This also keeps hostActivity
            // non-null for the calls below.
            if (canShowContent()) {
                mLoginReq.setShouldCache(false);
                // Initial timeout of 25 * 2400 = 60000 ms, one minute, with Volley's default retry
                // count and backoff multiplier.
                mLoginReq.setRetryPolicy(new DefaultRetryPolicy(25 * 2400, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mLoginReq.setTag("BackgroundOptFragment_requests");
                MyVolley.getInstance(hostActivity.getApplicationContext()).addRequest(mLoginReq);
            }
        } else {
            if (isNeedToShowError && progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
            PageRequest pageRequest = new PageRequest();
            pageRequest.setSubCategoryId(subCategoryId);
            pageRequest.setPackageName(getString(R.string.app_package_name));
            // 1 when API caching is enabled in the session, else 0; the same setting picks between
            // the TTL and the invalidation below.
            pageRequest.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);

            Gson gson = new Gson();
            String requestBody = gson.toJson(pageRequest, PageRequest.class);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + sessionToken);
            GsonRequest<GetAllCatalogResponse> request = new GsonRequest<>(ApiEndpoints.catalogUrl, requestBody, GetAllCatalogResponse.class, headers, new CatalogResponseListener(this), new CatalogErrorListener(this, isNeedToShowError));
            if (canShowContent()) {
                // The endpoint and the exact JSON body are also sent as query parameters.
                request.addQueryParam("api_name", ApiEndpoints.catalogUrl);
                request.addQueryParam("request_json", requestBody);

                request.setShouldCache(true);
                if (SessionManager.getInstance().isApiCachingEnabled()) {
                    request.setCacheTtl(24 * 60 * 60 * 1000L); // 24 hours TTL
                } else {
                    Cache cache = MyVolley.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache();
                    // With fullExpire false, Volley expires only the entry's soft TTL, so a stored
                    // response may still be delivered while a fresh one is fetched.
                    cache.invalidate(request.getCacheKey(), false);
                }
                request.setRetryPolicy(new DefaultRetryPolicy(25 * 2400, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                request.setTag("BackgroundOptFragment_requests");

                Cache.Entry entry = MyVolley.getInstance(hostActivity).getRequestQueue().getCache().get(request.getCacheKey());

                if (entry != null && !entry.isExpired()) {
                    // Data is available and not expired
                    request.getCacheKey();
                } else if (entry != null) {
                    // Data is expired; it may be returned if HTTP 304
                    request.getCacheKey();
                } else {
                    // No cache entry exists
                    request.getCacheKey();
                }
                MyVolley.getInstance(hostActivity).addRequest(request);
            }
        }
    }


    /**
     * Rebuilds every page from catalogItems: the adapter's lists are cleared, then filled with the
     * search page, one page per catalog and the collection page, giving catalogItems.size() + 2
     * pages. setupWithViewPager then recreates the tabs from the titles before selectInitialPage
     * picks the start. Any exception is printed and stops the rebuild at that point.
     */
    public final void setupPager() {
        if (pagerAdapter == null || viewPager == null || tabLayout == null) {
            return;
        }

        try {
            BackgroundOptFragment fragment = (BackgroundOptFragment) pagerAdapter.owner;
            final TabLayout tabLayout = fragment.tabLayout;
            if (tabLayout != null) {
                tabLayout.removeAllTabs();
            }
            final MyViewPager viewPager = fragment.viewPager;
            if (viewPager != null) {
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
                viewPager.setAdapter(pagerAdapter);
            }

            pagerAdapter.fragments.clear();
            pagerAdapter.titles.clear();

            addSearchFragment();
            addCatalogFragments();

            Bundle bundle = new Bundle();
            bundle.putSerializable("catalog_list", catalogItems);

            BackgroundCollectionFragment collectionFragment = new BackgroundCollectionFragment();
            collectionFragment.setArguments(bundle);

            pagerAdapter.fragments.add(collectionFragment);
            pagerAdapter.titles.add("Collection");

            // The adapter is set again after the lists are filled so the pager reads the new page
            // count.
            this.viewPager.setAdapter(pagerAdapter);
            this.tabLayout.setupWithViewPager(this.viewPager);
            this.tabLayout.setSmoothScrollingEnabled(true);
            selectInitialPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves with a smooth scroll to the first catalog with the given id, at index i + 1 because
     * the search page sits at 0; an unknown id or an empty list leaves the pager where it is.
     */
    public final void selectPageByCatalogId(int newCatalogId) {
        if (viewPager == null || catalogItems == null || catalogItems.isEmpty()) return;

        for (int i = 0; i < catalogItems.size(); i++) {
            CatalogItem item = catalogItems.get(i);
            if (item != null && item.getCatalogId() != null && item.getCatalogId() == newCatalogId) {
                viewPager.setCurrentItem(i + 1, true);
                break;
            }
        }
    }

    /**
     * Shows the empty view only when catalogItems is null or empty, and hides the error view and
     * its spinner in every case.
     */
    public static void updateListVisibility(BackgroundOptFragment fragment) {
        ArrayList<CatalogItem> items = fragment.catalogItems;
        boolean hasData = items != null && !items.isEmpty();
        setViewVisibility(hasData ? View.GONE : View.VISIBLE, fragment.emptyView);
        setViewVisibility(View.GONE, fragment.errorView);
        setViewVisibility(View.GONE, fragment.errorProgressBar);
    }

    // -------------------
// Helper: Error visibility
// -------------------
    public static void updateErrorVisibility(BackgroundOptFragment fragment) {
        ArrayList<CatalogItem> items = fragment.catalogItems;
        boolean hasData = items != null && !items.isEmpty();
        setViewVisibility(hasData ? View.GONE : View.VISIBLE, fragment.errorView);
        setViewVisibility(View.GONE, fragment.errorProgressBar);
        setViewVisibility(View.GONE, fragment.emptyView);
    }

    // -------------------
// Helper: Visibility Utility
// -------------------
    public static void setViewVisibility(int visibility, View view) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void hideAdsIfPurchased() {
        try {
            // An exception from the session lookup is printed and leaves both views as they are.
            boolean adFree = SessionManager.getInstance().isAdFreePurchased();
            if (adFree) {
                setViewVisibility(View.GONE, bannerAdView);
                setViewVisibility(View.GONE, moreAppButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard used before reading arguments, queueing requests and using the host activity.
     */
    public final boolean canShowContent() {
        return NetworkUtils.isActivityValid(hostActivity) && isAdded();
    }

    public final void applyPendingBackground() {
        if (pagerAdapter == null) return;
        Fragment current = pagerAdapter.currentFragment;
        if (current instanceof BackgroundFragment) {
            BackgroundFragment bgFrag = (BackgroundFragment) current;
            if (bgFrag.bgImage != null && bgFrag.adapter != null) {
                // The fragment's sessionToken string is what gets matched against the free id
                // list; a null or empty list leaves the image marked not free.
                String currentCategoryId = bgFrag.sessionToken;
                String[] freeCategoryIds = SessionManager.getInstance().getStickerFreeIds();
                boolean finalIsFree = false;
                if (freeCategoryIds != null && freeCategoryIds.length != 0) {
                    Set<String> freeSet = new HashSet<>(Arrays.asList(freeCategoryIds));
                    finalIsFree = freeSet.contains(currentCategoryId);
                }
                bgFrag.bgImage.setIsFree(finalIsFree ? 1 : 0);
                bgFrag.adapter.notifyDataSetChanged();
            }
            String pendingUrl = bgFrag.pendingNavigationUri;
            if (bgFrag.canLoad() && !TextUtils.isEmpty(pendingUrl)) {
                boolean pendingIsLocal = !(pendingUrl.startsWith("http://") || pendingUrl.startsWith("https://"));
                if (pendingIsLocal) {
                    bgFrag.returnResult(pendingUrl);
                    return;
                }
                // 1) Try disk cache
                String cachedPath = null;
                if (!pendingUrl.trim().isEmpty() && bgFrag.canLoad()) {
                    File cacheDir = new File(bgFrag.hostActivity.getCacheDir(), "backgrounds");
                    if (cacheDir.exists()) {
                        // The cached file name is bg_ plus BackgroundFragment.md5 of the full URL
                        // plus .jpg; a zero-length file is treated as absent and leads to a
                        // download.
                        File cachedFile = new File(cacheDir, "bg_" + BackgroundFragment.md5(pendingUrl) + ".jpg");
                        if (cachedFile.exists() && cachedFile.length() > 0L) {
                            cachedPath = cachedFile.getAbsolutePath();
                        }
                    }
                }
                if (cachedPath != null) {
                    bgFrag.returnResult(cachedPath);
                    return;
                }
                // 2) Download
                final ProgressDialog pd = new ProgressDialog(bgFrag.hostActivity);
                pd.setMessage("Downloading background...");
                pd.setCancelable(false);

                final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                final DelayedDismissRunnable delayedDismiss = new DelayedDismissRunnable(13, bgFrag, pd);

                // The runnable is posted 250 ms later on the main looper, and the same handler and
                // runnable are passed to the load listener together with the dialog and the URL.
                handler.postDelayed(delayedDismiss, 250);

                com.bumptech.glide.RequestBuilder<File> fileRequest = com.bumptech.glide.Glide.with(bgFrag)
                        .downloadOnly()
                        .load(pendingUrl);

                // downloadOnly hands the listener a File rather than a decoded image.
                fileRequest.into(new BackgroundImageLoadListener(bgFrag, pd, handler, delayedDismiss, pendingUrl));

            }
        } else if (current instanceof SearchBackgroundFragment) {
            SearchBackgroundFragment bgFrag = (SearchBackgroundFragment) current;

            String pendingUrl = bgFrag.pendingNavigationUri;
            // The search page repeats its validity check before each step, using its own activity
            // field and isAdded in place of canLoad.
            if (NetworkUtils.isActivityValid(bgFrag.activity) && bgFrag.isAdded() && pendingUrl != null && !pendingUrl.trim().isEmpty()) {
                boolean pendingIsLocal = !(pendingUrl.startsWith("http://") || pendingUrl.startsWith("https://"));

                if (pendingIsLocal) {
                    bgFrag.returnResult(pendingUrl);
                } else if (NetworkUtils.isActivityValid(bgFrag.activity) && bgFrag.isAdded()) {
                    // 1) Try disk cache
                    String cachedPath = null;
                    if (!pendingUrl.trim().isEmpty() && NetworkUtils.isActivityValid(bgFrag.activity) && bgFrag.isAdded()) {
                        File cacheDir = new File(bgFrag.activity.getCacheDir(), "backgrounds");
                        if (cacheDir.exists()) {
                            // Same file naming as the catalog branch, built with
                            // SearchBackgroundFragment.md5Hex.
                            File cachedFile = new File(cacheDir, "bg_" + SearchBackgroundFragment.md5Hex(pendingUrl) + ".jpg");
                            if (cachedFile.exists() && cachedFile.length() > 0L) {
                                cachedPath = cachedFile.getAbsolutePath();
                            }
                        }
                    }
                    if (cachedPath != null) {
                        bgFrag.returnResult(cachedPath);
                    } else {
                        // 2) Download
                        final ProgressDialog pd = new ProgressDialog(bgFrag.activity);
                        // Unlike the catalog branch, the dialog text comes from a string resource.
                        pd.setMessage(bgFrag.getString(R.string.downloading));
                        pd.setCancelable(false);

                        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                        final DelayedDismissRunnable delayedDismiss = new DelayedDismissRunnable(14, bgFrag, pd);

                        handler.postDelayed(delayedDismiss, 250);

                        com.bumptech.glide.RequestBuilder<File> fileRequest = com.bumptech.glide.Glide.with(bgFrag)
                                .downloadOnly()
                                .load(pendingUrl);
                        fileRequest.into(new BackgroundImageLoadListener(bgFrag, handler, delayedDismiss, pd, pendingUrl));
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the host is invalid, either view is missing or the path is empty;
     * otherwise hands the host, cancelButton, anchorView and the path to showAnchoredSnackbar.
     */
    public final void showBackgroundImage(String backgroundPath) {
        if (!canShowContent() || cancelButton == null || anchorView == null || TextUtils.isEmpty(backgroundPath))
            return;
        com.bumptech.glide.g.showAnchoredSnackbar(hostActivity, cancelButton, anchorView, backgroundPath);
    }
}
