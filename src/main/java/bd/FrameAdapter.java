/*
 * Shows frame SVG asset paths as thumbnails and tracks one selected position. The owner fills the
 * public items list and notifies the adapter. Each bind loads the path with setImageAsset and
 * marks the row selected when its position equals selectedPosition. A tap stores the new position,
 * rebinds every row so the old mark clears, then passes the position and path to the OnFrameClick
 * listener.
 */
package bd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caverock.androidsvg.SVGImageView;
import com.sk.businesscardmaker.R;

import java.util.ArrayList;

/** The collage maker's frame strip: one thumbnail per frame SVG asset, the chosen one marked. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    public interface OnFrameClick {
        void onFrameClick(int position, String path);
    }

    public final ArrayList<String> items = new ArrayList<>();
    public int selectedPosition;
    private final OnFrameClick listener;

    public FrameAdapter(OnFrameClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String path = items.get(position);
        holder.thumb.setImageAsset(path);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind, because rows can
            // move after binding. NO_POSITION means the holder is detached or being updated, so
            // the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            selectedPosition = pos;
            // A full rebind is needed because two rows change their selected state: the one that
            // was chosen before and the new one.
            notifyDataSetChanged();
            listener.onFrameClick(pos, items.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final SVGImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.frame_thumb);
        }
    }
}
