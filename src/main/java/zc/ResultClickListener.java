/*
 * Decides what a tap on a search result does. Taps are ignored when there is no image path, when
 * the fragment is not ready, or when the parent is not a BackgroundOptFragment. Locked items open
 * the paywall. Otherwise the path is stored and the asset picker starts, with the parent's
 * applyPendingBackground as its callback.
 */
package zc;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.BgImage;

import picker.AssetPicker;

/**
 * A background search result: a free one becomes the page background, a locked one opens the
 * paywall.
 */
public class ResultClickListener {
    private final SearchBackgroundFragment fragment;

    public ResultClickListener(SearchBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    public void onResultClick(BgImage item, String imagePath) {
        SearchBackgroundFragment f = fragment;
        Fragment parent = f.getParentFragment();
        if (imagePath == null || imagePath.isEmpty() || !f.isFragmentReady() || !(parent instanceof BackgroundOptFragment)) {
            return;
        }
        // An item is free when ad-free is purchased, when its isFree flag equals 1, or when
        // isStickerFree accepts its id as a string. A null flag counts as not free.
        boolean free = SessionManager.getInstance().isAdFreePurchased()
                || (item.getIsFree() != null && item.getIsFree() == 1)
                || SearchBackgroundFragment.isStickerFree(String.valueOf(item.getImgId()));
        if (!free) {
            PaywallBottomSheetFragment.showIfAbsent(f.requireActivity().getSupportFragmentManager(), "background_pro");
            return;
        }
        f.pendingNavigationUri = imagePath;
        AssetPicker.pick(f.requireActivity(), "asset_select", ((BackgroundOptFragment) parent)::applyPendingBackground);
    }
}
