/*
 * Runs a template search screen: a query arrives from intent extras, typed text, a stored
 * suggestion or speech input, and is sent as a paged JSON POST through Volley whose hits fill a
 * staggered grid. The `posters` list is shared with `ResultAdapter`, so every change here is
 * paired with an adapter notify call. `tagName` and `currentPage` together define the next
 * request. `resetSearch` clears the list and restarts at page 1, while `loadSearchResults` builds
 * the request and hands the reply to listener objects tagged with the page they asked for.
 * `onPageLoaded` later strips trailing placeholder rows and toggles the error view.
 */
package com.sk.businesscardmaker.home_fragment;

import com.sk.businesscardmaker.R;

import listener.ListUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.bumptech.glide.d;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.editor.fm.EditTextWatcher;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import navigation.BackPressCallback;

import requests.RequestTicket;

import callbacks.EditorActionListener;
import listeners.GlobalLayoutListener;
import listeners.LoginSuccessListener;

import api.ApiEndpoints;

import refresh.RefreshListener;

import prefs.PrefUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import utils.NetworkUtils;
import utils.ToastUtils;

import dialogs.ArrowPanelListener;
import dialogs.DialogHost;

import errors.FrameErrorListener;


import search.PageLoadRunnable;
import search.ResultAdapter;
import search.ResultScrollListener;
import search.SearchKeyListener;
import search.SuggestionAdapter;
import search.TagSelectionListener;

import frames.FrameLoadListener;

public class SearchResultActivity extends BaseEdgeToEdgeActivity implements FrameLoadListener, TagSelectionListener, View.OnClickListener {

    /**
     * Request code for the speech recognizer started in `onClick`; `onActivityResult` acts only on
     * results carrying this code.
     */
    static final int VOICE_RECOGNITION_REQUEST = 3000;

    public static final int defaultState = 0;
    /**
     * Same list instance the adapter renders, so adapter positions equal indexes here. Trailing
     * placeholder rows also live in it: items with id -11, and the tail entry
     * `ListUtils.getFromEnd(1, posters)` reports as null.
     */
    public final ArrayList<PosterItem> posters = new ArrayList<>();
    /**
     * Autocomplete vocabulary filled once in `onCreate` from the stored words JSON; the suggestion
     * adapter is attached only when this ends up non-empty.
     */
    public final ArrayList<String> suggestedWords = new ArrayList<>();
    public ImageView backButton;
    public ImageView moreAppButton;
    public ImageView proButton;
    public ImageView voiceButton;
    public ImageView searchIcon;
    public ImageView clearButton;
    public ImageView bottomTopButton;
    public RecyclerView resultRecycler;
    public ResultAdapter adapter;
    public AutoCompleteTextView searchInput;
    public RelativeLayout errorView;
    public ProgressBar errorProgress;
    public FrameLayout bannerAdView;
    public SwipeRefreshLayout swipeRefresh;
    public Handler handler;
    /* ── Data ─────────────────────────────────────────────────────────────── */
    public Gson gson;
    public RequestTicket requestHelper;
    /**
     * Active query. `getStringExtra` returns null when the extra is absent, so this can be null
     * after `onCreate`, and every reader checks both null and empty.
     */
    public String tagName = "";
    public String analyticsParam = "";
    /**
     * One-based page number written into the request body; `resetSearch` puts it back to 1 and the
     * swipe path of `onLoadMore` overwrites it.
     */
    public int currentPage = 1;
    /**
     * If this or either of the next two flags arrives true in the intent, `onCreate` collapses the
     * suggestion dropdown.
     */
    public boolean fromCategoryImageList = false;
    public boolean fromHomeSearchFragment = false;
    public boolean fromHomeSearchBase = false;
    /**
     * Last seen ad-free state; `onResume` compares it with `SessionManager` to notice a purchase
     * made while the screen was in the background.
     */
    public boolean adFreePurchased = false;
    public boolean pendingFlag = false;
    public ProgressDialog progressDialog;

    /**
     * Copies id and category only when non-null, so a missing one keeps the new object's default.
     * Thumbnails, paid flag and ratio are copied unconditionally.
     */
    public static PosterThumbFull toPosterThumb(PosterItem item) {
        PosterThumbFull full = new PosterThumbFull();
        if (item.getId() != null) {
            full.setPost_id(item.getId());
        }
        if (item.getCatId() != null) {
            full.setCatId(item.getCatId());
        }
        full.setPost_thumb(item.getPostThumb());
        full.front_thumb = item.getFrontThumb();
        full.paid = item.getPaid();
        full.setRatio(item.getRatio());
        return full;
    }

