/*
 * Handles a successful guest login for the search tab. A non-empty session token is saved, and
 * then the page that needed the login is loaded with the same manual flag. An empty or missing
 * token counts as a failed page.
 */
package search;

import com.android.volley.Response;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;

/** Guest login of the search tab: stores the session token, then loads the page it was for. */
public class CanvasInitRunnable implements Response.Listener<DoLoginResponse> {
    public final HomeSearchFragment fragment;
    public final int page;
    public final boolean manual;

    public CanvasInitRunnable(HomeSearchFragment fragment, int page, boolean manual) {
        this.fragment = fragment;
        this.page = page;
        this.manual = manual;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        // A response that arrives after the fragment is detached is dropped.
        if (!fragment.isAdded()) return;
        // If the response or its inner object is null, the token is empty and the error branch
        // runs.
        String token = response != null && response.getResponse() != null ? response.getResponse().getSessionToken() : "";
        if (!token.isEmpty()) {
            SessionManager.getInstance().setSessionToken(token);
            fragment.loadPage(page, manual);
        } else {
            // Unlike the error listener, this passes false whatever the page number is.
            fragment.onPageError(page, false);
        }
    }
}
