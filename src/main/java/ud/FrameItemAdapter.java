/*
 * Binds a list of FrameItem rows into a RecyclerView grid, each row showing a thumbnail through
 * the given ImageLoader, its name and a lock badge. The scroll listener added in the constructor
 * tells arrowClickHandler whether the list can scroll up, and asks loadListener for nextPage once
 * the last row is visible while hasMore is set. A tap records the row as selected and hands the
 * frame to itemClickHandler, or to frameAdapterProgressDialog when no click handler is set. The
 * owner sets the public fields after construction, and a null frames list counts as empty.
 */
package ud;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.model.FrameItem;

import java.util.ArrayList;
import java.util.List;

import handlers.ArrowPanelListener;
import handlers.DialogHost;
import images.ImageLoader;
import listeners.FrameLoadListener;
import n5.ItemClickHandler;

/**
 * Frame grid: thumbnail, name and a badge on premium frames. Scrolled to the end it asks for the
 * next page while there is one.
 */
@SuppressLint("NotifyDataSetChanged")
public class FrameItemAdapter extends RecyclerView.Adapter<FrameItemAdapter.Holder> {
    private final FragmentActivity activity;
    private final ImageLoader imageLoader;
    public List<FrameItem> frames;
    public boolean isFree = true;
    public ItemClickHandler itemClickHandler;
    public ArrowPanelListener arrowClickHandler;
    public FrameLoadListener loadListener;
    /**
     * Gates the next-page request; the scroll listener clears it before asking, so the owner must
     * set it again after a page arrives if more remain.
     */
    public boolean hasMore = false;
    /**
     * Passed unchanged to onPageVisible; nothing in this class advances it.
     */
    public int nextPage = 2;
    public boolean shouldShowSelectionHighlight = false;
    public DialogHost frameAdapterProgressDialog;
    /**
     * Position of the last tapped row, NO_POSITION until a tap; it is drawn as selected only while
     * shouldShowSelectionHighlight is on.
     */
    private int selected = RecyclerView.NO_POSITION;

    public FrameItemAdapter(FragmentActivity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<FrameItem> frames) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.frames = frames;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (arrowClickHandler != null) {
                    // canScrollVertically(-1) is true once the list has moved away from its top,
                    // so the handler learns on every scroll whether the top is still in view.
                    arrowClickHandler.onScrolled(view.canScrollVertically(-1));
                }
                // Example: with 20 frames the request fires when the last visible position reaches
                // 19; only a LinearLayoutManager or a subclass such as GridLayoutManager can
                // trigger it.
                if (hasMore && loadListener != null && view.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    // Cleared before the call so the scroll events that keep arriving while the
                    // page loads don't repeat the request.
                    hasMore = false;
                    loadListener.onPageVisible(nextPage, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FrameItem frame = frames.get(position);
        imageLoader.loadImage(holder.image, frame.thumbnailUrl);
        holder.name.setText(frame.name);
        // The badge shows only for premium frames when no ad-free purchase is recorded.
        boolean locked = frame.isPremium && !SessionManager.getInstance().isAdFreePurchased();
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The highlight is applied only at bind time; a tap changes selected without rebinding, so
        // the highlight moves when rows are next bound.
        holder.itemView.setSelected(shouldShowSelectionHighlight && position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time because the bind-time position can be stale; NO_POSITION means the
            // row is being removed or awaiting layout, so the tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selected = pos;
            if (itemClickHandler != null) {
                // itemClickHandler wins; the dialog host gets the frame only when no handler is
                // set.
                itemClickHandler.onItemClick(frame, frame.frameImageUrl, pos);
            } else if (frameAdapterProgressDialog != null) {
                frameAdapterProgressDialog.onFramePicked(frame);
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView lock;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.imgSticker);
            lock = view.findViewById(R.id.imgLock);
            name = view.findViewById(R.id.txtCatalogName);
        }
    }
}
