package listeners;

import com.android.volley.Response;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;

/**
 * Guest login (0 collection result page): keeps the token and loads the page it was for.
 */
public class LoginSuccessListener implements Response.Listener {
    private final Object owner;
    private final int page;
    private final int index;

    public LoginSuccessListener(Object owner, int page, int index) {
        this.owner = owner;
        this.page = page;
        this.index = index;
    }

    @Override
    public void onResponse(Object response) {
        if (index == 0) {
            CollectionStickerResultFragment f = (CollectionStickerResultFragment) owner;
            DoLoginResponse login = (DoLoginResponse) response;
            if (login == null || login.getResponse() == null || login.getResponse().getSessionToken() == null) {
                CollectionStickerResultFragment.finishLoading(f, 1, false);
                return;
            }
            SessionManager.getInstance().setSessionToken(login.getResponse().getSessionToken());
            f.loadPage(page, false);
        }
    }
}
