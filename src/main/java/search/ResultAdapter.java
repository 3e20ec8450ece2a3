/*
 * Shows search results in a staggered grid. Each entry's item type picks one of four view types,
 * and every row except a poster is made full-span. Poster thumbnails are sized from itemWidth and
 * the item's aspect ratio. The public fields are set by the owner; ResultScrollListener reads
 * isLoading, isLoadMoreEnabled and onLoadMoreListener to page. A click on any row except the
 * loading footer goes to onItemListener with the entry and its current position.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.home_fragment.PosterItem;

import java.util.ArrayList;

import dialogs.ArrowPanelListener;
import dialogs.DialogHost;

/**
 * Template results in a staggered grid. A null entry is the loading footer, TYPE_LOADING the retry
 * row, TYPE_SUGGESTION / TYPE_IMPROVED_SEARCH text rows; those span the whole width.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes returned by getItemViewType, which onCreateViewHolder turns into layouts.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_RETRY = 2;
    private static final int VIEW_TYPE_TEXT = 3;

    public boolean isLoading;
    public boolean isLoadMoreEnabled;
    public int page;
    public int itemWidth;
    public Context context;
    public ArrayList<PosterItem> posters;
    public ArrowPanelListener onItemListener;
    public DialogHost onLoadMoreListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return posters != null ? posters.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        PosterItem item = posters.get(position);
        if (item == null) return -1;
        // Posters with a server id use that id.
        if (item.getItemType() == PosterItem.TYPE_NORMAL && item.getId() != null) return item.getId();
        // Other rows get an id built from their type and position. For example, type 2 at position
        // 5 gives 2 * 1000003 - 5 = 2000001. The null footer returns -1.
        return item.getItemType() * 1000003L - position;
    }

    @Override
    public int getItemViewType(int position) {
        PosterItem item = posters.get(position);
        if (item == null) return VIEW_TYPE_FOOTER;
        switch (item.getItemType()) {
            case PosterItem.TYPE_LOADING:
                return VIEW_TYPE_RETRY;
            case PosterItem.TYPE_SUGGESTION:
            case PosterItem.TYPE_IMPROVED_SEARCH:
                return VIEW_TYPE_TEXT;
            default:
                return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == VIEW_TYPE_FOOTER ? R.layout.view_loading_item
                : viewType == VIEW_TYPE_RETRY ? R.layout.view_refresh_item
                : viewType == VIEW_TYPE_TEXT ? R.layout.item_search_suggestion : R.layout.item_poster_thumb;
        View view = inflater.inflate(layout, parent, false);
        // Every row except a poster spans all columns, so the loading, retry and text rows take
        // the full width.
        if (viewType != VIEW_TYPE_NORMAL) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            view.setLayoutParams(params);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterItem item = posters.get(position);
        // The footer has nothing to bind and gets no click listener.
        if (item == null) return;
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_NORMAL) {
            ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
            // The height keeps the item's aspect ratio: an itemWidth of 300 with a 600 by 900 item
            // gives 300 * 900 / 600 = 450 px. If itemWidth is 0 or less, the thumb keeps its
            // layout size.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                params.width = itemWidth;
                params.height = (int) (itemWidth * item.getHeight() / item.getWidth());
                thumb.setLayoutParams(params);
            }
            Glide.with(thumb).load(item.getDisplayThumb()).into(thumb);
            // The pro badge shows only on premium items, and only while the ad-free purchase has
            // not been made.
            boolean showPro = item.isPremium() && !SessionManager.getInstance(holder.itemView.getContext()).isAdFreePurchased();
            holder.itemView.findViewById(R.id.txt_pro_badge).setVisibility(showPro ? View.VISIBLE : View.GONE);
        } else if (viewType == VIEW_TYPE_TEXT) {
            ((TextView) holder.itemView.findViewById(R.id.txt_suggestion)).setText(item.getSuggestionText());
        }
        // The position is read at click time, not captured at bind, because rows shift as footers
        // come and go. NO_POSITION means the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (onItemListener != null && pos != RecyclerView.NO_POSITION) {
                onItemListener.onItemClick(posters.get(pos), pos);
            }
        });
    }
}
