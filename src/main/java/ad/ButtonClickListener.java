/*
 * Search-results grid on the shared StickerAdapter base, with host-set listeners for paging, retry
 * and taps. loadMore records the requested page in currentPage before asking loadListener, so the
 * host can read which page is in flight. retry goes to databaseHelper with the page number
 * instead. A tap passes the item and its image path to itemClickListener without the position.
 */
package ad;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.networking.model.BgImage;

import java.util.ArrayList;

import ee.StickerAdapter;
import images.ImageLoader;
import listeners.FrameLoadListener;
import z4.DatabaseHelper;
import zc.ResultClickListener;

/**
 * Background search results grid.
 */
public class ButtonClickListener extends StickerAdapter {
    public DatabaseHelper databaseHelper;
    public ResultClickListener itemClickListener;
    public FrameLoadListener loadListener;
    public int currentPage = 1;

    public ButtonClickListener(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<BgImage> items) {
        super(activity, recyclerView, imageLoader, items);
    }

    @Override
    public void loadMore(int nextPage) {
        // Stored even when loadListener is null.
        currentPage = nextPage;
        if (loadListener != null) {
            loadListener.onLoadMore(currentPage, true);
        }
    }

    @Override
    public void retry(int nextPage) {
        if (databaseHelper != null) {
            databaseHelper.retry(nextPage);
        }
    }

    @Override
    public void itemClicked(BgImage item, String imagePath, int position) {
        if (itemClickListener != null) {
            itemClickListener.onResultClick(item, imagePath);
        }
    }
}
