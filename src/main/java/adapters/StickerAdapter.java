package adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.networking.model.BgImage;

import java.util.ArrayList;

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

    @Override
    public void itemClicked(BgImage item, String imagePath, int position) {
        if (itemClickListener != null) {
            itemClickListener.onAssetPicked(item, imagePath, position);
        }
    }
}
