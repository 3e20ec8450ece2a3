/*
 * After a guest login, stores the returned session token in the SessionManager singleton and then
 * asks the picker to load its catalog items. A missing response, body or token instead hides the
 * progress indicator and updates the error view.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;

/**
 * Guest login of the background picker: keeps the token and loads the catalog list.
 */
public class LoginResponseListener implements Response.Listener<DoLoginResponse> {
    private final BackgroundOptFragment fragment;

    public LoginResponseListener(BackgroundOptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        // Each step of the chain is checked, so a partial response counts as a failure instead of
        // throwing.
        if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
            BackgroundOptFragment.setViewVisibility(View.GONE, fragment.progressIndicator);
            BackgroundOptFragment.updateErrorVisibility(fragment);
            return;
        }
        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
        fragment.loadCatalogItems(true);
    }
}
