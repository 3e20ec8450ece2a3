/*
 * Binds each preset in the shared list to an item_preset card showing its icon, title and size
 * text, and passes a tap on the card to the PresetSelectListener together with that preset. The
 * list is read at bind time, so once CreateFragment changes it and notifies the adapter, the grid
 * shows the new contents.
 */
package presets;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.model.DatabaseHelper;

import java.util.ArrayList;

/** Cards of the Create tab's preset grid: icon, title and printed size. */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    private final Context context;
    /** Kept by reference: CreateFragment refills this list in place and then notifies. */
    public ArrayList<DatabaseHelper> items;
    private final PresetSelectListener listener;

    public PresetAdapter(Context context, ArrayList<DatabaseHelper> items, PresetSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preset, parent, false);
        return new PresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        DatabaseHelper preset = items.get(position);
        holder.icon.setImageResource(preset.getIcon());
        holder.title.setText(preset.getTitle());
        holder.sizeLabel.setText(preset.getSizeLabel());
        // The click listener is set again on every bind, so a recycled card reports the preset now
        // bound to it, not the one it showed before.
        holder.itemView.setOnClickListener(v -> listener.onPresetSelected(preset));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cards instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the three views once, when the card is inflated, so binding does not search the
     * layout again.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView sizeLabel;

        PresetViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_preset_icon);
            title = itemView.findViewById(R.id.txt_preset_title);
            sizeLabel = itemView.findViewById(R.id.txt_preset_size);
        }
    }
}
