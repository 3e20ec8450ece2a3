/*
 * Handles Volley success responses for the picker fragments, choosing the branch from the index
 * given at construction and casting the owner and response to the types that branch expects. Cases
 * 2 and 1 store the session token through saveToken before repeating the fetch that needed it.
 * Case 0 turns a categories response into the frame picker's tabs and caches them on
 * FrameOptFragment. An index outside 0..2 does nothing.
 */
package login;

import com.android.volley.Response;
import android.view.View;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.frames.model.FrameCategoriesResponse;
import com.sk.businesscardmaker.frames.model.FrameCategoryItem;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

import java.util.ArrayList;

/**
 * Successful guest login (2 sticker picker, 1 frame picker): keeps the session token and repeats
 * the request that needed it. 0: the frame categories arrived and become the picker's tabs.
 */
public class LoginErrorListener implements Response.Listener {
    private final Object owner;
    private final int index;

    public LoginErrorListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onResponse(Object response) {
        switch (index) {
            case 2:
                // A response without a token leaves the sticker catalog unfetched, and nothing
                // else happens.
                if (saveToken(response)) {
                    ((StickerOptFragment) owner).fetchCatalog(true);
                }
                break;
            case 1:
                if (saveToken(response)) {
                    ((FrameOptFragment) owner).fetchCategories();
                } else {
                    ((FrameOptFragment) owner).showError();
                }
                break;
            case 0:
                FrameOptFragment f = (FrameOptFragment) owner;
                FrameCategoriesResponse categories = (FrameCategoriesResponse) response;
                ArrayList<FrameCategoryItem> list = new ArrayList<>();
                // Any null link in this chain leaves the list empty, which leads to the empty view
                // below.
                if (categories != null && categories.getData() != null && categories.getData().getCategoryList() != null) {
                    list.addAll(categories.getData().getCategoryList());
                }
                // A detached fragment, or one whose pager is gone, gets no UI change, and the
                // cache keeps its old value.
                if (!f.isAdded() || f.viewPager == null) {
                    return;
                }
                f.setProgressVisible(false);
                if (list.isEmpty()) {
                    if (f.emptyView != null) {
                        f.emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Only a non-empty list reaches the static cache; an empty result never replaces
                // it.
                FrameOptFragment.cachedCategories = list;
                f.showCategories(list);
                break;
        }
    }

    /**
     * Returns true only when the response holds a non-null session token, which it first stores in
     * the SessionManager singleton. The cast throws ClassCastException if the response is of
     * another type.
     */
    private static boolean saveToken(Object response) {
        DoLoginResponse login = (DoLoginResponse) response;
        if (login == null || login.getResponse() == null || login.getResponse().getSessionToken() == null) {
            return false;
        }
        SessionManager.getInstance().setSessionToken(login.getResponse().getSessionToken());
        return true;
    }
}
