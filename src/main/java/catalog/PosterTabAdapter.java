/*
 * Outer adapter whose rows are category pages. Each bound page gets a new inner grid adapter over
 * that category's posters. Selection is shared across pages through two fields. selectedPosters is
 * the page list holding the highlight, compared by reference. selectedIndex is the highlighted
 * position; it is public and is only read here. A tap moves selectedPosters to the tapped page,
 * rebinds every page if it changed, then passes the position and item to the callback.
 */
package catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.home_fragment.PosterItem;

import java.util.ArrayList;

/**
 * The home tab's pages, one per category: a two-column grid of the category's templates. The
 * tapped template is highlighted (selectedIndex) and handed to the callback.
 */
public class PosterTabAdapter extends RecyclerView.Adapter<PosterTabAdapter.PageHolder> {

    public interface Callback {
        void onPosterClick(int index, PosterItem item);
    }

    public final Context context;
    /**
     * Raw list; each element is cast to CategoryData when its page binds.
     */
    public final ArrayList categories;
    public final Callback callback;
    public int selectedIndex = 0;
    /**
     * Null until the first tap, so no item starts highlighted.
     */
    private ArrayList<PosterItem> selectedPosters;

    public PosterTabAdapter(Context context, ArrayList categories, Callback callback) {
        this.context = context;
        this.categories = categories;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        CategoryData category = (CategoryData) categories.get(position);
        // A category without posters binds an empty grid instead of failing.
        ArrayList<PosterItem> posters = category.getPosters() != null ? category.getPosters() : new ArrayList<>();
        // A new grid adapter is created on every bind, so a page's grid keeps nothing between
        // bindings.
        holder.grid.setAdapter(new PosterGridAdapter(posters));
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public final RecyclerView grid;

        public PageHolder(View itemView) {
            super(itemView);
            grid = itemView.findViewById(R.id.poster_grid);
            // The two columns set here match the half-screen cell width the grid adapter uses for
            // sizing.
            grid.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        }
    }

    public class PosterGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<PosterItem> posters;

        public PosterGridAdapter(ArrayList<PosterItem> posters) {
            this.posters = posters;
        }

        @Override
        public int getItemCount() {
            return posters.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_thumb, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PosterItem item = posters.get(position);
            ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
            int width = context.getResources().getDisplayMetrics().widthPixels / 2;
            ViewGroup.LayoutParams params = thumb.getLayoutParams();
            // Height keeps the poster's aspect at half the screen width: on a 1080 px screen a
            // 600x900 poster gets width 540 and height 540*900/600 = 810 px.
            params.height = (int) (width * item.getHeight() / item.getWidth());
            thumb.setLayoutParams(params);
            Glide.with(thumb).load(item.getDisplayThumb()).into(thumb);
            // The pro badge shows only for premium posters while ad-free has not been bought.
            boolean showPro = item.isPremium() && !SessionManager.getInstance(context).isAdFreePurchased();
            holder.itemView.findViewById(R.id.txt_pro_badge).setVisibility(showPro ? View.VISIBLE : View.GONE);
            // Highlighting needs both the same list object and the same position, so the same
            // index on another page stays plain.
            holder.itemView.setSelected(posters == selectedPosters && position == selectedIndex);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time; NO_POSITION
                // means the holder is detached and the tap is ignored.
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && selectedPosters != posters) {
                    selectedPosters = posters;
                    // The whole outer adapter is notified so the page losing the highlight rebinds
                    // too; this only happens when the selection moves to a different page.
                    PosterTabAdapter.this.notifyDataSetChanged();
                }
                if (callback != null && pos != RecyclerView.NO_POSITION) callback.onPosterClick(pos, posters.get(pos));
            });
        }
    }
}
