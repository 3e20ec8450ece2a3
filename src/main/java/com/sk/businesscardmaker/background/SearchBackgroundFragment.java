/*
 * Searches background images for the editor. When its view is created it shows three lists: a
 * horizontal row built from the catalog list passed in the arguments, a wrapping list of popular
 * tags loaded page by page, and a results grid that pages through search hits. Both network calls
 * build a PageRequest, attach the session's bearer token and go through sendApiRequest onto the
 * shared Volley queue. When no token is stored, loginThenRetry is called instead and gets a mode
 * number (0 for tags, 1 for search) along with the page and query. The stickers and tags lists are
 * shared by reference with their adapters, so every change to them is followed by a matching
 * notify call.
 */
package com.sk.businesscardmaker.background;

import com.sk.businesscardmaker.R;

import ad.ButtonClickListener;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.fm.EditTextWatcher;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.StickerTagAdapter;
import com.sk.businesscardmaker.networking.model.StickerTagsResultResponse;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.ui.base.ProgressFragment;
import com.sk.businesscardmaker.view.WrapContentLinearLayoutManager;

import callbacks.EditorActionListener;

import api.ApiEndpoints;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import l5.ActionClickListener;
import images.ImageLoader;

import utils.NetworkUtils;

import tc.PageLoadListener;


import listeners.FrameLoadListener;

import z4.DatabaseHelper;

import zc.CanvasInitRunnable;
import zc.CatalogClickListener;
import zc.CheckedChangeListener;
import zc.CurveButtonListener;
import zc.FontButtonClickListener;
import zc.FontFailureListener;
import zc.ResultClickListener;
import zc.ShadowOptionListener;
import zc.SwatchClickListener;
import zc.ViewClickListener;

import ee.StickerAdapter;

