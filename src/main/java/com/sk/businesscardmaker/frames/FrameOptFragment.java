/*
 * Frame picker screen: it loads frame categories from the API and builds a tabbed pager with a
 * search page first and one FrameItemFragment per category after it. Category lists are kept in
 * the static cachedCategories, and frames for each category id live in the static framesByCategory
 * map, which FrameItemFragment reads. Each API call first checks the session token; when it is
 * empty, a login request is sent instead. Requests share one tag so onDestroyView can cancel them
 * all. Choosing a frame ends the hosting activity with the frame's details packed into an Intent
 * result.
 */
package com.sk.businesscardmaker.frames;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.android.material.tabs.TabLayout;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.model.FrameCategoriesResponse;
import com.sk.businesscardmaker.frames.model.FrameCategoryItem;
import com.sk.businesscardmaker.frames.model.FrameItem;
import com.sk.businesscardmaker.frames.model.FrameListResponse;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoints;

import td.ErrorListener;
import td.FrameErrorListener;
import td.FramePageChangeListener;
import td.FrameResponseListener;
import de.BackgroundPagerAdapter;
import login.LoginErrorListener;


import cache.CacheDecider;

import helpers.InsetsListener;

public class FrameOptFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by every instance, and read by FrameItemFragment.loadPage using the category id as
     * the key.
     */
    public static final ConcurrentHashMap<Integer, List<FrameItem>> framesByCategory = new ConcurrentHashMap<>();
    public final ArrayList<FrameCategoryItem> categories = new ArrayList<>();
    public Toolbar toolbar;
    public ImageView cancelButton, searchButton;
    public LottieAnimationView proButton;
    public TextView progressIndicator;
    public TabLayout tabLayout;
    public MyViewPager viewPager;
    public BackgroundPagerAdapter pagerAdapter;
    public RelativeLayout errorView, emptyView;
    public LinearLayout anchorView;

    public View searchContainer;
    public FragmentActivity activity;

    /**
     * True while the search page is active; the cancel button then leaves search instead of
     * closing the screen.
     */
    public boolean searchActive = false;

    /**
     * Static, so a non-empty list lets onViewCreated build the tabs without a network call.
     */
    public static ArrayList<FrameCategoryItem> cachedCategories = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Built once per attach with the child fragment manager, so its pages are nested inside
        // this fragment.
        pagerAdapter = new BackgroundPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_opt, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (activity != null) {
            // Cancels every pending request carrying the tag set in configureRequest, so no
            // response arrives for a destroyed view.
            MyVolley.getInstance(activity).getRequestQueue().cancelAll("FrameOptFragment_requests");
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (tabLayout != null) {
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
        if (cancelButton != null) { cancelButton.setOnClickListener(null); cancelButton = null; }
        if (searchButton != null) { searchButton.setOnClickListener(null); searchButton = null; }
        if (errorView != null) { errorView.setOnClickListener(null); errorView = null; }
        emptyView = null;
        searchContainer = null;
        progressIndicator = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        cancelButton = view.findViewById(R.id.btnCancel);
        proButton = view.findViewById(R.id.btnPro);
        searchButton = view.findViewById(R.id.btnSearch);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView); // optional
        anchorView = view.findViewById(R.id.anchorView); // optional
        searchContainer = view.findViewById(R.id.frameSearchContainer); // optional

        if (anchorView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(anchorView, new InsetsListener(18));
        }

        // The pager may hold only the adapter's current pages here; showCategories fills it and
        // sets the adapter again.
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new FramePageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);

        // Unlike the optional views below, these views are used without a null check, so the
        // layout must contain them.
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        errorView.setOnClickListener(this);

        if (proButton != null) {
            proButton.setOnClickListener(this);
        }

        // Cached categories skip both the progress indicator and the category request.
        if (cachedCategories != null && !cachedCategories.isEmpty()) {
            showCategories(cachedCategories);
        } else {
            setProgressVisible(true);
            fetchCategories();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCancel) {
            // When search is not active, cancel closes the hosting activity.
            if (!searchActive) {
                activity.finish();
                return;
            } else {
                searchActive = false;
                selectTab(false);

                if (searchContainer != null) {
                    searchContainer.setVisibility(View.GONE);
                }
                if (viewPager != null) {
                    viewPager.setVisibility(View.VISIBLE);
                }
            }
            // Page 0 is the search page, so leaving search moves to the first category at page 1
            // when one exists.
            if (viewPager.getCurrentItem() == 0 && pagerAdapter.fragments.size() > 1) {
                viewPager.setCurrentItem(1, true);
            }

        } else if (id == R.id.btnPro) {

            if (isAdded()) {
                PaywallBottomSheetFragment.showIfAbsent(
                        getParentFragmentManager(),
                        "frames_picker_pro_button"
                );
            }

        } else if (id == R.id.btnSearch) {
            // Search is always page 0 of the pager.
            viewPager.setCurrentItem(0, true);

        } else if (id == R.id.errorView) {
            // Tapping the error view retries the category request and shows the progress indicator
            // again.
            setProgressVisible(true);
            fetchCategories();
        }
    }

    public void fetchCategories() {
        // A detached fragment sends nothing.
        if (!isAdded()) return;

        String token = SessionManager.getInstance().getSessionToken();

        // An empty token sends a login request instead of the category request and stops there.
        if (TextUtils.isEmpty(token)) {
            Request<DoLoginResponse> loginRequest = new GsonRequest<>(
                    ApiEndpoints.doLogin,
                    "{}",
                    DoLoginResponse.class,
                    null,
                    new LoginErrorListener(this,1),
                    new ErrorListener(this,1)
            );
            loginRequest.setShouldCache(false);
            // The 60,000 ms timeout allows one retry, with Volley's default backoff multiplier.
            loginRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyVolley.getInstance(this.activity).addRequest(loginRequest);
            return;
        }

        String endpoint = ApiEndpoints.getFrameCategories;

        // Body is a single flag, for example {"is_cache_enable":1} when API caching is enabled in
        // the session.
        String requestJson = "{\"is_cache_enable\":" + (SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0) + "}";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);

        GsonRequest<FrameCategoriesResponse> requestObj = new GsonRequest<>(
                endpoint,
                requestJson,
                FrameCategoriesResponse.class,
                headers,
                new LoginErrorListener(this,0),
                new ErrorListener(this,0)
        );

        configureRequest(requestObj, endpoint, requestJson);
        MyVolley.getInstance(this.activity).addRequest(requestObj);
    }

    /**
     * Rebuilds all pager pages: the search page at index 0, then each category at index i + 1 in
     * the given order.
     */
    public void showCategories(List<FrameCategoryItem> newCategories) {
        categories.clear();
        categories.addAll(newCategories);

        // Clearing and notifying first drops the old pages before new ones are added.
        pagerAdapter.fragments.clear();
        pagerAdapter.titles.clear();
        pagerAdapter.notifyDataSetChanged();

        FrameSearchFragment searchFrag = new FrameSearchFragment();
        String searchTitle = getString(R.string.search);
        pagerAdapter.fragments.add(searchFrag);
        pagerAdapter.titles.add(searchTitle);
        pagerAdapter.notifyDataSetChanged();

        for (FrameCategoryItem category : newCategories) {
            FrameItemFragment frag = FrameItemFragment.newInstance(category.getId(), true);
            String categoryName = category.getName();
            pagerAdapter.fragments.add(frag);
            pagerAdapter.titles.add(categoryName);
            pagerAdapter.notifyDataSetChanged();
        }

        // Setting the adapter again and relinking the tab layout recreates the tabs from the new
        // titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);

        // Only the search tab gets a custom view with its icon; category tabs keep their plain
        // titles.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            View customTabView = LayoutInflater.from(activity)
                    .inflate(R.layout.tab_search, tabLayout, false);

            TextView tabText = customTabView.findViewById(R.id.tabText);
            ImageView tabIcon = customTabView.findViewById(R.id.tabIcon);

            tabText.setText(getString(R.string.search));
            tabIcon.setImageResource(R.drawable.ic_search_new);

            tab.setCustomView(customTabView);
        }

        // Opens on the first category rather than search when there is at least one category.
        if (pagerAdapter.fragments.size() > 1) {
            viewPager.setCurrentItem(1, false);
        }

        setProgressVisible(false);

        // Only the first category's frames are requested here; an empty list sends no frame
        // request.
        if (!newCategories.isEmpty()) {
            fetchFramesForCategory(newCategories.get(0).getId(), 1);
        }
    }

    /**
     * Same token check as fetchCategories; without a token, a login request carrying the category
     * id and page is sent instead of the frame request.
     */
    public void fetchFramesForCategory(int categoryId, int page) {
        if (!isAdded()) return;

        String token = SessionManager.getInstance().getSessionToken();

        if (TextUtils.isEmpty(token)) {
            Request<DoLoginResponse> loginRequest = new GsonRequest<>(
                    ApiEndpoints.doLogin,
                    "{}",
                    DoLoginResponse.class,
                    null,
                    new FrameResponseListener(this, categoryId, page, 1),
                    new ErrorListener(this,2)
            );
            loginRequest.setShouldCache(false);
            loginRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyVolley.getInstance(activity).addRequest(loginRequest);
            return;
        }

        fetchFrames(categoryId, page, token);
    }

    /**
     * Sends the frame list request for one category with the given bearer token; the response and
     * error listeners receive the category id and page.
     */
    public void fetchFrames(int categoryId, int page, String token) {
        String endpoint = ApiEndpoints.getFrameList;

        String requestJson;
        try {
            // Body example: {"category_id":7,"is_cache_enable":0}.
            requestJson = new JSONObject()
                    .put("category_id", categoryId)
                    .put("is_cache_enable", SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0)
                    .toString();
        } catch (Exception e) {
            requestJson = "{\"category_id\":" + categoryId + ",\"is_cache_enable\":1}";
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);

        GsonRequest<FrameListResponse> requestObj = new GsonRequest<>(
                endpoint,
                requestJson,
                FrameListResponse.class,
                headers,
                new FrameResponseListener(this, categoryId, page, 0),
                new FrameErrorListener(this, categoryId, page)
        );

        configureRequest(requestObj, endpoint, requestJson);
        MyVolley.getInstance(this.activity).addRequest(requestObj);
    }

    /**
     * Shared setup for both API calls: query parameters, cache policy, retry policy and the cancel
     * tag.
     */
    public void configureRequest(
            GsonRequest<?> request,
            String endpoint,
            String requestJson
    ) {
        // The endpoint and the JSON body are sent again as query parameters, so they are part of
        // the URL.
        request.addQueryParam("api_name", endpoint);
        request.addQueryParam("request_json", requestJson);

        request.setShouldCache(true);

        // When CacheDecider allows it, responses stay cached for 86,400,000 ms, which is 24 hours.
        if (CacheDecider.shouldCache(request, requestJson)) {
            request.setCacheTtl(86_400_000L);
        } else {
            // Otherwise any cached entry for this key is invalidated; with false as the second
            // argument, Volley marks only the soft TTL as expired rather than removing the entry.
            MyVolley.getInstance(activity)
                    .getRequestQueue()
                    .getCache()
                    .invalidate(request.getCacheKey(), false);
        }

        // 60-second timeout, one retry, default backoff.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        60_000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Must match the tag cancelled in onDestroyView.
        request.setTag("FrameOptFragment_requests");
    }

    /**
     * Moves the pager and tab strip together, to search (page 0) or to a category page.
     */
    public void selectTab(boolean searchTab) {
        if (tabLayout == null || viewPager == null || pagerAdapter == null) return;

        // A category target is at least page 1: from page 0 it goes to 1, while from page 3 it
        // stays on 3.
        int targetPage = searchTab ? 0 : Math.max(1, viewPager.getCurrentItem());

        // Clamped to the last page: with only the search page present, a target of 1 becomes 0.
        if (targetPage >= pagerAdapter.fragments.size()) {
            targetPage = Math.max(0, pagerAdapter.fragments.size() - 1);
        }

        // Each change is made only when needed, so no page or tab events fire without cause.
        if (viewPager.getCurrentItem() != targetPage) {
            viewPager.setCurrentItem(targetPage, false);
        }

        TabLayout.Tab tab = tabLayout.getTabAt(targetPage);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }

    /**
     * Clears a category page's items and adapter data, then loads its page 1 again; an
     * out-of-range position, the search page or a fragment that is not added does nothing.
     */
    public void reloadPage(int position) {
        if (viewPager == null || pagerAdapter == null) return;

        Fragment f;
        if (position >= 0 && position < pagerAdapter.fragments.size()) {
            f = pagerAdapter.fragments.get(position);
        } else {
            f = null;
        }
        if (!(f instanceof FrameItemFragment)) return;

        FrameItemFragment frag = (FrameItemFragment) f;
        if (!frag.isAdded()) return;

        // Skipped when the page's view is gone, since frameList is nulled in onDestroyView.
        if (frag.frameList != null) {
            frag.items.clear();
            if (frag.adapter != null) {
                if (frag.adapter.frames != null) {
                    frag.adapter.frames.clear();
                }
                frag.adapter.notifyDataSetChanged();
            }
            frag.loadPage(1);
        }
    }

    /**
     * Returns the chosen frame to the caller of the hosting activity with RESULT_OK, then closes
     * it; is_generated is always false here.
     */
    public void finishWithFrame(FrameItem frame) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("is_generated", false);

        resultIntent.putExtra("frame_id", frame.id);
        resultIntent.putExtra("frame_name", frame.name);
        resultIntent.putExtra("frame_image_url", frame.frameImageUrl);
        resultIntent.putExtra("mask_image_url", frame.maskImageUrl);
        resultIntent.putExtra("frame_type", frame.frameType);
        resultIntent.putExtra("frame_width", frame.width);
        resultIntent.putExtra("frame_height", frame.height);

        boolean isCollage = frame.isCollage();
        resultIntent.putExtra("is_collage", isCollage);

        // Collage slots are sent as one JSON array string under slots_json, each with id, name,
        // position, size and mask image URL.
        if (isCollage) {
            try {
                JSONArray slotsArray = new JSONArray();
                for (FrameItem.SlotData slot : frame.slots) {
                    JSONObject slotJson = new JSONObject();
                    slotJson.put("id", slot.id);
                    slotJson.put("name", slot.name);
                    slotJson.put("x", slot.x);
                    slotJson.put("y", slot.y);
                    slotJson.put("width", slot.width);
                    slotJson.put("height", slot.height);
                    slotJson.put("mask_image", slot.maskImageUrl);

                    slotsArray.put(slotJson);
                }
                resultIntent.putExtra("slots_json", slotsArray.toString());
            } catch (Exception e) {
            }
        }

        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * The error view replaces the empty view, so the two are never shown together from here.
     */
    public void showError() {
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A blank page that fills its parent, with no view of its own.
     */
    public static class FrameSearchPlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = new View(requireContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return v;
        }
    }
}
