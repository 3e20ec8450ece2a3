/*
 * Volley listener for the background search page's guest login: with a session token it stores it
 * in SessionManager and reruns the request that needed it, chosen by mode and using the page, show
 * flag and query captured at construction. A missing response, body or token counts as a failed
 * login and goes to CheckedChangeListener with a null error.
 */
package zc;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;

/**
 * Guest login of the background search page: keeps the token and repeats the request
 * (0 popular tags, 1 search results).
 */
public class CanvasInitRunnable implements Response.Listener<DoLoginResponse> {
    private final SearchBackgroundFragment fragment;
    private final int mode;
    private final int page;
    private final boolean show;
    private final String query;

    public CanvasInitRunnable(SearchBackgroundFragment fragment, int mode, int page, boolean show, String query) {
        this.fragment = fragment;
        this.mode = mode;
        this.page = page;
        this.show = show;
        this.query = query;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
            new CheckedChangeListener(fragment, page).onErrorResponse(null);
            return;
        }
        // Saved before the retry so the repeated request can use the new token.
        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
        if (mode == 0) {
            fragment.loadPopularTags(page, show);
        } else {
            fragment.searchStickers(page, query, show);
        }
    }
}
