/*
 * Routes two kinds of callback by index. onRetry reloads a sticker grid page for indices 7 and 8.
 * onFramePicked, for index 23 only, hands the chosen frame to the fragment that opened the search.
 */
package handlers;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.FrameSearchFragment;
import com.sk.businesscardmaker.frames.model.FrameItem;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Retry row of a sticker grid: 7 collection page, 8 search results. It loads that page again.
 * 23: a frame search result goes back to the editor, a premium one only when bought.
 */
public class DialogHost {
    private final Object owner;
    private final int index;

    public DialogHost(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void onRetry(int page) {
        switch (index) {
            case 7:
                ((CollectionStickerResultFragment) owner).loadPage(page, true);
                break;
            case 8:
                SearchStickerFragment f = (SearchStickerFragment) owner;
                // A search retry reuses the fragment's current search text.
                f.loadStickerSearch(page, true, f.searchText);
                break;
        }
    }

    public void onFramePicked(FrameItem frame) {
        if (index != 23) {
            return;
        }
        FrameSearchFragment f = (FrameSearchFragment) owner;
        // A detached fragment, or one with no parent option fragment, has nowhere to send the
        // frame, so the pick is ignored.
        if (!f.isAdded() || f.parentOptFragment == null) {
            return;
        }
        // A premium frame needs the ad-free purchase. Without it, the paywall is shown instead and
        // the frame is not returned.
        if (frame.isPremium && !SessionManager.getInstance().isAdFreePurchased()) {
            PaywallBottomSheetFragment.showIfAbsent(f.requireActivity().getSupportFragmentManager(), "frames_picker_pro_button");
            return;
        }
        f.parentOptFragment.finishWithFrame(frame);
    }
}
