/*
 * Shows a paged list of popular search tags under a search box that offers saved suggestion words,
 * voice input and a clear button, and opens SearchResultActivity for a chosen tag. onViewCreated
 * wires the views, fills the suggestion list from preferences and calls reloadFirstPage, which
 * clears tagItems and calls loadPage. loadPage sends a login request when there is no session
 * token, serves a cached page after a short delay, or sends a Volley request for the page.
 * onPageLoaded and onPageError take the outcome of a page: they strip placeholder rows, merge new
 * tags by id and record the next page in the adapter. tagItems is the list TagAdapter is built
 * over, and each change to it here is followed by a matching notify call.
 */
package com.sk.businesscardmaker.home_fragment;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.k_2;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.d;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.fm.EditTextWatcher;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.ui.base.ProgressFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import actions.ActionClickListener;

import api.ApiEndpoints;

import callbacks.EditorActionListener;
import listeners.LoginSuccessListener;

import actions.ClickListenerAdapter;

import handlers.ItemClickHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import listener.ListUtils;

import listeners.BackgroundPickerListener;
import listeners.FrameLoadListener;

import prefs.PrefUtils;


import search.ButtonClickListener;
import search.CanvasInitRunnable;
import search.CheckedChangeListener;
import search.SuggestionAdapter;
import search.TagAdapter;
import search.TagSelectionListener;

import utils.NetworkUtils;
import utils.ToastUtils;

public class HomeSearchFragment extends ProgressFragment implements BackgroundPickerListener, View.OnClickListener, TagSelectionListener, FrameLoadListener {

