/*
 * Handles the guest login reply that a sticker page request waits on. It stores the session token
 * in SessionManager, then asks the fragment for the same page with the same loading flag.
 */
package de;

import com.android.volley.Response;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;

/**
 * Guest login of a sticker catalog page: keeps the token and loads the page it was for.
 */
public class ShadowOptionListener implements Response.Listener<DoLoginResponse> {
    private final StickerItemFragment fragment;
    private final int page;
    private final boolean showLoading;

    public ShadowOptionListener(StickerItemFragment fragment, int page, boolean showLoading) {
        this.fragment = fragment;
        this.page = page;
        this.showLoading = showLoading;
    }

    @Override
    public void onResponse(DoLoginResponse response) {
        // A missing level of the reply (response, body or token) counts as failure. It shows the
        // empty or error state and does not request the page.
        if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
            fragment.showEmptyOrErrorState();
            return;
        }
        // The token is in SessionManager before getPageItem runs.
        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
        fragment.getPageItem(page, showLoading);
    }
}
