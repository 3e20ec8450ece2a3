/*
 * Search-results sticker grid on the shared base. Paging, retry and taps go to host-set listeners
 * and are skipped while those are null. It also keeps a second image list and a logo sticker type
 * for the host, and reports through blurListener whether the list is scrolled off the top.
 */
package adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.networking.model.BgImage;

import java.util.ArrayList;

import blur.BlurValueListener;
import handlers.DialogHost;
import images.ImageLoader;
import listeners.FrameLoadListener;
import n5.ItemClickHandler;

/**
 * Sticker grid of the search results (the catalog grid under the search screen's names).
 */
public class TextElement extends ee.StickerAdapter {
    public BlurValueListener blurListener;
    public ItemClickHandler itemClickHandler;
    public FrameLoadListener frameLoadListener;
    public DialogHost dialogHost;
    public final ArrayList<BgImage> bgImages;
    public final int logoStickerType;

    public TextElement(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<BgImage> items,
                       ArrayList<BgImage> bgImages, int logoStickerType) {
        super(activity, recyclerView, imageLoader, items);
        this.bgImages = bgImages;
        this.logoStickerType = logoStickerType;
        // Registered in the constructor, so recyclerView must be non-null here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (blurListener != null) {
                    // canScrollVertically(-1) is true once the list has moved away from the top
                    // and false while it sits at the top. It is reported on each scroll state
                    // change, not on each scrolled pixel.
                    blurListener.onScrolled(view.canScrollVertically(-1));
                }
            }
        });
    }

    @Override
    public void loadMore(int nextPage) {
        if (frameLoadListener != null) {
            frameLoadListener.onLoadMore(nextPage, true);
        }
    }

    @Override
    public void retry(int nextPage) {
        if (dialogHost != null) {
            dialogHost.onRetry(nextPage);
        }
    }

    @Override
    public void itemClicked(BgImage item, String imagePath, int position) {
        if (itemClickHandler != null) {
            itemClickHandler.onItemClick(item, imagePath, position);
        }
    }
}
