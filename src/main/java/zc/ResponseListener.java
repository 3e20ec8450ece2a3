/*
 * After a guest login for a catalog page, stores the session token in SessionManager and loads the
 * same page again through loadPage. Without a usable token, the load is reported as failed through
 * handleLoadResult.
 */
package zc;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;

/**
 * Guest login of a background catalog page: keeps the token and loads the page it was for.
 */
public class ResponseListener implements Response.Listener<DoLoginResponse> {
    private final BackgroundFragment fragment;
    private final int page;

    public ResponseListener(BackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        // A null response, body or token counts as a failure, so handleLoadResult gets false with
        // the original page number.
        if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
            BackgroundFragment.handleLoadResult(fragment, page, false);
            return;
        }
        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
        fragment.loadPage(page);
    }
}
