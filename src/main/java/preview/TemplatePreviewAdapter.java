/*
 * Pages for a ViewPager2, built from a list of image sources. Each page is an ImageView sized to
 * the fixed width and height given at construction and filled by Glide. A null entry shows a
 * placeholder drawable instead. The list is stored by reference, so its owner must notify the
 * adapter after changing it.
 */
package preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;

import java.util.ArrayList;

/** The preview's pages: one image per side, shown whole in a box of the given size. */
public class TemplatePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ArrayList images;
    public final int width;
    public final int height;

    public TemplatePreviewAdapter(Context context, ArrayList images, int width, int height) {
        this.context = context;
        this.images = images;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_preview_page, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.img_preview);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = width;
        params.height = height;
        // Assigning the params again makes the view lay out at the new size. Recycled holders get
        // the size on every bind.
        image.setLayoutParams(params);
        Object url = images.get(position);
        if (url == null) {
            // Clearing first cancels any load still bound to this recycled view, so a late image
            // for an earlier position can't cover the placeholder.
            Glide.with(image).clear(image);
            image.setImageResource(R.drawable.home_shimmer_block);
        } else {
            // fitCenter scales the whole image to fit inside the box, keeping its aspect ratio, so
            // nothing is cropped.
            Glide.with(image).load(url).fitCenter().into(image);
        }
    }
}