    /* ── Lifecycle ────────────────────────────────────────────────────────── */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        applyWindowInsets(R.id.main);
        // Captured before any binding so `onResume` has a baseline to compare against.
        adFreePurchased = SessionManager.getInstance().isAdFreePurchased();
        handler = new Handler(Looper.getMainLooper());
        // Only `@Expose` fields are read or written, which is why every field of the request and
        // response models carries that annotation.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeSpecialFloatingPointValues().create();
        requestHelper = new RequestTicket(this);

        Window window = getWindow();
        if (window != null) {
            // Keeps the keyboard closed when the screen opens, even though a search field is
            // present.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /* Toolbar */
        backButton = findViewById(R.id.btnBack);
        moreAppButton = findViewById(R.id.btnMoreApp);
        proButton = findViewById(R.id.btnPro);
        voiceButton = findViewById(R.id.btn_voice);
        searchIcon = findViewById(R.id.search_icon);
        clearButton = findViewById(R.id.btn_clear);
        bottomTopButton = findViewById(R.id.btnBottomTop);

        /* Content */
        resultRecycler = findViewById(R.id.searchedResultRecycler);
        searchInput = findViewById(R.id.searchedTag);
        errorView = findViewById(R.id.errorView);
        errorProgress = findViewById(R.id.errorProgressBar);

        RelativeLayout rootLayout = findViewById(R.id.rootView);
        LinearLayout anchorLayout = findViewById(R.id.anchorView);
        bannerAdView = findViewById(R.id.bannerAdView);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Error label text comes from string resources
        TextView tvError = findViewById(R.id.labelError);
        if (tvError != null) {
            tvError.setText(R.string.err_error_list);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setColorSchemeColors(
                    ContextCompat.getColor(this, R.color.colorStart),
                    ContextCompat.getColor(this, R.color.colorAccent),
                    ContextCompat.getColor(this, R.color.colorEnd)
            );
        }

        if (bottomTopButton != null) {
            bottomTopButton.setVisibility(View.GONE);
        }

        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (bottomTopButton != null) {
            bottomTopButton.setOnClickListener(this);
        }
        if (searchIcon != null) {
            searchIcon.setOnClickListener(this);
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }
        if (moreAppButton != null) {
            moreAppButton.setOnClickListener(this);
        }
        if (proButton != null) {
            proButton.setOnClickListener(this);
        }
        if (voiceButton != null) {
            voiceButton.setOnClickListener(this);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new RefreshListener(this, 16));
        }

