/*
 * Success listener for the sticker search page's guest login. A response that carries a session
 * token has its token stored in SessionManager, and then the request that needed it is issued
 * again with the page, loading flag and search text captured at construction. apiType 0 repeats
 * popular tags; any other value repeats the search.
 */
package callbacks;

import com.android.volley.Response;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Guest login of the sticker search page: keeps the token and repeats the request
 * (0 popular tags, 1 search results).
 */
public class CollageFrameRetry implements Response.Listener<DoLoginResponse> {
    private final SearchStickerFragment fragment;
    private final int apiType;
    private final int page;
    private final Boolean isLoading;
    private final String text;

    public CollageFrameRetry(SearchStickerFragment fragment, int apiType, int page, Boolean isLoading, String text) {
        this.fragment = fragment;
        this.apiType = apiType;
        this.page = page;
        this.isLoading = isLoading;
        this.text = text;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        // A null response, body or token is handled as a failed login through CanvasLoadCallback,
        // which shows the error views.
        if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
            new CanvasLoadCallback(fragment, page).onErrorResponse(null);
            return;
        }
        // The token is stored before the request is repeated, so the session already holds it when
        // the retry runs.
        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
        if (apiType == 0) {
            fragment.loadPopularTags(page, isLoading);
        } else {
            fragment.loadStickerSearch(page, isLoading, text);
        }
    }
}
