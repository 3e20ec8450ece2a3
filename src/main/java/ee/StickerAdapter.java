/*
 * Has two modes, set by the constructor used. The Activity constructor serves a paged sticker grid
 * over BgImage rows: it sizes cells from the screen width and span count, and a scroll listener
 * requests the next page when the last row shows. The fragment's handlers append each page to
 * items and update page and hasNextPage. The Context constructor serves a catalog list, and a
 * non-null catalogs field makes every row a catalog cell. Taps and page requests leave through the
 * four listener fields.
 */
package ee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.networking.model.CatalogItem;

import java.util.ArrayList;
import java.util.Arrays;

import callbacks.BackgroundPickerListener;
import colortools.ColorToolsChangeListener;
import images.ImageLoader;
import listeners.FrameLoadListener;
import zc.CatalogClickListener;

/**
 * Sticker grid of a catalog page: a null row is the loading row, an id of -11 the retry row,
 * locked stickers wear a badge. Scrolled to the end it asks for the next page. Built with a
 * catalog list instead, it is the horizontal "latest collection" strip.
 */
@SuppressLint("NotifyDataSetChanged")
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these. onCreateViewHolder picks a layout for each, and
     * onBindViewHolder branches on them.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_RETRY = 2;
    public static final int TYPE_CATALOG = 3;

    public final Context context;
    public final ImageLoader imageLoader;
    /**
     * Shared with the owning fragment, which appends pages and retry rows to this same list. Null
     * and id -11 entries are rows, not stickers.
     */
    public ArrayList<BgImage> items;
    /**
     * Non-null only in catalog mode, where it takes precedence over items in getItemCount and
     * getItemViewType.
     */
    public ArrayList<CatalogItem> catalogs;
    public RecyclerView recyclerView;
    /**
     * True when the whole catalog is free, which unlocks every sticker in isLocked.
     */
    public boolean isFree = false;
    /**
     * Set when the loading row is added; while it is true, scrolling asks for no further page.
     */
    public boolean isLoading = false;
    public boolean requestPending = false;
    public boolean hasNextPage = false;
    /**
     * The last page loaded. The next request and the retry row both ask for page + 1.
     */
    public int page = 1;
    public Object footer;
    /**
     * Cell height in pixels. It is 0 until sized, and bindCell leaves the height unchanged while
     * it is 0.
     */
    public int itemSize;

    public FrameLoadListener dataListener;
    public ColorToolsChangeListener toolsChangeListener;
    public BackgroundPickerListener itemListener;
    public CatalogClickListener catalogClickListener;

    public StickerAdapter(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<BgImage> items) {
        this.context = activity;
        this.recyclerView = recyclerView;
        this.imageLoader = imageLoader;
        this.items = items;
        refreshLayout(activity);
        // Each scroll step runs the check; the guards in checkLoadMore stop repeated requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkLoadMore(view);
            }
        });
    }

    /**
     * Catalog mode has no RecyclerView, no scroll listener and no cell size.
     */
    public StickerAdapter(Context context, ImageLoader imageLoader, ArrayList catalogs) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.catalogs = catalogs;
    }

    /** Cell size: the list width over the grid's span count. */
    public final void refreshLayout(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int span = activity.getResources().getInteger(R.dimen.sticker_grid_span_count);
        // An attached GridLayoutManager's span count wins over the resource value, so the size
        // matches the columns shown. For example, a width of 1080 with 4 spans gives 270 px.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            span = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        itemSize = width / Math.max(1, span);
    }

    public final void updateItemSize(Activity activity) {
        refreshLayout(activity);
    }

    public final void updateItemSize() {
        // Without an Activity context, as in the catalog strip, the size stays as it was.
        if (context instanceof Activity) {
            refreshLayout((Activity) context);
        }
    }

    public final int getDataSize() {
        return items.size();
    }

    private void checkLoadMore(RecyclerView view) {
        // No request while one is loading, when there is no next page, on an empty list, or
        // without a LinearLayoutManager. GridLayoutManager extends LinearLayoutManager, so grids
        // pass this check.
        if (isLoading || !hasNextPage || items.isEmpty() || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
        // Fires when the last row is visible and is not already the loading row. For example, with
        // 20 rows and a sticker visible at 19, a null row goes in at 20 and page + 1 is requested.
        if (last >= items.size() - 1 && items.get(items.size() - 1) != null) {
            isLoading = true;
            // The null row goes in before loadMore, so the loading cell shows during the fetch and
            // the page handler can remove it first.
            items.add(null);
            notifyItemInserted(items.size() - 1);
            loadMore(page + 1);
        }
    }

    /** The next page is wanted; the loading row is already in place. */
    public void loadMore(int nextPage) {
        if (dataListener != null) {
            dataListener.onPageLoaded(nextPage, true);
        }
    }

    /** The retry row was tapped. */
    public void retry(int nextPage) {
        if (toolsChangeListener != null) {
            toolsChangeListener.onRetry(nextPage);
        }
    }

    public void itemClicked(BgImage item, String imagePath, int position) {
        if (itemListener != null) {
            itemListener.onBackgroundSelected(item, imagePath, position);
        }
    }

    public void catalogClicked(CatalogItem item) {
        if (catalogClickListener != null) {
            catalogClickListener.onCatalogClick(item.getCatalogId(), item.getName());
        }
    }

    /** Free when bought, when the catalog is free, when the sticker is, or when it was unlocked. */
    public boolean isLocked(BgImage item) {
        SessionManager session = SessionManager.getInstance();
        // A sticker is free when the catalog is flagged free, the ad-free purchase is owned, or
        // its own isFree is exactly 1.
        if (isFree || session.isAdFreePurchased() || (item.getIsFree() != null && item.getIsFree() == 1)) {
            return false;
        }
        String[] freeIds = session.getStickerFreeIds();
        // Otherwise it is unlocked only when its id, as a string, is in the stored free ids; no
        // stored list means locked. For example, id 57 is free if the list holds "57".
        return freeIds == null || !Arrays.asList(freeIds).contains(String.valueOf(item.getImgId()));
    }

    /** The picked image: the full-size one when there is one. */
    public static String imagePathOf(BgImage item) {
        // An empty original counts as missing and falls back to the compressed image.
        if (item.getOriginalImg() != null && !item.getOriginalImg().isEmpty()) {
            return item.getOriginalImg();
        }
        return item.getCompressedImg();
    }

    @Override
    public int getItemCount() {
        // Catalog mode counts catalogs; otherwise items, including any loading and retry rows.
        return catalogs != null ? catalogs.size() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (catalogs != null) {
            return TYPE_CATALOG;
        }
        BgImage item = items.get(position);
        if (item == null) {
            return TYPE_LOADING;
        }
        // A sticker with a null id is a normal row; only -11 makes a retry row.
        return item.getImgId() != null && item.getImgId() == -11 ? TYPE_RETRY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_LOADING:
                // Loading and retry rows need no view lookups, so a bare anonymous holder is
                // enough.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_loading_item, parent, false)) {
                };
            case TYPE_RETRY:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_refresh_item, parent, false)) {
                };
            case TYPE_CATALOG:
                return new CellHolder(inflater.inflate(R.layout.item_catalog_strip, parent, false));
            default:
                return new CellHolder(inflater.inflate(R.layout.item_sticker, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_LOADING) {
            return;
        }
        if (type == TYPE_RETRY) {
            // The retry asks for the page after the last one loaded, using page as it stands at
            // tap time.
            holder.itemView.setOnClickListener(v -> retry(page + 1));
            return;
        }
        CellHolder cell = (CellHolder) holder;
        if (type == TYPE_CATALOG) {
            CatalogItem catalog = catalogs.get(position);
            imageLoader.loadImage(cell.image, catalog.getThumbnailImageUrl());
            if (cell.name != null) {
                cell.name.setText(catalog.getName());
            }
            holder.itemView.setOnClickListener(v -> catalogClicked(catalog));
            return;
        }
        BgImage item = items.get(position);
        bindCell(cell, item);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because rows can move after binding. A holder no
            // longer in the adapter reports NO_POSITION, and the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                itemClicked(item, imagePathOf(item), pos);
            }
        });
    }

    public void bindCell(CellHolder cell, BgImage item) {
        // Only the height is changed; the width comes from the layout.
        if (itemSize > 0) {
            ViewGroup.LayoutParams params = cell.itemView.getLayoutParams();
            params.height = itemSize;
            cell.itemView.setLayoutParams(params);
        }
        // The thumbnail is preferred in the grid, with the compressed image used when it is null.
        imageLoader.loadImage(cell.image, item.getThumbnailImg() != null ? item.getThumbnailImg() : item.getCompressedImg());
        cell.lock.setVisibility(isLocked(item) ? View.VISIBLE : View.GONE);
    }

    public static class CellHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView lock;
        public final TextView name;

        /**
         * The strip and sticker layouts share this holder. A view a layout lacks comes back null,
         * which is why onBindViewHolder checks name before use.
         */
        public CellHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imgSticker);
            lock = view.findViewById(R.id.imgLock);
            name = view.findViewById(R.id.txtCatalogName);
        }
    }
}
