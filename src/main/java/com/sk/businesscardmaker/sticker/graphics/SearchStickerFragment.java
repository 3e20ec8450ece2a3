/*
 * Runs a sticker search screen with two parts: a default panel holding a horizontal row of
 * catalogs and a wrapped list of popular tags, and a results grid filled from a paged sticker
 * search. onViewCreated builds the three RecyclerView adapters and starts loadPopularTags(1,
 * true), while setSearchQuery empties the results and calls loadStickerSearch for page 1. Each
 * load builds a JSON body and sends it through Volley with a bearer session token, or first
 * requests a guest token when none is stored. The static onPopularTagsLoaded and
 * onStickerSearchLoaded helpers take the fragment as a parameter, strip trailing null and id -11
 * rows, and switch between list, empty and error views. finishWithSelectedImage ends the host
 * activity with selectedImagePath as its result.
 */
package com.sk.businesscardmaker.sticker.graphics;

import com.sk.businesscardmaker.R;

import listener.ListUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.sk.businesscardmaker.networking.model.PageRequestSearchSticker;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.StickerTagsResultResponse;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.ui.base.ProgressFragment;
import com.sk.businesscardmaker.view.WrapContentLinearLayoutManager;

import api.ApiEndpoints;

import callbacks.ClickAction;
import callbacks.CanvasLoadCallback;
import callbacks.CollageFrameRetry;
import callbacks.EditorActionRunner;
import callbacks.HideLoadingRunnable;

import adapters.CurveSliderListener;
import adapters.ShadowOptionListener;
import adapters.TextElement;

import actions.ActionClickListener;

import download.DownloadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.NetworkUtils;

import handlers.DialogHost;


import listeners.FrameLoadListener;

/**
 * Acts as the FrameLoadListener of the result grid's adapter, set in onViewCreated; onLoadMore is
 * its paging entry point.
 */
