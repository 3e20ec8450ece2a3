/*
 * Adapter for one catalog's background images, built on the shared StickerAdapter base. Paging,
 * retry and taps go out through listeners the host assigns to public fields, and each call is
 * skipped while its listener is null. retry reruns loadMore, so a failed page is requested again
 * through the same retryListener call. bindCell lets the base bind first and then resizes the
 * cell.
 */
package ad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.networking.model.BgImage;

import java.util.ArrayList;

import callbacks.BackgroundPickerListener;
import ee.StickerAdapter;
import images.ImageLoader;
import n5.ItemClickHandler;
import zc.RetryListener;

/**
 * Background grid of one catalog (staggered: each cell keeps its image's proportions).
 */
public class BgImageAdapter extends StickerAdapter {
    public BackgroundPickerListener listener;
    public ItemClickHandler clickHandler;
    public RetryListener retryListener;
    public boolean allLoaded = false;
    public boolean loading = false;

    public BgImageAdapter(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<BgImage> items) {
        super(activity, recyclerView, imageLoader, items);
    }

    @Override
    public void loadMore(int nextPage) {
        if (retryListener != null) {
            retryListener.onLoadMore(nextPage, true);
        }
    }

    @Override
    public void retry(int nextPage) {
        loadMore(nextPage);
    }

    @Override
    public void itemClicked(BgImage item, String imagePath, int position) {
        if (clickHandler != null) {
            clickHandler.onItemClick(item, imagePath, position);
        }
    }

    @Override
    public void bindCell(CellHolder cell, BgImage item) {
        super.bindCell(cell, item);
        // Resizes only when both dimensions are known, the image width is positive (no divide by
        // zero) and the list has been laid out; otherwise the cell keeps its layout height.
        if (item.getWidth() != null && item.getHeight() != null && item.getWidth() > 0 && recyclerView != null
                && recyclerView.getWidth() > 0) {
            // Uses the staggered manager's span count, or assumes 2 columns for any other manager.
            int columns = recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager
                    ? ((androidx.recyclerview.widget.StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() : 2;
            ViewGroup.LayoutParams params = cell.itemView.getLayoutParams();
            // Height is column width times the image's height over width. For example, a list 1080
            // px wide with 2 columns and a 600×900 image gives 540 × 900 / 600 = 810 px.
            params.height = (int) (recyclerView.getWidth() / (float) columns * item.getHeight() / item.getWidth());
            cell.itemView.setLayoutParams(params);
        }
    }
}