public class SearchBackgroundFragment extends ProgressFragment
        implements FrameLoadListener {

    // ---- View references ----
    public ScrollView defaultSearchView;
    public RelativeLayout searchResultView;
    public LinearLayout latestCollectionLayout, seeAllLayout;
    public EditText searchEdit;
    public ImageView clearSearchButton, scrollTopButton;
    public CardView cancelButton;
    public RecyclerView latestCollectionList, popularTagsList, resultList;
    public RelativeLayout errorView, emptyView, tagErrorView;
    public ProgressBar errorProgress, tagErrorProgress;
    public TextView progressIndicator;

    // ---- State + Adapters ----
    public final ArrayList<BgImage> stickers = new ArrayList<>();
    /**
     * Handed to tagAdapter in onViewCreated and emptied there before the first page is requested,
     * so a recreated view does not keep tags from the previous load.
     */
    public final ArrayList<TagList> tags = new ArrayList<>();
    /**
     * Empty unless the arguments carry a "catalog_list"; when it stays empty the latest-collection
     * row is hidden.
     */
    public ArrayList catalogList = new ArrayList<>();

    public String tagFilter = "", searchText = "", sessionLabel = "";

    public StickerTagAdapter tagAdapter;
    public ButtonClickListener resultAdapter;
    public Gson gson;
    public Handler handler;
    public CurveButtonListener pendingRunnable;

    /**
     * Both stay 0 when the fragment has no arguments; stickerType is sent as the sub-category id
     * of every tag and search request.
     */
    public int orientation, stickerType;

    public boolean isLoading = false,
            isRefreshing = false, needToShowBgMessage, comeFromToolsOption, comeFromCollageGridTool;

    public Activity activity;
    public String selectedCategory = "";
    // The picked result's URL, read by BackgroundOptFragment.applyPendingBackground.
    public String pendingNavigationUri;

    /**
     * Ends a page of search results. It clears the indicator and a trailing null row, then drops
     * trailing placeholder rows. Only for page 1 with nothing left does it switch to the error
     * view, so a failed later page keeps the rows already shown. The adapter's isLoading flag is
     * reset only when show is true and the grid exists.
     */
    public static void finishResultLoading(SearchBackgroundFragment fragment, int page, boolean show) {
        fragment.clearLoadingState();
        fragment.removeLoadingItems();
        if (page == 1) {
            ArrayList<BgImage> list = fragment.stickers;
            if (list == null || list.isEmpty()) {
                fragment.updateErrorView();
            }
        }
        if (show && fragment.resultList != null) {
            ButtonClickListener adapter = fragment.resultAdapter;
            if (adapter != null) {
                // The loading row was already removed and notified at its own index by
                // clearLoadingState.
                adapter.isLoading = false;
            }
        }
    }

    /**
     * Does nothing unless the parent fragment is a BackgroundOptFragment; otherwise the category
     * is passed to its showBackgroundImage.
     */
    public static void forwardToParent(SearchBackgroundFragment fragment, String sticker_category) {
        Fragment parentFrag = fragment.getParentFragment();
        if (parentFrag instanceof BackgroundOptFragment) {
            ((BackgroundOptFragment) parentFrag).showBackgroundImage(sticker_category);
        }
    }

    /**
     * Both branches hide the progress bar, so the error view is the only thing that changes: it is
     * visible exactly when no tags are held. Nothing changes if either view is missing.
     */
    public static void updateTagErrorVisibility(SearchBackgroundFragment fragment) {
        ArrayList<TagList> tags = fragment.tags;
        if (tags == null || tags.isEmpty()) {
            if (fragment.tagErrorView != null && fragment.tagErrorProgress != null) {
                fragment.tagErrorView.setVisibility(View.VISIBLE);
                fragment.tagErrorProgress.setVisibility(View.GONE);
            }
        } else {
            if (fragment.tagErrorView != null && fragment.tagErrorProgress != null) {
                fragment.tagErrorView.setVisibility(View.GONE);
                fragment.tagErrorProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when the session has no free-id list or it is empty; otherwise it does an
     * exact string match against those ids.
     */
    public static boolean isStickerFree(String id) {
        String[] ids = SessionManager.getInstance().getStickerFreeIds();
        if (ids == null || ids.length == 0) return false;
        return Arrays.asList(ids).contains(id);
    }

    /**
     * Produces lowercase hex, two characters per byte, so a 16-byte MD5 digest gives 32
     * characters. The byte -1 formats as "ff" because Formatter adds 256 to negative Byte values
     * for %x. If the digest cannot be created, the hex of String.hashCode is returned instead,
     * which is shorter and not an MD5 value.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(input.hashCode());
        }
    }

    // ---- Lifecycle ----
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Copies the activity reference held by the base class, which every later isActivitySafe
        // check and every Volley call in this class uses.
        activity = super.activity;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        handler = new Handler(Looper.getMainLooper());
        // Created here so onDestroy can remove this same instance from the main-thread handler.
        pendingRunnable = new CurveButtonListener(this, 2);

        Bundle args = getArguments();
        // Without arguments the early return leaves every flag false, the type 0 and catalogList
        // empty.
        if (args == null) return;

        orientation = args.getInt("orientation", Configuration.ORIENTATION_UNDEFINED);
        stickerType = args.getInt("logo_sticker_type", 0);

        ArrayList catList = (ArrayList) args.getSerializable("catalog_list");
        if (catList != null) {
            catalogList = catList;
        }
        boolean isFree = args.getBoolean("is_free", false);
        float sampleWidth = args.getFloat("sample_width", 0);
        float sampleHeight = args.getFloat("sample_height", 0);
        boolean comeFromStockImgMgr = args.getBoolean("is_come_from_stock_img", false);
        needToShowBgMessage = args.getBoolean("is_need_to_show_bg_message", false);
        boolean isCYO = args.getBoolean("is_come_from_cyo_img", false);
        boolean comeFromBrandKit = args.getBoolean("come_from_brand_kit", false);
        comeFromToolsOption = args.getBoolean("is_come_from_tools_option", false);
        comeFromCollageGridTool = args.getBoolean("is_come_from_collage_grid_tool", false);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_search_fragment, container, false);

        defaultSearchView = view.findViewById(R.id.layDefaultSearch);
        searchResultView = view.findViewById(R.id.laySearchResult);
        latestCollectionLayout = view.findViewById(R.id.layLatestCollection);
        seeAllLayout = view.findViewById(R.id.laySeeAll);
        searchEdit = view.findViewById(R.id.editSearchSticker);
        clearSearchButton = view.findViewById(R.id.btnClearSearchSticker);
        cancelButton = view.findViewById(R.id.btnCancel);
        scrollTopButton = view.findViewById(R.id.imgBottomTop);
        latestCollectionList = view.findViewById(R.id.listLatestCollection);
        popularTagsList = view.findViewById(R.id.listPopularTags);
        resultList = view.findViewById(R.id.listStickerResult);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgress = view.findViewById(R.id.errorProgressBar);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        tagErrorView = view.findViewById(R.id.tagErrorView);
        tagErrorProgress = view.findViewById(R.id.errorProgressBarNew);

        // The same error string is set on both the results error label and the tag error label.
        String errorText = getString(R.string.err_error_list);

        TextView labelError = view.findViewById(R.id.labelError);
        if (labelError != null) {
            labelError.setText(errorText);
        }

        TextView labelErrorNew = view.findViewById(R.id.labelErrorNew);
        if (labelErrorNew != null) {
            labelErrorNew.setText(errorText);
        }

        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEdit.setOnClickListener(new ViewClickListener(this, 0));
        searchEdit.setOnFocusChangeListener(new com.google.android.material.datepicker.c_2(this, 2));
        searchEdit.addTextChangedListener(new EditTextWatcher(this, 7));
        searchEdit.setOnEditorActionListener(new EditorActionListener(this, 3));
        cancelButton.setOnClickListener(new ViewClickListener(this, 1));
        clearSearchButton.setOnClickListener(new ViewClickListener(this, 2));
        scrollTopButton.setOnClickListener(new ViewClickListener(this, 3));
        if (seeAllLayout != null) {
            seeAllLayout.setOnClickListener(new ViewClickListener(this, 4));
        }

        // isFragmentReady is checked before each list is set up because requireContext and
        // requireActivity throw when the fragment is not attached.
        if (isFragmentReady() && latestCollectionList != null && latestCollectionLayout != null) {
            latestCollectionList.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
            if (catalogList != null && !catalogList.isEmpty()) {
                ImageLoader imageLoader = new ImageLoader(
                        activity.getApplicationContext(),
                        ContextCompat.getDrawable(activity, R.drawable.ic_poster_branding)
                );

                StickerAdapter adapter = new StickerAdapter(
                        activity.getApplicationContext(), imageLoader, catalogList
                );
                adapter.catalogClickListener = new CatalogClickListener(this);
                latestCollectionList.setAdapter(adapter);
                latestCollectionLayout.setVisibility(View.VISIBLE);
            } else {
                latestCollectionLayout.setVisibility(View.GONE);
            }
        }

        if (isFragmentReady() && popularTagsList != null) {
            FlexboxLayoutManager flex = new FlexboxLayoutManager(requireContext());
            // Flexbox constants: row direction, wrapping onto new lines, and content centred on
            // each line.
            flex.setFlexDirection(0);
            flex.setFlexWrap(1);
            flex.setJustifyContent(2);

            popularTagsList.setLayoutManager(flex);
            // A palette of colour strings handed to the tag adapter together with the tags.
            ArrayList<String> bgColors = new ArrayList<>();
            bgColors.add("#ff6b6b");
            bgColors.add("#fe932d");
            bgColors.add("#0abde3");
            bgColors.add("#10ac84");
            bgColors.add("#9980fa");
            bgColors.add("#ff395e");
            bgColors.add("#554dff");
            bgColors.add("#a025ff");
            bgColors.add("#f2b315");
            bgColors.add("#216583");
            bgColors.add("#60204b");
            bgColors.add("#722800");

            tagAdapter = new StickerTagAdapter(requireActivity(), bgColors, tags);
            tagAdapter.setTagClickListener(new ActionClickListener(this, 22));

            tagAdapter.setPaginationListener(new PageLoadListener(this, 29));

            popularTagsList.setAdapter(tagAdapter);
        }

        if (isFragmentReady() && resultList != null) {
            int spanCount;
            // Phones get 3 columns. Tablets get 6 in landscape and 5 in portrait.
            if (!NetworkUtils.isTablet(activity)) {
                spanCount = 3;
            } else {
                spanCount = NetworkUtils.isLandscape(activity) ? 6 : 5;
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), spanCount);
            resultList.setLayoutManager(gridLayoutManager);

            ImageLoader imageLoader = new ImageLoader(activity, ContextCompat.getDrawable(activity, R.drawable.ic_poster_branding));
            resultAdapter = new ButtonClickListener(requireActivity(), resultList, imageLoader, stickers);
            resultAdapter.databaseHelper = new DatabaseHelper(this);
            resultAdapter.itemClickListener = new ResultClickListener(this);

            // Makes this fragment the adapter's paging callback, so reaching the end of the grid
            // calls onLoadMore.
            resultAdapter.loadListener = this;
            resultList.setAdapter(resultAdapter);
        }

        // A retained fragment keeps tags across view recreation. Removing them with a range notify
        // and resetting the adapter to page 1 lets the load below start cleanly from page 1.
        if (tags != null && tagAdapter != null && !tags.isEmpty()) {
            int count = tags.size();
            tags.clear();
            tagAdapter.setCurrentPage(1);
            tagAdapter.notifyItemRangeRemoved(0, count);
        }

        // show is true, so the progress indicator appears even if tags are already present.
        loadPopularTags(1, true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any queued run of pendingRunnable so it cannot fire after the fragment is
        // destroyed.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public final void onLoadMore(int page, boolean append) {
        // Paging happens only while a search is active. The page sent is the adapter's
        // currentPage, not the page argument.
        if (append && !searchText.isEmpty()) {
            searchStickers(resultAdapter.currentPage, searchText, false);
        }
    }

    /**
     * Requests one page of popular tags, 40 items per page. The indicator is always hidden first
     * and shown again when show is true or when page 1 is being loaded into an empty list.
     * Trailing placeholder tags are removed before the request so the adapter's loader row is not
     * duplicated. Success and failure go to listeners that are given the page (and, for failure,
     * show).
     */
    public final void loadPopularTags(int page, boolean show) {
        try {
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }

            removeTrailingTagLoaders();

            if (show || (page == 1 && tags.isEmpty())) {
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.VISIBLE);
                }
            }

            // An empty or missing token sends the call through loginThenRetry with mode 0 and no
            // query, and nothing is sent here.
            String authToken = SessionManager.getInstance().getSessionToken();
            if (TextUtils.isEmpty(authToken)) {
                loginThenRetry(0, page, "", show);
                return;
            }

            PageRequest req = new PageRequest();
            req.setPage(page);
            req.setSubCategoryId(stickerType);
            req.setPackageName(getString(R.string.app_package_name));
            req.setItemCount(40);
            req.setIsTemplate(0);
            // The caching flag is sent to the server as 1 or 0 and also decides the local cache
            // handling in sendApiRequest.
            req.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);
            String json = gson.toJson(req, PageRequest.class);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + authToken);
            String apiName = ApiEndpoints.popularTags;
            GsonRequest<PopularTagsResponse> searchReq = new GsonRequest<>(
                    apiName, json, PopularTagsResponse.class, headers,
                    new SwatchClickListener(this, page),
                    new FontFailureListener(this, page, show)
            );
            sendApiRequest(searchReq, apiName, json);

        } catch (Exception e) {
        }
    }

    /**
     * Requests one page of background search results for query, 40 per page. Placeholder rows are
     * removed first. The indicator is shown for show, or for a new search (page 1) into an empty
     * grid. The failure listener also receives the query and show, so it has what it needs to
     * retry the same search.
     */
    public final void searchStickers(int page, String query, boolean show) {
        boolean isNewSearch = page == 1;
        try {
            removeLoadingItems();

            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }
            if (show || (isNewSearch && stickers.isEmpty())) {
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.VISIBLE);
                }
            }

            String authToken = SessionManager.getInstance().getSessionToken();
            if (TextUtils.isEmpty(authToken)) {
                // Mode 1 marks this as the search path for the login listener, which also gets the
                // page, query and show.
                loginThenRetry(1, page, query, show);
                return;
            }

            PageRequest req = new PageRequest();
            req.setSubCategoryId(stickerType);
            // The category id, background flag and platform values are fixed for every search from
            // this screen.
            req.setCategoryId(3);
            req.setSearchCategory(query);
            req.setPage(page);
            req.setItemCount(40);
            req.setPackageName(getString(R.string.app_package_name));
            req.setIsBackground(1);
            req.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);
            req.setPlatform(1);
            String json = gson.toJson(req, PageRequest.class);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + authToken);
            String apiName = ApiEndpoints.searchByTag;
            GsonRequest<StickerTagsResultResponse> searchReq = new GsonRequest<>(
                    apiName, json, StickerTagsResultResponse.class, headers,
                    new FontButtonClickListener(this, page),
                    new ShadowOptionListener(this, page, show, query)
            );

            sendApiRequest(searchReq, apiName, json);

        } catch (Exception e) {
        }
    }

    /**
     * Logs in with an empty JSON body and no headers. The success listener gets mode, page, show
     * and query. The request is built before the activity check, so nothing is queued when the
     * activity is gone. The login response is never cached, and it uses the same 60 s timeout with
     * one retry and a 1.0 backoff multiplier as the other requests.
     */
    public final void loginThenRetry(int mode, int page, String query, boolean show) {
        GsonRequest<DoLoginResponse> loginReq = new GsonRequest<>(
                ApiEndpoints.doLogin, "{}", DoLoginResponse.class, null,
                new CanvasInitRunnable(this, mode, page, show, query),
                new CheckedChangeListener(this, page)
        );

        if (!NetworkUtils.isActivitySafe(activity)) return;

        loginReq.setShouldCache(false);
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60_000, 1, 1.0f));
        MyVolley.getInstance(activity).addRequest(loginReq);
    }

    // Drops trailing placeholder items (id -11)
    public final void removeLoadingItems() {
        ArrayList<BgImage> list = stickers;
        try {
            if (!list.isEmpty()) {
                BgImage last = list.get(list.size() - 1);
                if (last != null && last.getImgId() != null && last.getImgId() == -11) {
                    list.remove(list.size() - 1);
                    resultAdapter.notifyItemRemoved(list.size());
                }
                if (list.size() > 1) {
                    BgImage secondLast = list.get(list.size() - 2);
                    if (secondLast != null && secondLast.getImgId() != null && secondLast.getImgId() == -11) {
                        list.remove(list.size() - 2);
                        resultAdapter.notifyItemRemoved(list.size() - 1);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Drops trailing placeholder tags (id -11)
    public final void removeTrailingTagLoaders() {
        ArrayList<TagList> list = tags;
        try {
            if (!list.isEmpty()) {
                for (int i = list.size() - 1; i >= Math.max(0, list.size() - 2); i--) {
                    TagList t = list.get(i);
                    if (t != null && t.getId() != null && t.getId() == -11) {
                        list.remove(i);
                        tagAdapter.notifyItemRemoved(i);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the picked image path and the orientation from the arguments as RESULT_OK, then
     * closes the activity. It does nothing if the activity is not usable or the fragment is
     * detached.
     */
    public final void returnResult(String path) {
        if (NetworkUtils.isActivitySafe(activity) && isAdded()) {
            Intent data = new Intent();
            data.putExtra("img_path", path);
            data.putExtra("orientation", orientation);

            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * A null query, or one equal to the current searchText, is ignored, so repeating the same
     * search does not reload. Otherwise it swaps the default view for the results view and empties
     * the grid with a range notify. It resets paging to 1 and requests page 1, and because the
     * list is now empty, searchStickers shows the indicator.
     */
    public final void applySearch(String query) {
        if (query == null || query.equals(searchText)) return;

        searchText = query;

        if (defaultSearchView != null && searchResultView != null) {
            defaultSearchView.setVisibility(View.GONE);
            searchResultView.setVisibility(View.VISIBLE);
        }

        if (stickers != null && resultAdapter != null) {
            int count = stickers.size();
            stickers.clear();
            resultAdapter.notifyItemRangeRemoved(0, count);
            resultAdapter.currentPage = 1;
        }

        showProgress();
        searchStickers(1, query, false);
    }

    /**
     * Skipped when the fragment cannot use its activity. The API name and request JSON are added
     * as query parameters, and caching is switched on for every request.
     */
    public final void sendApiRequest(GsonRequest<?> req, String apiName, String requestJson) {
        if (!NetworkUtils.isActivitySafe(activity) || !isAdded()) return;

        req.addQueryParam("api_name", apiName);
        req.addQueryParam("request_json", requestJson);
        req.setShouldCache(true);

        if (SessionManager.getInstance().isApiCachingEnabled()) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
            req.setCacheTtl(24 * 60 * 60 * 1000L);
        } else {
            // With caching off, the stored entry for this key is invalidated with fullExpire
            // false, which in Volley marks it as needing a refresh rather than deleting it.
            MyVolley.getInstance(activity.getApplicationContext()).getRequestQueue().getCache()
                    .invalidate(req.getCacheKey(), false);
        }

        // 60,000 ms timeout, one retry, backoff multiplier 1.0, so the retry waits the same 60 s.
        req.setRetryPolicy(new DefaultRetryPolicy(60_000, 1, 1.0f));
        MyVolley.getInstance(activity).addRequest(req);
    }

    public final boolean isFragmentReady() {
        return NetworkUtils.isActivitySafe(activity) && isAdded();
    }

    /**
     * A null last element is the other form of loading row; it is removed and its index is
     * notified. Any failure during that removal is ignored.
     */
    public final void clearLoadingState() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
        dismissProgress();

        if (!stickers.isEmpty() && stickers.get(stickers.size() - 1) == null) {
            try {
                stickers.remove(stickers.size() - 1);
                resultAdapter.notifyItemRemoved(stickers.size());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows either the grid or the error view depending on whether any results are held. The
     * progress bar is hidden in both cases, and nothing happens unless all three views exist.
     */
    public final void updateErrorView() {
        if (stickers == null || stickers.isEmpty()) {
            if (errorView != null && errorProgress != null && resultList != null) {
                resultList.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorProgress.setVisibility(View.GONE);
            }
        } else {
            if (errorView != null && errorProgress != null && resultList != null) {
                resultList.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                errorProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the search field's window token, so it needs the field and a usable activity; otherwise
     * it returns without doing anything.
     */
    public final void hideKeyboard() {
        if (!NetworkUtils.isActivitySafe(activity) || searchEdit == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }
}
