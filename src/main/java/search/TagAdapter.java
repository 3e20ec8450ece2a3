/*
 * Paged tag list for the search tab. Rows are TagList entries; a null entry is the loading footer
 * and id -11 is the retry row. A scroll listener added in the constructor calls
 * listener.onLoadMore when the last row comes into view during a downward scroll. isLoading then
 * stays true until the owner clears it. Clicks on tag and retry rows go to clickHandler with the
 * position and the entry.
 */
package search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.networking.model.TagList;

import java.util.ArrayList;

import handlers.ItemClickHandler;
import listeners.FrameLoadListener;

/**
 * Popular tags of the search tab, paged: a null entry is the loading footer, a TagList with id -11
 * the "load more" retry row. Reaching the end of the list asks the listener for nextPage.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TAG = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_REFRESH = 2;

    public final ArrayList items;
    public FrameLoadListener listener;
    public ItemClickHandler clickHandler;
    public boolean isLoading;
    /**
     * nextPage is the page to ask for next; requestedPage is the highest page asked for so far.
     */
    public int nextPage = 1;
    public int requestedPage = 1;

    public TagAdapter(RecyclerView recyclerView, ArrayList items) {
        this.items = items;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // last >= count - 1 means the final row is visible.
                if (dy > 0 && !isLoading && listener != null && last >= getItemCount() - 1) {
                    isLoading = true;
                    // Only a page not asked for yet is loaded; the last page stays put.
                    boolean shouldLoad = nextPage > requestedPage;
                    // Example: with nextPage 3 and requestedPage 2, shouldLoad is true and
                    // requestedPage becomes 3. A later trigger before nextPage grows passes false.
                    requestedPage = Math.max(requestedPage, nextPage);
                    listener.onLoadMore(nextPage, shouldLoad);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item == null) return VIEW_TYPE_LOADING;
        // Every non-null entry is cast to TagList.
        Integer id = ((TagList) item).getId();
        // A null id counts as an ordinary tag.
        return id != null && id == -11 ? VIEW_TYPE_REFRESH : VIEW_TYPE_TAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == VIEW_TYPE_LOADING ? R.layout.view_loading_item
                : viewType == VIEW_TYPE_REFRESH ? R.layout.view_refresh_item : R.layout.card_tag;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // The loading footer has no content and gets no click listener.
        if (viewType == VIEW_TYPE_LOADING) return;
        Object item = items.get(position);
        if (viewType == VIEW_TYPE_TAG) {
            TextView name = holder.itemView.findViewById(R.id.textTagName);
            String tagName = ((TagList) item).getTagName();
            // A null name shows as empty text.
            name.setText(tagName != null ? tagName : "");
        }
        // Retry rows get the same listener as tags, so clickHandler must tell them apart by the
        // entry it receives.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (clickHandler != null && pos != RecyclerView.NO_POSITION) {
                clickHandler.onItemClick(pos, items.get(pos));
            }
        });
    }
}