        // A failure while registering the layout listener is logged and the rest of setup still
        // runs.
        try {
            View content = findViewById(android.R.id.content);
            if (content != null && content.getViewTreeObserver() != null) {
                content.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(content, 2, this));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        /* Intent extras */
        Intent intent = getIntent();
        if (intent != null) {
            // Overwrites the "" defaults; either field may become null here.
            tagName = intent.getStringExtra("tag_name");
            fromCategoryImageList = intent.getBooleanExtra("is_come_from_category_img_list_fragment", false);
            fromHomeSearchFragment = intent.getBooleanExtra("is_come_from_home_search_fragment", false);
            fromHomeSearchBase = intent.getBooleanExtra("is_come_from_home_search_base_fragment", false);
            analyticsParam = intent.getStringExtra("analytic_event_param_name");
        }

        if (searchInput != null) {
            // Pre-fills the field with the incoming tag, puts the cursor at its end and swaps the
            // voice button for the clear button.
            if (tagName != null && !tagName.isEmpty()) {
                searchInput.setText(tagName);
                searchInput.setSelection(tagName.length());
                setClearButtonVisible(true);
            } else {
                searchInput.setText("");
                setClearButtonVisible(false);
            }
        }

        /* Opened from another screen → hide and disable the suggestion dropdown */
        if (fromCategoryImageList || fromHomeSearchFragment || fromHomeSearchBase) {
            if (searchInput != null) {
                searchInput.dismissDropDown();
                // A zero-height dropdown keeps suggestions from showing for a search opened from
                // another screen.
                searchInput.setDropDownHeight(0);
            }
        }

        /* Grid setup */
        if (NetworkUtils.isValidContext(this)) {
            // Two columns on phones, three on tablets in portrait, four in landscape.
            int spanCount = NetworkUtils.isTablet(this) ? (NetworkUtils.isLandscape(this) ? 4 : 3) : 2;
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            resultRecycler.setLayoutManager(layoutManager);
            adapter = new ResultAdapter();
            adapter.isLoading = false;
            adapter.isLoadMoreEnabled = true;
            adapter.page = 1;
            adapter.itemWidth = 0;
            adapter.context = this;
            adapter.posters = posters;
            adapter.setHasStableIds(true);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            boolean isTablet = getResources().getConfiguration().screenWidthDp >= 600;
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int cols = isTablet ? (isLandscape ? 4 : 3) : 2;
            // Width of one cell after subtracting (cols + 1) gutters of 8dp. For a phone 1080 px
            // wide at density 2.75, the gutter is 22 px, giving (1080 - 3 × 22) / 2 = 507. Here
            // "tablet" means `screenWidthDp` >= 600.
            adapter.itemWidth = (screenWidth - ((cols + 1) * (int) (8 * getResources().getDisplayMetrics().density))) / cols;
            if (resultRecycler != null) {
                resultRecycler.addOnScrollListener(new ResultScrollListener(adapter));
            }
            resultRecycler.setAdapter(adapter);
            adapter.onItemListener = new ArrowPanelListener(this, 27);
            adapter.onLoadMoreListener = new DialogHost(this, 25);
        }

        /* Search input listeners */
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(new EditorActionListener(this, 2));
            searchInput.addTextChangedListener(new EditTextWatcher(this, 6));
            searchInput.setOnKeyListener(new SearchKeyListener(this));
        }

