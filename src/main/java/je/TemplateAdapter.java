/*
 * Binds paged templates to thumbnail cells and opens TemplatePreviewActivity when a cell is
 * tapped. A DiffUtil callback keyed on post id lets PagingDataAdapter update only the cells that
 * changed. Each bind loads the thumbnail with Glide and shows the Pro badge for premium templates
 * unless the user has bought the ad-free option.
 */
package je;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** Paged template thumbnails; a tap opens the template's preview. */
public class TemplateAdapter extends PagingDataAdapter<PosterThumbFull, RecyclerView.ViewHolder> {

    public interface RefreshListener {
        void onRefreshNeeded();
    }

    public final Context context;
    public RefreshListener refreshListener;
    public RefreshListener retryListener;

    public TemplateAdapter(Context context) {
        // Two items are the same entry when their post ids match; their contents match when the
        // displayed thumbnail is also unchanged, so a new thumbnail rebinds the cell.
        super(new DiffUtil.ItemCallback<PosterThumbFull>() {
            @Override
            public boolean areItemsTheSame(PosterThumbFull oldItem, PosterThumbFull newItem) {
                return oldItem.getPost_id() == newItem.getPost_id();
            }

            @Override
            public boolean areContentsTheSame(PosterThumbFull oldItem, PosterThumbFull newItem) {
                // String.valueOf turns a null old thumbnail into text, so the equals call never
                // runs on null.
                return oldItem.getPost_id() == newItem.getPost_id() && String.valueOf(oldItem.getDisplayThumb()).equals(newItem.getDisplayThumb());
            }
        });
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_thumb, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterThumbFull template = getItem(position);
        ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
        // Glide.with(thumb) ties the request to the view; loading into a recycled view cancels
        // that view's earlier request.
        Glide.with(thumb).load(template.getDisplayThumb()).into(thumb);
        // For example, a premium template shows the badge, but not once isAdFreePurchased is true.
        boolean showPro = template.isPremium() && !SessionManager.getInstance(context).isAdFreePurchased();
        holder.itemView.findViewById(R.id.txt_pro_badge).setVisibility(showPro ? View.VISIBLE : View.GONE);
        // The position is read when the tap happens, not when the cell is bound, so shifts after
        // binding are reflected; it is RecyclerView.NO_POSITION (-1) if the item has left the
        // adapter.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, TemplatePreviewActivity.class)
                .putExtra("template", template)
                .putExtra("position", holder.getBindingAdapterPosition())));
    }
}
