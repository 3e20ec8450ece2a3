/*
 * Adapter for one category's posters, each a full-screen-width thumbnail whose height follows the
 * shared ratio string. View types come from the parallel viewTypes array, but every type inflates
 * the same layout.
 */
package com.sk.businesscardmaker.adapterMaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.model.PosterThumbFull;

import java.util.ArrayList;

/** The posters of one category, one full-width thumbnail a row, sized by the ratio ("7:4" is width:height). */
public class SeeMorePosterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int catId;
    public final ArrayList<PosterThumbFull> list;
    public final String ratio;
    public final Context context;
    /**
     * Must hold at least list.size() entries, since getItemViewType indexes it by position.
     */
    public final int[] viewTypes;

    public SeeMorePosterListAdapter(int catId, ArrayList<PosterThumbFull> list, String ratio, Context context, int[] viewTypes) {
        this.catId = catId;
        this.list = list;
        this.ratio = ratio;
        this.context = context;
        this.viewTypes = viewTypes;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_thumb, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView thumb = holder.itemView.findViewById(R.id.img_thumb);
        // ratio must be "width:height" with integer parts, or parsing fails while binding.
        String[] parts = ratio.split(":");
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = thumb.getLayoutParams();
        // Integer math truncates: on a 1080 px screen with "7:4", 1080*4/7 = 617 px (617.1 rounded
        // down).
        params.height = width * Integer.parseInt(parts[1]) / Integer.parseInt(parts[0]);
        thumb.setLayoutParams(params);
        Glide.with(thumb).load(list.get(position).getDisplayThumb()).into(thumb);
    }
}