    /**
     * Created in onViewCreated over tagItems; this class sets its isLoading and nextPage fields to
     * drive paging.
     */
    public TagAdapter adapter;
    public Activity hostActivity;
    public final String analyticsParamName = "";
    /**
     * Created lazily in loadPage only when a cached page is delivered; onDestroy and onDetach
     * cancel its pending tasks and null it.
     */
    public Handler handler;
    /**
     * Created in onCreate and nulled on destroy or detach; loadPage and onViewCreated need it
     * non-null.
     */
    public Gson gson;
    /**
     * Made visible only when page 1 ends with nothing listed; its click listener is set in
     * onViewCreated.
     */
    public RelativeLayout errorView;
    public ProgressBar errorProgressBar;
    /**
     * Rows shown by TagAdapter; besides TagList items it can hold null footer rows and id -11
     * placeholders that the remove helpers strip.
     */
    public ArrayList tagItems;
    /**
     * Suggestion words read from preferences in onViewCreated and handed to the SuggestionAdapter.
     */
    public ArrayList words;
    public AutoCompleteTextView searchInput;
    public ImageView searchIcon;
    /**
     * Parsed from a string resource in onAttach and sent as the sub category of every page
     * request.
     */
    public int subCategoryId;
    public ImageView voiceButton;
    public ImageView clearButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    // Removes the loading placeholder (id -11) found offsetFromEnd positions from the end of the list.
    public static void removeLoadingItem(ArrayList list, RecyclerView.Adapter listAdapter, int offsetFromEnd) {
        int size = list.size();
        // The size check keeps the index non-negative: with size 5 and offset 2, the entry at
        // index 3 is checked. Null rows and rows without an id are left in place.
        if (size >= offsetFromEnd) {
            int index = size - offsetFromEnd;
            TagList item = (TagList) list.get(index);
            if (item != null && item.getId() != null && item.getId().intValue() == -11) {
                list.remove(index);
                if (listAdapter != null) {
                    listAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * Empty tags are ignored; any other tag opens the results screen through openSearchResults.
     */
    @Override
    public final void onTagSubmitted(String tag) {
        if (!tag.isEmpty()) {
            openSearchResults(tag);
        }
    }

    /**
     * Does nothing until the adapter and list exist. A task is posted to the RecyclerView first,
     * so it runs on the UI thread after the current pass; shouldLoad then chooses between fetching
     * the page with isManualRefresh false and posting a second task.
     */
    @Override
    public final void onPageLoadStarted(int page, boolean shouldLoad) {
        if (this.adapter != null && this.recyclerView != null) {
            this.recyclerView.post(new ButtonClickListener(this, 1));
            if (shouldLoad) {
                loadPage(page, false);
            } else {
                this.recyclerView.post(new ButtonClickListener(this, 2));
            }
        }
    }

    @Override
    public final void onItemAction(Object item, String value, int position) {
    }

    /**
     * Stops the refresh spinner and strips placeholder rows first, so the emptiness check sees
     * only real tags. The error view appears only for page 1 with nothing listed; when more pages
     * exist, isLoading is reset so paging is no longer marked busy.
     */
    public final void onPageError(int page, boolean hasNextPage) {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
        removeFooterLoading();
        removeLoadingItems();
        if (page == 1 && (this.tagItems == null || this.tagItems.size() == 0)) {
            if (this.adapter != null) {
                showErrorView();
            }
        }
        if (hasNextPage && this.adapter != null && this.recyclerView != null) {
            this.adapter.isLoading = false;
            this.recyclerView.post(new ButtonClickListener(this, 0));
        }
    }

    @Override
    public final void onItemSelected(int position, Object item) {
    }

    /**
     * Hides the error view and its spinner together; does nothing until onCreateView has bound
     * both.
     */
    public final void hideErrorView() {
        if (errorView != null && errorProgressBar != null) {
            errorView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Without a session token this builds a login request in place of a page request and sends it
     * uncached. With a token, a fresh cached response for the same request JSON skips the network;
     * otherwise a cached Volley request is sent. Needs tagItems and gson from onCreate to be
     * non-null.
     */
    public final void loadPage(int pageNum, boolean isManualRefresh) {
        String requestJsonParam;
        GsonRequest gsonRequest;
        removeLoadingItems();
        // The spinner shows for a manual refresh or for page 1 of an empty list; later pages load
        // without it.
        if (isManualRefresh || (pageNum == 1 && tagItems.size() == 0)) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        String sessionToken = SessionManager.getInstance().getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            gsonRequest = new GsonRequest<>(ApiEndpoints.loginEndpoint, "{}", DoLoginResponse.class, null, new CanvasInitRunnable(this, pageNum, isManualRefresh), new CheckedChangeListener(this, pageNum));
            // A detached fragment sends nothing, and the request built above is dropped.
            if (!NetworkUtils.isActivityValid(hostActivity) || !isAdded()) {
                return;
            }
        } else {
            PageRequest pageRequestModel = new PageRequest();
            pageRequestModel.setPage(pageNum);
            // Ten tags per page; isTemplate is fixed at 1 and the cache flag follows the session
            // setting.
            pageRequestModel.setItemCount(10);
            pageRequestModel.setSubCategoryId(subCategoryId);
            pageRequestModel.setIsTemplate(1);
            pageRequestModel.setIsCacheEnabled(SessionManager.getInstance().isApiCachingEnabled() ? 1 : 0);
            // This JSON is both the request body and the key for the session cache lookup, so the
            // same page and settings map to the same entry.
            requestJsonParam = gson.toJson(pageRequestModel, PageRequest.class);

            // A cached string is used only while the session cache has not expired.
            if (!SessionManager.getInstance().isCacheDataExpired()) {
                String cachedData = SessionManager.getInstance().getCachedData(requestJsonParam);
                if (cachedData != null && !cachedData.isEmpty()) {
                    try {
                        PopularTagsResponse response = gson.fromJson(cachedData, PopularTagsResponse.class);
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // The parsed page goes to a task posted 500 ms later on the handler, which
                        // onDestroy and onDetach cancel; the return skips the network request.
                        handler.postDelayed(new k_2(this, response, pageNum, 9), 500);
                        return;
                    } catch (Exception e) {
                        // A cached entry that fails to parse falls through to the network
                        // request below.
                    }
                }
            }
            HashMap<String, String> map = new HashMap<>();
            // The session token is sent as a Bearer Authorization header.
            map.put("Authorization", "Bearer " + sessionToken);
            String endpoint = ApiEndpoints.searchEndpoint;
            gsonRequest = new GsonRequest<>(endpoint, requestJsonParam, PopularTagsResponse.class, map, new LoginSuccessListener(this, pageNum, 1), new CheckedChangeListener(this, pageNum, isManualRefresh));
            if (!NetworkUtils.isActivityValid(hostActivity) || !isAdded()) {
                return;
            }
            // The endpoint name and request JSON are also sent as query parameters.
            gsonRequest.addQueryParam("api_name", endpoint);
            gsonRequest.addQueryParam("request_json", requestJsonParam);
            gsonRequest.setShouldCache(true);
            // With API caching on, Volley keeps the reply for 86400000 ms, which is 24 hours; with
            // it off, any stored entry for this request's cache key is soft-expired, since
            // fullExpire is false.
            if (SessionManager.getInstance().isApiCachingEnabled()) {
                gsonRequest.setCacheTtl(86400000L);
            } else {
                MyVolley.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), false);
            }
            // DefaultRetryPolicy(60000, 1, 1.0f) gives a 60 second first timeout and one retry;
            // the multiplier of 1.0 adds 60 seconds, so the retry waits up to 120 seconds.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            MyVolley.getInstance(hostActivity).addRequest(gsonRequest);
            return;
        }
        // Reached only from the login branch, and that request is never cached.
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        MyVolley.getInstance(hostActivity).addRequest(gsonRequest);
    }

    /**
     * Starts SearchResultActivity for the tag with request code 251, only while the fragment is
     * attached; any failure to start it is printed and otherwise ignored.
     */
    public final void openSearchResults(String tag) {
        try {
            if (NetworkUtils.isActivityValid(hostActivity) && isAdded()) {
                Intent intent = new Intent(hostActivity, SearchResultActivity.class);
                intent.putExtra("tag_name", tag);
                intent.putExtra("is_come_from_home_search_fragment", true);
                if (this.analyticsParamName != null && !this.analyticsParamName.isEmpty()) {
                    intent.putExtra("analytic_event_param_name", this.analyticsParamName);
                }
                startActivityForResult(intent, 251);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Merges one page of tags into the list. Placeholders are removed first. Nothing more happens
     * unless the fragment is attached and the response carries data with a non-null next-page
     * flag. An empty tag list is passed on to onPageError.
     */
    public final void onPageLoaded(PopularTagsResponse response, int page) {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
        removeFooterLoading();
        removeLoadingItems();
        hideErrorView();
        if (NetworkUtils.isActivityValid(hostActivity) && isAdded() && response != null && response.getData() != null && response.getData().getIsNextPage() != null) {
            ArrayList newTags = response.getData().getTagList();
            if (newTags != null && newTags.size() > 0) {
                if (this.adapter != null) {
                    this.adapter.isLoading = false;
                }
                ArrayList filteredNewData = new ArrayList();
                // On an empty list every new tag is taken; otherwise tags whose id is already
                // listed are dropped. With ids 1, 2 and 3 listed and a page of 3 and 4, only 4 is
                // appended.
                if (this.tagItems.size() == 0) {
                    filteredNewData.addAll(newTags);
                } else if (newTags.size() > 0) {
                    for (Object newItem : newTags) {
                        TagList eachTagItem = (TagList) newItem;
                        int id = eachTagItem.getId();
                        boolean flag = false;
                        for (Object existingItem : this.tagItems) {
                            TagList existingEachTagItem = (TagList) existingItem;
                            flag = existingEachTagItem != null && existingEachTagItem.getId() != null && existingEachTagItem.getId().intValue() == id;
                            if (flag) {
                                break;
                            }
                        }
                        if (!flag) {
                            filteredNewData.add(eachTagItem);
                        }
                    }
                }
                ArrayList listToAddSafe = new ArrayList(filteredNewData);
                if (page == 1) {
                    // A first page with nothing new counts as an error; a non-empty one is
                    // appended and animated in from the bottom.
                    if (listToAddSafe.size() <= 0) {
                        onPageError(page, response.getData().getIsNextPage());
                    } else {
                        int insertStart = this.tagItems.size();
                        this.tagItems.addAll(listToAddSafe);
                        if (this.adapter != null) {
                            this.adapter.notifyItemRangeInserted(insertStart, listToAddSafe.size());
                        }
                        if (this.recyclerView != null) {
                            this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.recyclerView.getContext(), R.anim.layout_animation_from_bottom));
                            this.recyclerView.scheduleLayoutAnimation();
                        }
                    }
                } else {
                    // Later pages are appended even when filtering left nothing, which inserts
                    // zero rows.
                    int insertStart = this.tagItems.size();
                    this.tagItems.addAll(listToAddSafe);
                    if (this.adapter != null) {
                        this.adapter.notifyItemRangeInserted(insertStart, listToAddSafe.size());
                    }
                }
                // The adapter gets the next page number only when the server reports more pages;
                // otherwise nextPage keeps its old value.
                if (response.getData().getIsNextPage()) {
                    if (this.adapter != null) {
                        this.adapter.nextPage = page + 1;
                        return;
                    }
                    return;
                }
                return;
            }
            onPageError(page, response.getData().getIsNextPage());
        }
    }

    /**
     * Only the voice-recognition result is handled; results for request 251 go to super and
     * nothing more.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first entry is the recognizer's top result.
        if (requestCode == SearchResultActivity.VOICE_RECOGNITION_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList spokenResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (spokenResults != null && !spokenResults.isEmpty()) {
                String recognisedTag = (String) spokenResults.get(0);
                // The recognised text is put in the box and searched right away.
                searchInput.setText(recognisedTag);
                openSearchResults(recognisedTag);
            }
        }
    }

    /**
     * super.onAttach must run first because it fills activity, which is copied into hostActivity.
     * parseInt throws if the resource is not a whole number.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = activity;
        subCategoryId = Integer.parseInt(getString(R.string.search_tag_cat_id));
    }

    /**
     * Handles the clear, voice and search-icon buttons, chosen by view id.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_clear) {
            if (searchInput != null) {
                searchInput.setText("");
            }
        } else if (id == R.id.btn_voice) {
            // Starting the recognizer throws when the device has no speech activity; the error is
            // caught and a toast is shown if the fragment is still attached.
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(intent, SearchResultActivity.VOICE_RECOGNITION_REQUEST);
            } catch (Throwable error) {
                if (NetworkUtils.isActivityValid(hostActivity) && isAdded()) {
                    showToast(getString(R.string.speech_not_supported));
                }
                error.printStackTrace();
            }
        } else if (id == R.id.search_icon && searchInput != null && NetworkUtils.isActivityValid(hostActivity)) {
            // Blank input does nothing; otherwise the results screen opens and the suggestion
            // dropdown is dismissed.
            String tag = searchInput.getText().toString().trim();
            if (!tag.isEmpty()) {
                openSearchResults(tag);
                searchInput.dismissDropDown();
                d.hideKeyboard(hostActivity);
            }
        }
    }

    /**
     * Creates the Gson instance and both lists before any view exists, because onViewCreated and
     * loadPage use them.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        gson = new Gson();
        tagItems = new ArrayList();
        words = new ArrayList();
    }

    /**
     * Binds every view the other methods touch; listeners are attached later, in onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.tagsRecyclerView);
        searchInput = view.findViewById(R.id.searchedTag);
        searchIcon = view.findViewById(R.id.search_icon);
        voiceButton = view.findViewById(R.id.btn_voice);
        clearButton = view.findViewById(R.id.btn_clear);
        errorView = view.findViewById(R.id.errorView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        ((TextView) view.findViewById(R.id.labelError)).setText(R.string.err_error_list);
        return view;
    }

    /**
     * Drops pending handler tasks, including a delayed cached-page delivery, so none runs after
     * the fragment is gone, then clears hostActivity and gson.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        hostActivity = null;
        gson = null;
    }

    /**
     * Repeats the onDestroy cleanup, so it happens whichever of the two runs; the base class also
     * clears activity and progressDialog.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        hostActivity = null;
        gson = null;
    }

    /**
     * Shows HomeActivity's search button when this screen pauses; onResume hides it while this
     * screen is in front.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (hostActivity instanceof HomeActivity) {
            ((HomeActivity) hostActivity).setSearchButtonVisible(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (hostActivity instanceof HomeActivity) {
            ((HomeActivity) hostActivity).setSearchButtonVisible(false);
        }
    }

    /**
     * Wires the listeners and adapter, loads the suggestion words and starts the first page load.
     * The swipe gesture is disabled, but the spinner is still driven through setRefreshing.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(hostActivity, R.color.colorStart), ContextCompat.getColor(hostActivity, R.color.colorStart), ContextCompat.getColor(hostActivity, R.color.colorEnd));
        swipeRefreshLayout.setOnRefreshListener(new ActionClickListener(this, 15));
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 1));
        searchInput.addTextChangedListener(new EditTextWatcher(this, 5));
        // Cleared first so a recreated view starts from an empty list before the adapter is built
        // over it.
        tagItems.clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity.getApplicationContext()));
        adapter = new TagAdapter(recyclerView, tagItems);
        adapter.listener = this;
        ItemClickHandler itemClickListener = new ItemClickHandler(this, 23);
        adapter.clickHandler = itemClickListener;
        recyclerView.setAdapter(adapter);
        voiceButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        errorView.setOnClickListener(new ClickListenerAdapter(this, 21));
        // A non-cancelable please-wait dialog is shown, or shown again, while the saved words are
        // read; exceptions from showing it are printed.
        try {
            if (NetworkUtils.isActivityValid(activity) && isAdded()) {
                if (progressDialog == null) {
                    String msg = getString(R.string.please_wait);
                    progressDialog = new ProgressDialog(activity, R.style.RoundedProgressDialog);
                    progressDialog.setMessage(msg);
                    progressDialog.setProgressStyle(0);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        words.clear();
        // The dialog is dismissed in both branches, before the first page load.
        if (!NetworkUtils.isActivityValid(hostActivity)) {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            String suggestionListString = PrefUtils.getSearchWords(hostActivity);
            if (suggestionListString != null && !suggestionListString.isEmpty()) {
                try {
                    // The stored string is parsed leniently; a parse failure leaves words empty.
                    JsonReader reader = new JsonReader(new StringReader(suggestionListString));
                    reader.setLenient(true);
                    Words suggestionListObj = (Words) gson.fromJson(reader, Words.class);
                    if (suggestionListObj != null && suggestionListObj.getEnWords() != null) {
                        words.addAll(suggestionListObj.getEnWords());
                    }
                } catch (Exception e) {
                }
            }
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (searchInput != null && words.size() > 0 && NetworkUtils.isActivityValid(hostActivity)) {
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(hostActivity, searchInput, words);
                suggestionAdapter.listener = this;
                // The dropdown opens after one typed character; the adapter is set only when there
                // are words.
                searchInput.setThreshold(1);
                searchInput.setAdapter(suggestionAdapter);
            }
        }
        reloadFirstPage();
    }

    /**
     * Empties the list and the adapter, then fetches page 1 as a manual refresh, so the spinner
     * shows.
     */
    public final void reloadFirstPage() {
        tagItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadPage(1, true);
    }

    /**
     * Checks the last row, then the second to last row of the list as it stands after the first
     * check, for -11 placeholders; any exception, such as one from casting a row that is not a
     * TagList, is swallowed.
     */
    public final void removeLoadingItems() {
        try {
            removeLoadingItem(tagItems, adapter, 1);
            removeLoadingItem(tagItems, adapter, 2);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A null last row counts as the footer; after it is removed, the new size equals its old
     * index, which is the position reported.
     */
    public final void removeFooterLoading() {
        if (this.tagItems.size() > 0 && ListUtils.getFromEnd(1, this.tagItems) == null && this.adapter != null) {
            try {
                this.tagItems.remove(this.tagItems.size() - 1);
                this.adapter.notifyItemRemoved(this.tagItems.size());
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Shows the error view only when the list is empty; with any rows it hides the view instead.
     */
    public final void showErrorView() {
        ArrayList items = this.tagItems;
        if (items != null && items.size() > 0) {
            hideErrorView();
        } else if (this.errorView != null && this.errorProgressBar != null) {
            this.errorView.setVisibility(View.VISIBLE);
            this.errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a toast through ToastUtils only while the fragment is attached.
     */
    public final void showToast(String message) {
        if (NetworkUtils.isActivityValid(hostActivity) && isAdded()) {
            ToastUtils.show(hostActivity, 0, message);
        }
    }
}
