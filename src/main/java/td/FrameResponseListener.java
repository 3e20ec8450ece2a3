/*
 * Handles two answers, chosen by index: a category's frame request, and the guest login that may
 * come before it. A login answer stores the session token and starts the frame request with that
 * token. A frame answer is converted into FrameItem objects, stored in the shared per-category
 * cache, and redrawn on the matching pager page. Slot geometry is turned into fractions of the
 * frame along the way.
 */
package td;

import com.android.volley.Response;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.frames.model.FrameCategoryItem;
import com.sk.businesscardmaker.frames.model.FrameItem;
import com.sk.businesscardmaker.frames.model.FrameListResponse;
import com.sk.businesscardmaker.networking.model.DoLoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames of one category: 0 the list arrived (kept per category, its page redrawn);
 * 1 the guest login before it (token kept, frames fetched).
 */
public class FrameResponseListener implements Response.Listener {
    private final FrameOptFragment fragment;
    private final int categoryId;
    private final int page;
    private final int index;

    public FrameResponseListener(FrameOptFragment fragment, int categoryId, int page, int index) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.page = page;
        this.index = index;
    }

    @Override
    public void onResponse(Object response) {
        if (index == 1) {
            DoLoginResponse login = (DoLoginResponse) response;
            // A missing level anywhere in the login answer counts as a failure, and no frame
            // request is sent.
            if (login == null || login.getResponse() == null || login.getResponse().getSessionToken() == null) {
                fragment.showError();
                return;
            }
            String token = login.getResponse().getSessionToken();
            SessionManager.getInstance().setSessionToken(token);
            fragment.fetchFrames(categoryId, page, token);
            return;
        }
        FrameListResponse list = (FrameListResponse) response;
        // A null or incomplete answer still stores an empty list. The category then counts as
        // loaded and is not fetched again when its page is shown.
        ArrayList<FrameItem> frames = new ArrayList<>();
        if (list != null && list.getData() != null && list.getData().getFrameList() != null) {
            for (FrameListResponse.FrameRaw raw : list.getData().getFrameList()) {
                frames.add(toItem(raw));
            }
        }
        FrameOptFragment.framesByCategory.put(categoryId, frames);
        fragment.setProgressVisible(false);
        List<FrameCategoryItem> categories = fragment.categories;
        // Pager page 0 is the search, so category i sits at page i + 1. Every category with this
        // id is redrawn.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == categoryId) {
                fragment.reloadPage(i + 1);
            }
        }
    }

    private static FrameItem toItem(FrameListResponse.FrameRaw raw) {
        FrameItem item = new FrameItem();
        item.id = raw.id;
        item.name = raw.name;
        item.frameType = raw.frame_type;
        item.thumbnailUrl = raw.thumbnail;
        item.frameImageUrl = raw.frame_image;
        item.maskImageUrl = raw.mask_image;
        item.isPremium = raw.is_premium;
        item.width = raw.width;
        item.height = raw.height;
        if (raw.slots != null) {
            for (FrameListResponse.FrameRaw.SlotRaw s : raw.slots) {
                FrameItem.SlotData slot = new FrameItem.SlotData();
                slot.id = s.id;
                slot.name = s.name;
                // Slots come in percent of the frame, or in pixels when a side is over 100 (as in
                // FramePickerActivity); the editor takes fractions of the frame.
                boolean pixels = s.width > 100 || s.height > 100;
                // Example in percent: a slot with x 25, y 10, width 50 and height 40 has no side
                // over 100, so it becomes 0.25, 0.1, 0.5 and 0.4. In pixels, each value is divided
                // by the frame's own width or height instead.
                slot.x = (float) (pixels ? s.x / raw.width : s.x / 100.0);
                slot.y = (float) (pixels ? s.y / raw.height : s.y / 100.0);
                slot.width = (float) (pixels ? s.width / raw.width : s.width / 100.0);
                slot.height = (float) (pixels ? s.height / raw.height : s.height / 100.0);
                slot.maskImageUrl = s.mask_image;
                item.slots.add(slot);
            }
        }
        return item;
    }
}
