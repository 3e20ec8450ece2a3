/*
 * Adapts a raw list of CatalogItem objects to a RecyclerView, reusing StickerAdapter.CellHolder
 * for its views. refresh computes one image height from the screen width and a span count; it runs
 * in the constructor and again when called. Every bound card uses that height. Taps go to the
 * listener field, which may be set after construction.
 */
package ee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.networking.model.CatalogItem;

import java.util.ArrayList;

import images.ImageLoader;
import xd.FrameTextureAction;

/**
 * Collection page grid: one card (thumbnail, name) per catalog; a tap opens the catalog.
 */
public class DatabaseHelper extends RecyclerView.Adapter<StickerAdapter.CellHolder> {
    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Raw list; each element is cast to CatalogItem on bind, so any other element type fails
     * there.
     */
    private final ArrayList catalogs;
    public FrameTextureAction listener;
    private int itemSize;

    public DatabaseHelper(Activity activity, ImageLoader imageLoader, ArrayList catalogs) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.catalogs = catalogs;
        refresh();
    }

    /** Card width for the current span count. */
    public final void refresh() {
        int span = activity.getResources().getInteger(R.dimen.collection_grid_span_count);
        // Screen width over the span, with at least 1 to avoid division by zero. For example, 1080
        // px over 3 spans gives 360 px per card.
        itemSize = activity.getResources().getDisplayMetrics().widthPixels / Math.max(1, span);
    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    @NonNull
    @Override
    public StickerAdapter.CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerAdapter.CellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catalog_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerAdapter.CellHolder holder, int position) {
        CatalogItem item = (CatalogItem) catalogs.get(position);
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.height = itemSize;
        holder.image.setLayoutParams(params);
        imageLoader.loadImage(holder.image, item.getThumbnailImageUrl());
        holder.name.setText(item.getName());
        // The listener is read at tap time, so one set after binding still gets the tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // A null isFree is passed on as 0.
                int free = item.getIsFree() != null ? item.getIsFree() : 0;
                listener.openCatalog(item.getCatalogId(), free, item.getName());
            }
        });
    }
}
