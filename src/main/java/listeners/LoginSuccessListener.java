/*
 * Dispatches a Volley success by index, casting host and response to the matching types. For the
 * collection page, a usable guest login stores the session token and loads the requested page; a
 * missing token ends loading as failed. For the search tab, popular tag names are merged into the
 * stored suggestion words before the fragment is told the page loaded. For search results, posters
 * from every category are flattened, tagged with their category name and appended, and paging
 * advances when the reply reports a next page.
 */
package listeners;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.home_fragment.PosterItem;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.home_fragment.SearchTemplateResponse;
import com.sk.businesscardmaker.home_fragment.Words;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

import java.util.ArrayList;

import prefs.PrefUtils;
import utils.NetworkUtils;

/**
 * Successful responses, by index: 0 guest login of the collection result page (keeps the token and
 * loads the page it was for), 1 popular tags of the search tab, 2 template search results.
 */
@SuppressWarnings("rawtypes")
public class LoginSuccessListener implements Response.Listener {
    /**
     * Cast per index: CollectionStickerResultFragment for 0, HomeSearchFragment for 1,
     * SearchResultActivity for 2. page is the page the request asked for.
     */
    public final Object host;
    public final int page;
    public final int type;

    public LoginSuccessListener(Object host, int page, int type) {
        this.host = host;
        this.page = page;
        this.type = type;
    }

    @Override
    public void onResponse(Object response) {
        switch (type) {
            case 0: {
                CollectionStickerResultFragment f = (CollectionStickerResultFragment) host;
                DoLoginResponse login = (DoLoginResponse) response;
                // Any missing level of the login reply counts as a failure for the requested page.
                if (login == null || login.getResponse() == null || login.getResponse().getSessionToken() == null) {
                    CollectionStickerResultFragment.finishLoading(f, page, false);
                    return;
                }
                // The token is stored first; the same page is then requested again with false as
                // its second flag.
                SessionManager.getInstance().setSessionToken(login.getResponse().getSessionToken());
                f.loadPage(page, false);
                break;
            }
            case 1:
                onTags((HomeSearchFragment) host, (PopularTagsResponse) response);
                break;
            case 2:
                onResults((SearchResultActivity) host, (SearchTemplateResponse) response);
                break;
        }
    }

    private void onTags(HomeSearchFragment fragment, PopularTagsResponse response) {
        // A detached fragment has no context, so requireContext below would throw. The reply is
        // therefore dropped.
        if (!fragment.isAdded()) return;
        // The popular tags also become the search boxes' suggestion words.
        if (response != null && response.getData() != null && response.getData().getTagList() != null) {
            Gson gson = new Gson();
            // Gson returns null when nothing usable is stored, so a fresh Words object is used
            // instead.
            Words words = gson.fromJson(PrefUtils.getSearchWords(fragment.requireContext()), Words.class);
            if (words == null) words = new Words();
            for (TagList tag : response.getData().getTagList()) {
                // Null names are skipped, and duplicates are checked on the trimmed name against
                // the English word list.
                if (tag.getTagName() != null && !words.getEnWords().contains(tag.getTagName().trim())) {
                    words.addWord(tag.getTagName());
                }
            }
            // Written back even when no new word was added.
            PrefUtils.setSearchWords(fragment.requireContext(), gson.toJson(words));
        }
        // Reached on every path past the isAdded check, including a null reply.
        fragment.onPageLoaded(response, page);
    }

    private void onResults(SearchResultActivity activity, SearchTemplateResponse response) {
        // Stops if the activity is no longer usable. Otherwise the refresh spinner, loading rows
        // and error view are cleared before any items are added.
        if (!NetworkUtils.isActivityValid(activity)) return;
        if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(false);
        activity.removeProgressItem();
        activity.removeLoadingItem();
        activity.hideErrorView();
        ArrayList<PosterItem> items = new ArrayList<>();
        if (response != null && response.getCategoryList() != null) {
            for (CategoryData category : response.getCategoryList()) {
                // Categories without posters are skipped. Each poster object from the reply is
                // tagged with its category name before it joins the list.
                if (category.getPosters() == null) continue;
                for (PosterItem item : category.getPosters()) {
                    item.setCategoryName(category.getCatName());
                    items.add(item);
                }
            }
        }
        if (items.isEmpty()) {
            // When nothing is found, page 1 passes false as the second flag and later pages pass
            // true.
            activity.onPageLoaded(page, page > 1);
            return;
        }
        // start is the old size, so the inserted range covers exactly the new items. For example,
        // 20 existing plus 10 new notifies positions 20 to 29.
        int start = activity.posters.size();
        activity.posters.addAll(items);
        if (activity.adapter != null) activity.adapter.notifyItemRangeInserted(start, items.size());
        // response is non-null here because items is non-empty. Without a next page or an adapter,
        // the page counters and isLoading are left as they were.
        if (Boolean.TRUE.equals(response.getIsNextPage()) && activity.adapter != null) {
            activity.adapter.page = page + 1;
            activity.adapter.isLoadMoreEnabled = true;
            activity.adapter.isLoading = false;
            activity.currentPage = page + 1;
        }
    }
}
