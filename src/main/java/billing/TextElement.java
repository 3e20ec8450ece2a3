/*
 * Adapter for a RecyclerView strip of pro-feature titles that appears endless. It reports 1200
 * positions and binds each one to one of five string resources by position modulo five, so a list
 * can begin near the middle and scroll both ways.
 */
package billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;

/**
 * The paywall's endless strip of pro features: positions repeat the list, so the strip can
 * start in the middle and scroll either way.
 */
public final class TextElement extends RecyclerView.Adapter<TextElement.Holder> {

    private static final int[] FEATURES = {
            R.string.paywall_feature_templates, R.string.paywall_feature_no_ads,
            R.string.paywall_feature_no_watermark, R.string.paywall_feature_stickers,
            R.string.paywall_feature_brand_kit};

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_paywall_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // position modulo the array length cycles the titles. For example, position 7 binds
        // FEATURES[2], the third title, and changing the array's length changes the cycle with no
        // other edit.
        holder.title.setText(FEATURES[position % FEATURES.length]);
    }

    @Override
    public int getItemCount() {
        // Fixed count; with five titles, 1200 gives exactly 240 full cycles.
        return 1200;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            // The holder caches the title view so that binding does not search the item layout
            // each time.
            title = itemView.findViewById(R.id.tv_feature_title);
        }
    }
}