        /* 🔥 INIT PROGRESS DIALOG */
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.RoundedProgressDialog);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        /* Show Progress */
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        /* Suggestions */
        suggestedWords.clear();

        // With an invalid context the spinner is closed and suggestion loading is skipped
        // entirely.
        if (!NetworkUtils.isValidContext(this)) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                progressDialog = null;
            }
        } else {

            String wordsJson = PrefUtils.getSearchWordsJson(this);
            if (wordsJson != null && !wordsJson.isEmpty()) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(wordsJson));
                    // Lenient parsing accepts loosely formed JSON. Any parse failure is swallowed,
                    // leaving `suggestedWords` empty so no suggestion adapter is attached.
                    reader.setLenient(true);
                    Words wordList = gson.fromJson(reader, Words.class);
                    if (wordList != null && wordList.getEnWords() != null) {
                        suggestedWords.addAll(wordList.getEnWords());
                    }
                } catch (Exception ignored) {
                }
            }

            /* 🔥 STOP WAITING AFTER SUGGESTION LOAD */
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                progressDialog = null;
            }

            if (searchInput != null && suggestedWords.size() > 0 && NetworkUtils.isValidContext(this)) {
                SuggestionAdapter adapter = new SuggestionAdapter(this, searchInput, suggestedWords);
                adapter.onTagSelectionListener = this;
                // Suggestions start appearing after the first typed character.
                searchInput.setThreshold(1);
                searchInput.setAdapter(adapter);
            }
        }

        /* Initial load */
        if (tagName != null && !tagName.isEmpty()) {
            loadSearchResults();
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 6));
    }

    @Override
    public final void onDestroy() {
        // Detaches the adapter, stops pending handler posts and releases the request helper. The
        // fields are then nulled, which is why methods reached from callbacks check
        // `resultRecycler`, `adapter` and `swipeRefresh` for null.
        super.onDestroy();
        if (resultRecycler != null) {
            resultRecycler.setAdapter(null);
            resultRecycler = null;
        }
        if (adapter != null) {
            adapter.onItemListener = null;
            adapter = null;
        }
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(null);
            swipeRefresh = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (requestHelper != null) {
            requestHelper.release();
            requestHelper = null;
        }
        posters.clear();
        suggestedWords.clear();
        /* 🔒 SAFETY — dismiss dialog if still showing */
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If ad-free status changed while away, every row is rebound. The banner is only ever
        // hidden here, never re-shown.
        if (adFreePurchased != SessionManager.getInstance().isAdFreePurchased()) {
            adFreePurchased = SessionManager.getInstance().isAdFreePurchased();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (adFreePurchased && bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the first recognizer result, mirrors it into the field and restarts the search
        // from page 1.
        if (requestCode == VOICE_RECOGNITION_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                String spokenText = results.get(0);
                if (searchInput != null) {
                    searchInput.setText(spokenText);
                    searchInput.setSelection(spokenText.length());
                }
                tagName = spokenText;
                resetSearch();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            // The back button finishes with `RESULT_CANCELED` and an empty intent.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (id == R.id.btnBottomTop) {
            if (resultRecycler != null) resultRecycler.scrollToPosition(0);
        } else if (id == R.id.btnMoreApp) {
            Bundle bundle = new Bundle();
            if (analyticsParam != null && !analyticsParam.isEmpty()) {
                bundle.putString("click_from", analyticsParam);
            }
        } else if (id == R.id.btnPro) {
            if (NetworkUtils.isValidContext(this)) {
                PaywallBottomSheetFragment.showIfAbsent(getSupportFragmentManager(), "search_pro_button");
            }
        } else if (id == R.id.btn_clear) {
            if (searchInput != null) {
                // Clears text and query but does not reload, so current results stay on screen.
                searchInput.setText("");
                tagName = "";
            }
        } else if (id == R.id.btn_voice) {
            // Starting speech input throws when no recognizer activity exists. The catch turns
            // that into a short toast instead of a crash.
            try {
                startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), VOICE_RECOGNITION_REQUEST);
            } catch (Throwable e) {
                String msg = getString(R.string.speech_not_supported);
                if (NetworkUtils.isValidContext(this)) {
                    ToastUtils.showToast(this, Toast.LENGTH_SHORT, msg);
                }
                e.printStackTrace();
            }
        } else if (id == R.id.errorView) {
            // Tapping the error view shows its spinner and retries the current query from page 1.
            if (errorProgress != null) errorProgress.setVisibility(View.VISIBLE);
            resetSearch();
        } else if (id == R.id.search_icon) {
            if (searchInput != null && NetworkUtils.isValidContext(this)) {
                // Input is trimmed, and blank input does nothing, so whitespace alone never
                // triggers a request.
                String query = searchInput.getText().toString().trim();
                if (!query.isEmpty()) {
                    tagName = query;
                    resetSearch();
                    searchInput.dismissDropDown();
                    d.hideKeyboard(this);
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets change column count on rotation (three portrait, four landscape); phones
        // keep two.
        if (NetworkUtils.isValidContext(this) && resultRecycler != null && NetworkUtils.isTablet(this)) {
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager =
                    resultRecycler.getLayoutManager();

            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int spanCount = NetworkUtils.isLandscape(this) ? 4 : 3;
                ((StaggeredGridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    /* ── FrameLoadListener ──────────────────────────────────────────────────── */
    @Override
    public final void onLoadMore(int page, boolean isFromSwipeLoad) {
        if (resultRecycler == null) return;
        // `View.post` queues the runnables on the UI thread after the current pass, so the list is
        // not touched mid-dispatch. The swipe path fetches the given page at once; the other path
        // only posts a second runnable.
        resultRecycler.post(new PageLoadRunnable(this, 0));
        if (isFromSwipeLoad) {
            currentPage = page;
            loadSearchResults();
        } else {
            resultRecycler.post(new PageLoadRunnable(this, 1));
        }
    }

    /**
     * Stops the refresh spinner and strips trailing placeholder rows. If page 1 ends up with no
     * posters, it shows the error view. After a load-more it turns further load-more off.
     */
    public final void onPageLoaded(int page, boolean isLoadMore) {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        removeProgressItem();
        removeLoadingItem();
        if (page == 1 && (posters == null || posters.size() == 0)) {
            if (posters != null && posters.size() > 0) {
                hideErrorView();
            } else {
                if (errorView != null && errorProgress != null) {
                    errorView.setVisibility(View.VISIBLE);
                    errorProgress.setVisibility(View.GONE);
                }
            }
        }
        if (isLoadMore && adapter != null) {
            adapter.isLoadMoreEnabled = false;
            adapter.isLoading = false;
        }
    }

    /** Removes up to two trailing loading placeholders (id -11) from the list. */
    public final void removeLoadingItem() {
        // Checks the tail twice so two stacked placeholders are both removed.
        // `notifyItemRemoved(posters.size())` after removal gives the old last index: for a size
        // of 21, index 20 is removed and 20 is notified. An exception ends the loop early.
        int attempt = 0;
        while (attempt < 2) {
            try {
                if (posters.size() > 0) {
                    PosterItem last = posters.get(posters.size() - 1);
                    if (last != null && last.getId() != null && last.getId() == -11) {
                        posters.remove(posters.size() - 1);
                        if (adapter != null) adapter.notifyItemRemoved(posters.size());
                    }
                }
            } catch (Exception ignored) {
                break;
            }
            attempt++;
        }
    }

    /**
     * Removes at most one tail entry, and only when `ListUtils.getFromEnd(1, posters)` returns
     * null.
     */
    public final void removeProgressItem() {
        if (posters.size() > 0) {
            if (ListUtils.getFromEnd(1, posters) == null) {
                try {
                    posters.remove(posters.size() - 1);
                    if (adapter != null) adapter.notifyItemRemoved(posters.size());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void hideErrorView() {
        if (errorView != null && errorProgress != null) {
            errorView.setVisibility(View.GONE);
            errorProgress.setVisibility(View.GONE);
        }
    }

    /* ── TagSelectionListener ──────────────────────────────────────────────────────────── */
    @Override
    public final void onTagSelected(String tag) {
        // Reached from the suggestion adapter; an empty tag or invalid context is ignored.
        // Otherwise it closes the dropdown and restarts from page 1.
        if (tag.isEmpty() || !NetworkUtils.isValidContext(this)) return;
        tagName = tag;
        if (searchInput != null) searchInput.dismissDropDown();
        d.hideKeyboard(this);
        resetSearch();
    }

    public final void setClearButtonVisible(boolean visible) {
        // Clear and voice buttons are mutually exclusive; if either view is missing, neither
        // changes.
        if (clearButton == null || voiceButton == null) return;
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    public final void resetSearch() {
        // Clearing and notifying before the load matters: `loadSearchResults` shows the refresh
        // spinner only when `currentPage` is 1 and the list is empty.
        posters.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        currentPage = 1;
        hideErrorView();
        loadSearchResults();
    }

    public final void loadSearchResults() {
        // With no query, no request is sent; the spinner stops and a trailing null placeholder is
        // dropped.
        if (tagName == null || tagName.isEmpty()) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            removeProgressItem();
            return;
        }

        if (currentPage == 1 && posters.size() == 0) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }

        // Asks for 10 items per page. For tag "logo" on page 2 the body is
        // {"package_name":"com.sk.businesscardmaker","item_count":10,"page":2,"search_category":"logo"}.
        SearchTemplateRequest request = new SearchTemplateRequest("com.sk.businesscardmaker", 10, currentPage, tagName);
        String jsonBody = gson.toJson(request, SearchTemplateRequest.class);
        String url = ApiEndpoints.searchTemplateUrl;

        if (adapter != null) {
            adapter.isLoadMoreEnabled = false;
            adapter.isLoading = false;
        }

        // Captured so the success and error listeners know which page they answer, even if
        // `currentPage` changes before the reply arrives.
        final int requestedPage = currentPage;
        HashMap<String, String> headers = new HashMap<>();
        String sessionToken = SessionManager.getInstance().getSessionToken();
        // The bearer header is added only when a session token exists; otherwise the request is
        // sent unauthenticated.
        if (sessionToken != null && !sessionToken.isEmpty()) {
            headers.put("Authorization", "Bearer ".concat(sessionToken));
        }
        Response.Listener<SearchTemplateResponse> listener = new LoginSuccessListener(this, requestedPage, 2);
        Response.ErrorListener errorListener = new FrameErrorListener(this, requestedPage);

        GsonRequest<SearchTemplateResponse> gsonRequest = new GsonRequest<>(url, jsonBody,
                SearchTemplateResponse.class, headers, listener, errorListener);

        if (NetworkUtils.isValidContext(this)) {
            gsonRequest.setShouldCache(true);

            if (SessionManager.getInstance().isApiCachingEnabled()) {
                // 86,400,000 ms is 24 × 60 × 60 × 1000, a one-day lifetime for cached replies.
                // With caching off, any stored entry for this key is fully expired instead.
                gsonRequest.setCacheTtl(86400000L);
            } else {
                MyVolley.getInstance(getApplicationContext()).getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), true);
            }

            // 30-second timeout with Volley's default retry count and backoff multiplier. Nothing
            // is queued when the context is invalid.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyVolley.getInstance(this).addRequest(gsonRequest);
        }
    }
}