public class SearchStickerFragment extends ProgressFragment
        implements FrameLoadListener {
    /**
     * Shown in place of the result grid when a search leaves stickerResultItems empty; a click on
     * it goes to ClickAction code 5.
     */
    public RelativeLayout errorView;
    /**
     * Shown in place of the tag list when latestCollectionItems is still empty after the first tag
     * page; a click on it goes to ClickAction code 6.
     */
    public RelativeLayout tagErrorView;
    public RelativeLayout laySearchResult;
    public RelativeLayout emptyView;

    /**
     * Despite its name, this list backs popularTagsAdapter (the flexbox tag list), not
     * latestCollectionAdapter. A trailing null, or an entry with id -11, is removed again by the
     * removeLatestCollection* methods. The field is final so the adapter keeps the same instance;
     * onDestroyView only clears it.
     */
    public final ArrayList<TagList> latestCollectionItems = new ArrayList<>();
    public LinearLayout layLatestCollection;
    /**
     * Adapter for the horizontal catalog row, built from catalogList; it stays null when
     * catalogList was null or empty.
     */
    public CurveSliderListener latestCollectionAdapter;
    public RecyclerView listLatestCollection;
    public RecyclerView listPopularTags;

    public ShadowOptionListener popularTagsAdapter;

    /**
     * Data for the result grid, shared by reference with stickerResultAdapter. A trailing null, or
     * an entry with image id -11, is taken out by the remove* methods, which then notify the
     * adapter at the removed index.
     */
    public final ArrayList<BgImage> stickerResultItems = new ArrayList<>();
    public TextElement stickerResultAdapter;
    public RecyclerView listStickerResult;
    // ads
    public boolean isAdFree = false;

    public final ArrayList<BgImage> unusedListY = new ArrayList<>();

    public final ArrayList<BgImage> unusedListZ = new ArrayList<>();

    /**
     * Catalog names from the "catalog_list" argument; onCreate may set this to null when that key
     * holds nothing, which onViewCreated checks for.
     */
    public ArrayList<String> catalogList = new ArrayList<>();
    /**
     * Second list handed to stickerResultAdapter; it is emptied together with stickerResultItems
     * whenever a new query is applied.
     */
    public final ArrayList<BgImage> bgImages = new ArrayList<>();
    /**
     * Query that onLoadMore uses for further pages; while it is empty, no further page is
     * requested.
     */
    public String tagQuery = "";
    /**
     * Last query applied by setSearchQuery, kept so that a repeat of the same text is ignored.
     */
    public String searchText = "";

    public ScrollView layDefaultSearch;
    public EditText editSearchSticker;
    public CardView btnCancel;
    /**
     * Progress label shared by both loads: each load hides it first and then shows it again by its
     * own rule, and removeStickerResultLoader hides it.
     */
    public TextView txtProgressIndicator;

    /**
     * Path returned by finishWithSelectedImage; while it is blank, finishWithSelectedImage does
     * nothing.
     */
    public String selectedImagePath = "", unusedStringK = "";

    public LinearLayout laySeeAll;

    public Activity activity;
    /**
     * orientation defaults to 1. logoStickerType picks the subcategory in both request builders;
     * its default of -1 matches no case, so no subcategory is sent.
     */
    public int orientation = 1, logoStickerType = -1;
    public String analyticEventParamName = "";
    public boolean unusedFlag = false;

    public Gson gson;
    /**
     * Main-looper handler used by the static load helpers; onDestroy and onDetach set it to null,
     * after which those helpers stop posting.
     */
    public Handler mainHandler;
    /**
     * Posted by onPopularTagsLoaded and removed from the handler in onDestroy and onDetach.
     */
    public HideLoadingRunnable hideLoadingRunnable;

    public ProgressBar errorProgressBar, errorProgressBarNew;
    public ImageView btnClearSearchSticker, imgBottomTop;

    /**
     * Finds the StickerOptFragment added under its class name and passes it the query. The
     * instanceof test also covers the case where no such fragment exists. Nothing happens once the
     * activity is invalid or this fragment is detached.
     */
    public static void updateStickerOptSearch(SearchStickerFragment fragment, String searchQuery) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (NetworkUtils.isContextValid(fragmentActivity) && fragment.isAdded()) {
            Fragment stickerOptFragment = fragmentActivity
                    .getSupportFragmentManager()
                    .findFragmentByTag(StickerOptFragment.class.getName());
            if (stickerOptFragment instanceof StickerOptFragment) {
                ((StickerOptFragment) stickerOptFragment)
                        .loadBackgroundImage(searchQuery);
            }
        }
    }

    /**
     * Starts BaseFragmentActivity with a bundle that names the catalog and carries this fragment's
     * orientation, sticker type and analytics name. startActivityForResult is called on the
     * activity, so the result for request code 1712 goes to the activity's onActivityResult, not
     * to this fragment's.
     */
    public static void openCollectionActivity(SearchStickerFragment fragment, int catalogId,
                                              String catalogName) {
        if (NetworkUtils.isContextValid(fragment.activity) && fragment.isAdded()) {
            Intent intent = new Intent(fragment.activity,
                    BaseFragmentActivity.class);
            Bundle bundle = new Bundle();
            // open the catalog list whose id passed
            bundle.putInt("collection_catalog_id", catalogId);
            bundle.putInt("orientation", fragment.orientation);
            bundle.putInt("logo_sticker_type", fragment.logoStickerType);
            // A null name is sent as an empty string, so the receiver never reads null.
            bundle.putString("catalog_name", catalogName == null ? "" : catalogName);
            bundle.putBoolean("is_free", true);
            bundle.putString("analytic_event_param_name", fragment.analyticEventParamName);
            intent.putExtra("bundle", bundle);
            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 7);
            fragment.activity.startActivityForResult(intent, 1712);
        }
    }

    /**
     * Finishes a popular-tags load for the given page. Trailing null and id -11 rows are stripped
     * from latestCollectionItems first, so the empty test below sees only real tags. On page 1
     * with no tags, the empty-tags view is shown; later pages never change that view.
     */
    public static void onPopularTagsLoaded(SearchStickerFragment fragment, int page,
                                           boolean isProgressShown) {
        fragment.removeLatestCollectionFooter();
        ArrayList<TagList> items = fragment.latestCollectionItems;
        fragment.dismissProgress();
        fragment.removeLatestCollectionLoader();
        if (page == 1 && (items == null || items.isEmpty())) {
            ArrayList<TagList> newItems = new ArrayList<>();
            if (!newItems.isEmpty()) {
                items.addAll(newItems);
                ShadowOptionListener adapter = fragment.popularTagsAdapter;
                adapter.notifyItemRangeInserted(adapter.items.size() - newItems.size(),
                        newItems.size());
                RecyclerView recyclerView = fragment.listStickerResult;
                if (recyclerView != null) {
                    recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                            recyclerView.getContext(),
                            R.anim.layout_animation_from_bottom_less_dilay));
                    recyclerView.scheduleLayoutAnimation();
                }
            } else {
                fragment.showEmptyTagsView();
            }
        }
        // isProgressShown is the flag passed to the original loadPopularTags call. This extra step
        // runs only for loads that showed progress, and only while the handler still exists.
        if (isProgressShown && fragment.mainHandler != null) {
            fragment.mainHandler.post(new ActionClickListener(fragment, 1));
        }
        // the load is over, answered or failed: hide the "Loading…" loadPopularTags showed (gone after onDestroy)
        if (fragment.mainHandler != null) {
            fragment.mainHandler.post(fragment.hideLoadingRunnable);
        }
    }

    /**
     * Finishes a sticker search page. It first hides both progress indicators, then removes a
     * trailing null row and up to two trailing id -11 rows, so the page-1 empty check works on
     * real results only. On page 1 with nothing left, showResultsOrErrorView then shows the error
     * view because the list is empty.
     */
    public static void onStickerSearchLoaded(SearchStickerFragment fragment, int page,
                                             boolean isLoading) {
        fragment.removeStickerResultLoader();
        ArrayList<BgImage> items = fragment.stickerResultItems;
        fragment.removeTrailingBgLoaders();
        if (page == 1 && (items == null || items.size() == 0)) {
            ArrayList<BgImage> newItems = new ArrayList<>();
            if (newItems.size() > 0) {
                items.addAll(newItems);
                TextElement adapter = fragment.stickerResultAdapter;
                adapter.notifyItemInserted(adapter.items.size());
            } else {
                fragment.showResultsOrErrorView();
            }
        }
        // The adapter's loading flag is cleared only when both the list and adapter still exist.
        // The loading row was already removed and notified at its own index.
        if (isLoading) {
            View recyclerView = fragment.listStickerResult;
            if (recyclerView != null) {
                TextElement adapter = fragment.stickerResultAdapter;
                if (adapter != null) {
                    adapter.isLoading = false;
                }
            }
        }
    }

    /**
     * Copies the activity reference held by ProgressFragment into this class's own activity field,
     * which every isContextValid check here reads; onDestroy and onDetach set it to null again.
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = super.activity;
    }

    /**
     * Re-reads the grid span count from resources, because the value may differ by configuration.
     * It then lets the adapter recompute item sizes and rebinds every row. Skipped while detached.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (NetworkUtils.isContextValid(activity) && isAdded()) {
            // adjust layout on configuration change
            if (listStickerResult != null &&
                    listStickerResult.getLayoutManager() instanceof GridLayoutManager) {
                int spanCount = requireContext().getResources()
                        .getInteger(R.dimen.sticker_grid_span_count);
                GridLayoutManager gridLayoutManager = (GridLayoutManager)
                        listStickerResult.getLayoutManager();
                gridLayoutManager.setSpanCount(spanCount);
            }

            if (stickerResultAdapter != null) {
                stickerResultAdapter.updateItemSize();
                stickerResultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the ad-free purchase state for onResume to compare, then creates the JSON serializer
     * and the main-thread handler with its hide-loading task, and finally reads the launch
     * arguments. Without arguments the field defaults stay: orientation 1, logoStickerType -1 and
     * an empty catalog list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAdFree = SessionManager.getInstance().isAdFreePurchased();

        new com.sk.businesscardmaker.data.local.DeviceNameDialog(requireActivity());

        // json object builder
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
        hideLoadingRunnable = new HideLoadingRunnable(this, 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orientation = bundle.getInt("orientation", 1);
            logoStickerType = bundle.getInt("logo_sticker_type", -1);
            // The cast is unchecked; when the key is absent, this stores null.
            catalogList = ((ArrayList<String>)
                    bundle.getSerializable("catalog_list"));
            analyticEventParamName = bundle.getString("analytic_event_param_name", "");
        }
    }

    /**
     * Only inflates the layout and looks up views. Listeners, layout managers and adapters are
     * attached in onViewCreated, which needs all these lookups to be non-null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sticker_search_fragment, container,
                false);
        layDefaultSearch = view.findViewById(R.id.layDefaultSearch);
        laySearchResult = view.findViewById(R.id.laySearchResult);
        CardView laySearch = view.findViewById(R.id.laySearch);
        editSearchSticker = view.findViewById(R.id.editSearchSticker);
        btnClearSearchSticker = view.findViewById(R.id.btnClearSearchSticker);
        btnCancel = view.findViewById(R.id.btnCancel);
        layLatestCollection = view.findViewById(R.id.layLatestCollection);
        // Made visible here; onViewCreated hides it again when there are no catalogs.
        layLatestCollection.setVisibility(View.VISIBLE);
        TextView btnSeeAll = view.findViewById(R.id.btnSeeAll);
        ImageView btnSeeAllArrow = view.findViewById(R.id.btnSeeAllArrow);
        imgBottomTop = view.findViewById(R.id.imgBottomTop);
        listLatestCollection = view.findViewById(R.id.listLatestCollection);
        listPopularTags = view.findViewById(R.id.listPopularTags);

        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);

        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        TextView labelError = view.findViewById(R.id.labelError);
        labelError.setText(R.string.err_error_list);

        listStickerResult = view.findViewById(R.id.listStickerResult);

        laySeeAll = view.findViewById(R.id.laySeeAll);
        txtProgressIndicator = view.findViewById(R.id.txtProgressIndicator);

        tagErrorView = view.findViewById(R.id.tagErrorView);
        errorProgressBarNew = view.findViewById(R.id.errorProgressBarNew);
        TextView labelErrorNew = view.findViewById(R.id.labelErrorNew);
        labelErrorNew.setText(R.string.err_error_list);

        return view;
    }

    /**
     * Drops the activity, the serializer and the handler. The pending hide-loading task is removed
     * first so it cannot run on a destroyed fragment, and the null handler then makes the static
     * helpers skip their posts. onDetach repeats the same steps; whichever of the two runs second
     * finds the handler already null and skips that block.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        activity = null;
        gson = null;
        if (mainHandler != null && hideLoadingRunnable != null) {
            mainHandler.removeCallbacks(hideLoadingRunnable);
            mainHandler = null;
            hideLoadingRunnable = null;
        }
    }

    /**
     * Releases every view reference and detaches each list from its adapter. It then clears the
     * adapter listener fields that onViewCreated set to objects built with this fragment. The
     * final data lists are cleared rather than replaced, so if the view is created again the new
     * adapters start from empty lists.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        editSearchSticker = null;
        btnCancel = null;
        btnClearSearchSticker = null;

        laySeeAll = null;

        laySearchResult = null;

        errorProgressBar = null;

        errorProgressBarNew = null;

        imgBottomTop = null;

        emptyView = null;

        errorView = null;

        layDefaultSearch = null;

        txtProgressIndicator = null;

        tagErrorView = null;

        if (listLatestCollection != null) {
            listLatestCollection.setAdapter(null);
            listLatestCollection = null;
        }

        if (listPopularTags != null) {
            listPopularTags.setAdapter(null);
            listPopularTags = null;
        }

        if (listStickerResult != null) {
            listStickerResult.setAdapter(null);
            listStickerResult = null;
        }

        if (latestCollectionAdapter != null) {
            latestCollectionAdapter.changeListener = null;
            latestCollectionAdapter = null;
        }

        if (popularTagsAdapter != null) {
            popularTagsAdapter.actionListener = null;
            popularTagsAdapter = null;
        }

        if (stickerResultAdapter != null) {
            stickerResultAdapter.blurListener = null;
            stickerResultAdapter.itemClickHandler = null;
            stickerResultAdapter = null;
        }

        if (bgImages != null) {
            bgImages.clear();
        }

        if (stickerResultItems != null) {
            stickerResultItems.clear();
        }

        if (latestCollectionItems != null) {
            latestCollectionItems.clear();
        }

        if (unusedListY != null) {
            unusedListY.clear();
        }

        if (unusedListZ != null) {
            unusedListZ.clear();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
        gson = null;
        if (mainHandler != null && hideLoadingRunnable != null) {
            mainHandler.removeCallbacks(hideLoadingRunnable);
            mainHandler = null;
            hideLoadingRunnable = null;
        }
    }

    /**
     * Re-reads the purchase state because it may change while the fragment is paused. When it
     * differs from the cached isAdFree, the cache is updated and the whole result grid is rebound.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // ads
        if (isAdFree != SessionManager.getInstance().isAdFreePurchased()) {
            isAdFree = SessionManager.getInstance().isAdFreePurchased();
            // refresh adapter
            if (stickerResultAdapter != null) {
                stickerResultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wires the search field, buttons and error views to ClickAction instances that are told apart
     * by their numeric codes. It then sets up three lists in order: the catalog row, the tag list
     * and the result grid. Finally it shows the tag progress bar and requests the first page of
     * popular tags with progress shown.
     */
    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editSearchSticker.setOnClickListener(new ClickAction(this, 0));
        btnCancel.setOnClickListener(new ClickAction(this, 1));
        btnClearSearchSticker.setOnClickListener(new ClickAction(this, 2));

        editSearchSticker.setOnFocusChangeListener(new com.google.android.material.datepicker.c_2(
                this, 1));
        editSearchSticker.addTextChangedListener(new EditTextWatcher(this, 1));

        laySeeAll.setOnClickListener(new ClickAction(this, 3));
        imgBottomTop.setOnClickListener(new ClickAction(this, 4));

        editSearchSticker.setOnEditorActionListener(new callbacks.EditorActionListener(this, 0));

        errorView.setOnClickListener(new ClickAction(this, 5));
        tagErrorView.setOnClickListener(new ClickAction(this, 6));

        // Each list block runs only while the activity is valid and the list view was found;
        // otherwise that list is left without a layout manager or adapter.
        if (NetworkUtils.isContextValid(activity) && listLatestCollection != null) {
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                    requireContext(), RecyclerView.HORIZONTAL, false);
            listLatestCollection.setLayoutManager(layoutManager);

            List<String> catalogs = catalogList;
            // With no catalogs, the whole catalog section is hidden instead of showing an empty
            // row.
            if (catalogs != null && !catalogs.isEmpty()) {
                Context applicationContext = activity.getApplicationContext();
                images.ImageLoader imageLoader = new images.ImageLoader(
                        activity.getApplicationContext(),
                        ContextCompat.getDrawable(activity,
                                R.drawable.ic_poster_branding));
                latestCollectionAdapter = new CurveSliderListener(
                        applicationContext,
                        imageLoader,
                        catalogList);
                latestCollectionAdapter.changeListener = new colortools.ColorToolsChangeListener(this, 6);
                listLatestCollection.setAdapter(latestCollectionAdapter);
                layLatestCollection.setVisibility(View.VISIBLE);
            } else {
                layLatestCollection.setVisibility(View.GONE);
            }
        }

        if (NetworkUtils.isContextValid(activity) && listPopularTags != null) {
            // In Flexbox, direction 0 is ROW, wrap 1 is WRAP and justify 2 is CENTER, so tags flow
            // left to right, wrap onto new lines and are centred.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
            layoutManager.setFlexDirection(0);
            layoutManager.setFlexWrap(1);
            layoutManager.setJustifyContent(2);
            listPopularTags.setLayoutManager(layoutManager);

            // Twelve colour strings, handed to the tag adapter together with
            // latestCollectionItems, the list the tag rows come from.
            ArrayList<String> colors = new ArrayList<>();
            colors.add("#ff6b6b");
            colors.add("#fe932d");
            colors.add("#0abde3");
            colors.add("#10ac84");
            colors.add("#9980fa");

            colors.add("#ff395e");
            colors.add("#554dff");
            colors.add("#a025ff");
            colors.add("#f2b315");

            colors.add("#216583");
            colors.add("#60204b");
            colors.add("#722800");

            popularTagsAdapter =
                    new ShadowOptionListener(requireActivity(), colors,
                            latestCollectionItems);
            popularTagsAdapter.itemRunnable = new widget.ActionRunnable(this, 8);
            listPopularTags.setAdapter(popularTagsAdapter);
        }

        if (NetworkUtils.isContextValid(activity) && listStickerResult != null) {
            // Uses the same span resource as onConfigurationChanged, so the column count follows
            // the same rule after a rotation.
            int spanCount = requireContext().getResources()
                    .getInteger(R.dimen.sticker_grid_span_count);
            listStickerResult.setLayoutManager(new GridLayoutManager(
                    requireContext(), spanCount));
            Drawable brandingDrawable = ContextCompat.getDrawable(activity,
                    R.drawable.ic_poster_branding);
            // The adapter receives the list view itself and both data lists by reference. The
            // remove* methods and setSearchQuery change what it draws and then notify it.
            stickerResultAdapter = new TextElement(requireActivity(),
                    listStickerResult,
                    new images.ImageLoader(activity, brandingDrawable),
                    stickerResultItems, bgImages, logoStickerType);
            stickerResultAdapter.blurListener = new blur.BlurValueListener(this, 9);
            stickerResultAdapter.itemClickHandler = new n5.ItemClickHandler(this, 8);
            stickerResultAdapter.frameLoadListener = this;
            listStickerResult.setAdapter(stickerResultAdapter);

            // This line dereferences popularTagsAdapter, so this block relies on the tag block
            // above having run under the same conditions.
            popularTagsAdapter.actionListener = new handlers.ArrowPanelListener(this, 10);

            stickerResultAdapter.dialogHost = new DialogHost(this, 8);
            stickerResultAdapter.frameLoadListener = this;
        }

        if (errorProgressBarNew != null) {
            errorProgressBarNew.setVisibility(View.VISIBLE);
        }
        // Page numbering starts at 1; passing true for isProgressShown makes loadPopularTags show
        // txtProgressIndicator.
        loadPopularTags(1, true);
    }

    /**
     * Builds the popular-tags body. For logoStickerType 1, 2 or 3 it parses a numeric subcategory
     * from a string resource, then sets the page, a fixed 40 items per page, isTemplate 0 and a
     * cache flag of 1 or 0 from the session setting. getString needs an attached fragment, so when
     * detached, or for any other type, the subcategory is left unset. A non-numeric resource
     * throws NumberFormatException, which loadPopularTags catches.
     */
    public final PageRequest buildPageRequest(int currentPage) {
        PageRequest pageRequest = new PageRequest();
        if (isAdded()) {
            switch (logoStickerType) {
                case 1:
                    pageRequest.setSubCategoryId(Integer.parseInt(getString(R.string.graphics_sub_cat_id)));
                    break;
                case 2:
                    pageRequest.setSubCategoryId(Integer.parseInt(getString(R.string.shapes_sub_cat_id)));
                    break;
                case 3:
                    pageRequest.setSubCategoryId(Integer.parseInt(getString(R.string.text_art_sub_cat_id)));
                    break;
                default:
                    break;
            }
        }
        pageRequest.setPage(currentPage);
        pageRequest.setItemCount(40);
        pageRequest.setIsTemplate(0);
        pageRequest.setIsCacheEnabled(
                SessionManager.getInstance().isApiCachingEnabled() ?
                        1 : 0
        );
        return pageRequest;
    }

    /**
     * Builds the search body. For sticker types 1 to 3 it sends a comma-separated id string from
     * resources as the subcategory, plus the search text, the page, 40 items, platform 1, the
     * cache flag and a country code.
     */
    public final PageRequestSearchSticker buildSearchStickerRequest(
            int currentPage, String searchText) {
        PageRequestSearchSticker pageRequest = new PageRequestSearchSticker();
        if (isAdded()) {
            switch (logoStickerType) {
                case 1:
                    pageRequest.setSubCategoryId
                            (getString (R.string.comma_separated_sticker_ids_graphics));
                    break;
                case 2:
                    pageRequest.setSubCategoryId
                            (getString (R.string.comma_separated_sticker_ids_shapes));
                    break;
                case 3:
                    pageRequest.setSubCategoryId
                            (getString (R.string.comma_separated_sticker_ids_text_arts));
                    break;
                default:
                    break;
            }
        }
        pageRequest.setSearchCategory(searchText);
        pageRequest.setPage(currentPage);
        pageRequest.setItemCount(40);
        String endpoint = ApiEndpoints.stickerEndpoint;
        pageRequest.setPlatform(1);
        pageRequest.setIsCacheEnabled(
                SessionManager.getInstance().isApiCachingEnabled() ?
                        1 : 0
        );
        // The country provider is a shared instance created on first use; it starts with an empty
        // code, which forces the lookup below on that first use.
        if (DownloadCallback.instance == null) {
            DownloadCallback created = new DownloadCallback();
            created.countryCode = "";
            DownloadCallback.instance = created;
        }
        // country code: cached value, else network country, else locale country
        DownloadCallback countryProvider = DownloadCallback.instance;
        String countryCode;
        // For example, a stored "in" is reused as it is. With an empty store and a network ISO of
        // "us", "us" is stored and sent. With no network ISO, the locale country is used instead,
        // and if that is blank too, "other" is stored, so later calls skip the lookup. When the
        // provider's context is invalid, an empty code is stored and sent, so the next call tries
        // the lookup again.
        if (!countryProvider.countryCode.isEmpty()) {
            countryCode = countryProvider.countryCode;
        } else {
            if (NetworkUtils.isContextValid(countryProvider.context)) {
                String networkCountryIso = ((TelephonyManager) countryProvider.context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkCountryIso();
                countryProvider.countryCode = networkCountryIso;
                if (networkCountryIso == null || networkCountryIso.trim().length() == 0) {
                    String country = countryProvider.context.getResources()
                            .getConfiguration().locale.getCountry();
                    if (country != null && !country.trim().isEmpty()) {
                        countryProvider.countryCode = country;
                    } else {
                        countryProvider.countryCode = "other";
                    }
                }
            } else {
                countryProvider.countryCode = "";
            }
            countryCode = countryProvider.countryCode;
        }
        pageRequest.setCountryCode(countryCode);
        return pageRequest;
    }

    /**
     * Posts an empty JSON object to the login endpoint, without headers, to obtain a guest token.
     * CollageFrameRetry gets apiType (0 from loadPopularTags, 1 from loadStickerSearch), the page,
     * the loading flag and the search text; CanvasLoadCallback gets the page. The request is sent
     * only while the activity is valid.
     */
    public final void requestGuestToken(int apiType, int page,
                                        Boolean isLoading, String searchText) {
        GsonRequest<DoLoginResponse> jsonObjectRequest = new GsonRequest<>(
                ApiEndpoints.loginEndpoint, "{}", DoLoginResponse.class, null,
                new CollageFrameRetry(this, apiType, page, isLoading,
                        searchText),
                new CanvasLoadCallback(this, page));
        if (NetworkUtils.isContextValid(activity)) {
            // Not cached, so each call goes to the network rather than reusing a stored login
            // response.
            jsonObjectRequest.setShouldCache(false);
            // 60000 ms is the initial socket timeout, used with Volley's default retry count and
            // backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyVolley.getInstance(activity).addRequest(jsonObjectRequest);
        }
    }

    /**
     * Requests one page of popular tags. It first hides the indicator and removes old id -11 rows,
     * then shows the indicator again when asked to or when nothing is on screen. With a stored
     * session token the request is sent directly; otherwise a guest token is requested first with
     * apiType 0. Any exception here is swallowed, so the screen stays as it was set before the
     * throw.
     */
    public final void loadPopularTags(int currentPage, boolean isProgressShown) {
        try {
            if (txtProgressIndicator != null) {
                txtProgressIndicator.setVisibility(View.GONE);
            }
            removeLatestCollectionLoader();

            // This reads as isProgressShown || (currentPage == 1 && stickerResultItems.isEmpty()).
            // For example, page 3 with progress off shows nothing, while page 1 with an empty
            // result grid shows the indicator even with progress off. The empty test reads the
            // sticker results, not the tag list.
            if (isProgressShown || currentPage == 1 &&
                    stickerResultItems.isEmpty()) {
                if (txtProgressIndicator != null) {
                    txtProgressIndicator.setVisibility(View.VISIBLE);
                }
            }

            String authToken = SessionManager.getInstance().getSessionToken();
            if (!TextUtils.isEmpty(authToken)) {
                PageRequest pageRequest =
                        buildPageRequest(currentPage);
                // The same JSON string serves as both the POST body and the request_json query
                // parameter.
                String reqJson = gson.toJson(pageRequest,
                        PageRequest.class);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);
                String url = ApiEndpoints.searchEndpoint;
                GsonRequest<PopularTagsResponse> jsonObjectRequest =
                        new GsonRequest<>(
                                url, reqJson, PopularTagsResponse.class,
                                headers,
                                new callbacks.PopularTagsResponseListener(this,
                                        currentPage),
                                new callbacks.PopularTagsErrorListener(this,
                                        currentPage, isProgressShown));
                if (NetworkUtils.isContextValid(activity) && isAdded()) {
                    jsonObjectRequest.addQueryParam("api_name", url);
                    jsonObjectRequest.addQueryParam("request_json", reqJson);
                    // enable caching for last loaded data
                    jsonObjectRequest.setShouldCache(true);
                    // if not using cache then invalidate previous one if any
                    if (SessionManager.getInstance().isApiCachingEnabled()) {
                        // 86400000 ms is 24 hours, so with API caching on, a stored response is
                        // kept that long.
                        jsonObjectRequest.setCacheTtl(86400000L);
                    } else {
                        // With caching off, invalidate with false only soft-expires the entry, so
                        // Volley may still deliver the stored copy while it fetches a fresh one.
                        MyVolley.getInstance(activity.getApplicationContext())
                                .getRequestQueue().getCache()
                                .invalidate(jsonObjectRequest.getCacheKey(),
                                        false);
                    }
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued through MyVolley; nothing is sent when the activity is invalid or the
                    // fragment is detached.
                    MyVolley.getInstance(activity).addRequest(jsonObjectRequest);
                }
            } else {
                // request guest user token
                requestGuestToken(0, currentPage, isProgressShown, "");
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * When the list is non-empty and ListUtils.getFromEnd(1, …) yields null, the last entry is
     * removed. notifyItemRemoved uses the size after removal, which equals the removed index: size
     * 5 with index 4 removed notifies position 4. Exceptions are swallowed.
     */
    public final void removeLatestCollectionFooter() {
        if (!latestCollectionItems.isEmpty() &&
                ListUtils.getFromEnd(1, latestCollectionItems) == null) {
            try {
                latestCollectionItems.remove(latestCollectionItems.size() - 1);
                popularTagsAdapter.notifyItemRemoved(latestCollectionItems.size());
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Scans only the last two tag entries, from the end backwards, and removes any whose id is
     * -11. Going backwards keeps the next index valid after a removal: with size 10, fromIndex is
     * 8, and removing index 9 leaves index 8 in place for the next check. Null entries are
     * skipped; with a single entry, fromIndex is 0 and only index 0 is checked.
     */
    public final void removeLatestCollectionLoader() {
        try {
            if (!latestCollectionItems.isEmpty()) {
                int fromIndex = Math.max(0, latestCollectionItems.size() - 2);
                for (int i = latestCollectionItems.size() - 1; i >= fromIndex; i--) {
                    TagList latestCollectionInfoModel =
                            latestCollectionItems.get(i);
                    if (latestCollectionInfoModel != null) {
                        Integer id = latestCollectionInfoModel.getId();
                        if (id != null && id == -11) {
                            latestCollectionItems.remove(i);
                            popularTagsAdapter.notifyItemRemoved(i);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Works like loadPopularTags for search: it strips trailing id -11 rows, toggles the indicator
     * by the same rule, and either sends the search request with a bearer token or requests a
     * guest token with apiType 1. Both parameters are boxed, so a null isLoading or currentPage
     * throws on unboxing; that error, like any other Throwable here, is caught and only printed.
     */
    public final void loadStickerSearch(Integer currentPage, Boolean isLoading, String searchText) {
        try {

            removeTrailingBgLoaders();

            if (txtProgressIndicator != null) {
                txtProgressIndicator.setVisibility(View.GONE);
            }

            if (isLoading || currentPage == 1 &&
                    stickerResultItems.isEmpty()) {
                if (txtProgressIndicator != null) {
                    txtProgressIndicator.setVisibility(View.VISIBLE);
                }
            }

            String authToken = SessionManager.getInstance().getSessionToken();
            if (!TextUtils.isEmpty(authToken)) {
                PageRequestSearchSticker pageRequest =
                        buildSearchStickerRequest(currentPage, searchText);
                String reqJson = gson.toJson(pageRequest,
                        PageRequestSearchSticker.class);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);
                String url = ApiEndpoints.stickerEndpoint;
                // EditorActionRunner gets the page; StickerSearchErrorListener also gets the
                // loading flag and the text, the same arguments this method received.
                GsonRequest<StickerTagsResultResponse> jsonObjectRequest =
                        new GsonRequest<>(
                                url, reqJson, StickerTagsResultResponse.class,
                                headers,
                                new EditorActionRunner(this,
                                        currentPage),
                                new callbacks.StickerSearchErrorListener(this,
                                        currentPage, isLoading, searchText));
                if (NetworkUtils.isContextValid(activity) && isAdded()) {
                    jsonObjectRequest.addQueryParam("api_name", url);
                    jsonObjectRequest.addQueryParam("request_json", reqJson);
                    // enable caching for last loaded data
                    jsonObjectRequest.setShouldCache(true);
                    // if not using cache then invalidate previous one if any
                    if (SessionManager.getInstance().isApiCachingEnabled()) {
                        jsonObjectRequest.setCacheTtl(86400000L);
                    } else {
                        MyVolley.getInstance(activity.getApplicationContext())
                                .getRequestQueue().getCache()
                                .invalidate(jsonObjectRequest.getCacheKey(),
                                        false);
                    }
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MyVolley.getInstance(activity).addRequest(jsonObjectRequest);
                }
            } else {
                // request guest user token
                requestGuestToken(1, currentPage, isLoading, searchText);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Makes the search field focusable in touch mode before requesting focus, since in touch mode
     * requestFocus is refused for a view that is not focusable in touch mode. Does nothing after
     * onDestroyView has set the field to null.
     */
    public final void focusSearchField() {
        try {
            if (editSearchSticker != null) {
                editSearchSticker.setFocusableInTouchMode(true);
                editSearchSticker.setFocusable(true);
                editSearchSticker.requestFocus();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Chooses between the grid and the error view by whether stickerResultItems holds anything.
     * Nothing changes when any of the three views is null, as after onDestroyView.
     */
    public final void showResultsOrErrorView() {
        if (!stickerResultItems.isEmpty()) {
            showResultsView();
        } else {
            if (errorView != null &&
                    errorProgressBar != null && listStickerResult != null) {
                listStickerResult.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public final void showResultsView() {
        if (errorView != null &&
                errorProgressBar != null && listStickerResult != null) {
            listStickerResult.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows tagErrorView only when latestCollectionItems is empty, and always hides the tag
     * progress bar; skipped when either view is null.
     */
    public final void showEmptyTagsView() {
        if (tagErrorView != null &&
                errorProgressBarNew != null) {
            boolean isShown = latestCollectionItems != null &&
                    !latestCollectionItems.isEmpty();
            tagErrorView.setVisibility(
                    isShown ?
                            View.GONE : View.VISIBLE);
            errorProgressBarNew.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a new query. A repeat of the current searchText returns early, so an empty first
     * query does nothing because searchText starts empty. Otherwise the default panel is swapped
     * for the results panel, both result lists are emptied, the adapter's page is reset to 1, and
     * page 1 is loaded with progress shown.
     */
    public final void setSearchQuery(String searchText) {
        if (this.searchText.equals(searchText)) {
            return;
        }
        this.searchText = searchText;
        // hide default search
        if (layDefaultSearch != null && laySearchResult != null) {
            layDefaultSearch.setVisibility(View.GONE);
            laySearchResult.setVisibility(View.VISIBLE);
        }
        if (stickerResultItems != null &&
                bgImages != null &&
                stickerResultAdapter != null) {
            bgImages.clear();
            // The count is taken before clearing so the adapter learns how many rows left: 40 old
            // results give notifyItemRangeRemoved(0, 40).
            int k = stickerResultItems.size();
            stickerResultItems.clear();
            stickerResultAdapter.notifyItemRangeRemoved(0, k);
            stickerResultAdapter.page = 1;
        }
        showProgress();
        loadStickerSearch(1, false, searchText);
    }

    /**
     * Hides both progress indicators and removes one trailing null row from the results, notifying
     * the adapter at the new size, which is the removed index. Errors from the adapter are caught
     * and printed.
     */
    public final void removeStickerResultLoader() {
        if (txtProgressIndicator != null) {
            txtProgressIndicator.setVisibility(View.GONE);
        }
        dismissProgress();
        int k = stickerResultItems.size() - 1;
        if (k >= 0 &&
                stickerResultItems.get(k) == null) {
            try {
                stickerResultItems.remove(k);
                stickerResultAdapter.notifyItemRemoved(stickerResultItems.size());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Checks at most two trailing result entries for id -11. The second index is computed after
     * any first removal: with size 5 and index 4 removed, the size becomes 4 and index 2 is
     * checked next; if index 4 stays, index 3 is checked.
     */
    public final void removeTrailingBgLoaders() {
        try {
            int k = stickerResultItems.size();
            if (k > 0) {
                removeBgImageLoader(k - 1);
            }
            if (stickerResultItems.size() > 1) {
                removeBgImageLoader(stickerResultItems.size() - 2);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Removes the entry at index when it is non-null and its image id is -11. The index must be in
     * range or get throws, which both callers catch.
     */
    public final void removeBgImageLoader(int index) {
        BgImage bgImage = stickerResultItems.get(index);
        if (bgImage != null &&
                bgImage.getImgId() != null && bgImage.getImgId() == -11) {
            stickerResultItems.remove(index);
            stickerResultAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Always posts HideLoadingRunnable code 1 to the grid. When isLoading is false, it also posts
     * code 2 and stops. Otherwise it requests further search results for tagQuery, passing
     * totalItemCount as the page argument, and only when tagQuery is non-empty. Nothing happens
     * once the grid is gone.
     */
    @Override
    public final void onLoadMore(int totalItemCount, boolean isLoading) {
        if (listStickerResult != null) {
            listStickerResult.post(new HideLoadingRunnable(this, 1));
            if (!isLoading) {
                listStickerResult.post(
                        new HideLoadingRunnable(this, 2));
                return;
            }
            if (!tagQuery.isEmpty()) {
                loadStickerSearch(totalItemCount, Boolean.FALSE, tagQuery);
            }
        }
    }

    /**
     * Returns RESULT_OK to the host activity with the chosen path, orientation, sticker type and
     * analytics name, then finishes that activity. A null or blank path, or an invalid activity,
     * does nothing.
     */
    public final void finishWithSelectedImage() {
        String imagePath = selectedImagePath;
        if (NetworkUtils.isContextValid(activity) && imagePath != null &&
                !imagePath.trim().isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("img_path", selectedImagePath);
            intent.putExtra("orientation", orientation);
            intent.putExtra("logo_sticker_type", logoStickerType);
            intent.putExtra("analytic_event_param_name", analyticEventParamName);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
