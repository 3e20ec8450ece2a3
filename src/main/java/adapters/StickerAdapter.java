/*
 * Collection sticker grid on the shared base. Paging goes to pageListener, retries to
 * actionHandler and picks to itemClickListener, each skipped while unset. isLocked decides for
 * each sticker whether it is locked, from the collection's free flag, the ad-free purchase and the
 * saved list of unlocked ids.
 */
package adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.BgImage;

import java.util.ArrayList;
import java.util.Arrays;

import callbacks.BackgroundPickerListener;
import handlers.DialogHost;
import images.ImageLoader;
import listeners.FrameLoadListener;

/**
 * Sticker grid of an opened collection (the catalog grid under the collection screen's names).
 */
public class StickerAdapter extends ee.StickerAdapter {
    public BackgroundPickerListener itemClickListener;
    public DialogHost actionHandler;
    public FrameLoadListener pageListener;
    public boolean loadFailed = false;

    public StickerAdapter(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<BgImage> items) {
        super(activity, recyclerView, imageLoader, items);
    }

    @Override
    public void loadMore(int nextPage) {
        if (pageListener != null) {
            pageListener.onPageRequested(nextPage, true);
        }
    }

    @Override
    public void retry(int nextPage) {
        if (actionHandler != null) {
            actionHandler.onRetry(nextPage);
        }
    }

    /** As the collection screen decides a pick: a free collection, a purchase or an unlocked id. */
    @Override
    public boolean isLocked(BgImage item) {
        SessionManager session = SessionManager.getInstance();
        // isFree comes from the base. A free collection or the ad-free purchase unlocks every
        // sticker without reading the id list.
        if (isFree || session.isAdFreePurchased()) {
            return false;
        }
        String[] freeIds = session.getStickerFreeIds();
        // Ids are matched as strings: image id 42 is unlocked only if the saved list holds "42".
        // With no saved list, every sticker of a paid collection is locked.
        return freeIds == null || !Arrays.asList(freeIds).contains(String.valueOf(item.getImgId()));
    }

    @Override
    public void itemClicked(BgImage item, String imagePath, int position) {
        if (itemClickListener != null) {
            itemClickListener.onAssetPicked(item, imagePath, position);
        }
    }
}
