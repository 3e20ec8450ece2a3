/*
 * Shows FontEntry items as plain TextViews, each set in its own typeface. A row is highlighted
 * when its path equals selectedPath. A tap passes that path to the FontClickListener. Callers fill
 * the public items list themselves and must notify the adapter after changing it.
 */
package fontlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The horizontal font strip: each font's name in its own face, the selected one highlighted. */
public class FontStripAdapter extends RecyclerView.Adapter<FontStripAdapter.Holder> {
    public final List<FontEntry> items = new ArrayList<>();
    private final Context context;
    private final FontClickListener listener;
    private String selectedPath;

    public FontStripAdapter(Context context, FontClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebinds every row, because the old highlight must be cleared as well as the new one set.
     */
    public void setSelectedPath(String path) {
        selectedPath = path;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // 10dp turned into pixels. For example, a density of 2.0 gives 20px of padding on each
        // side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(16);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FontEntry entry = items.get(position);
        TextView tv = (TextView) holder.itemView;
        tv.setText(entry.name);
        // A font that cannot be loaded gives null, so the name falls back to the default face.
        Typeface tf = FontDataAdapter.typeface(context, entry.path);
        tv.setTypeface(tf != null ? tf : Typeface.DEFAULT);
        // Rows are matched by path. While selectedPath is null, no row is highlighted.
        tv.setTextColor(entry.path.equals(selectedPath) ? Color.parseColor("#FFC107") : Color.WHITE);
        // The listener gets the font's path, not its position.
        tv.setOnClickListener(v -> listener.onFontClicked(entry.path));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
