/*
 * Shows a list of template names in a grid. One extra cell at the end reloads the list through the
 * RefreshListener given at construction. The adapter keeps the list it was given and reads it on
 * every count and bind, so changes to that list appear after a notify call.
 */
package je;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;

import java.util.ArrayList;

/** Template names in a grid, with a last cell that loads them again. */
public class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RefreshListener {
        void onRefreshNeeded();
    }

    public final Context context;
    public final ArrayList<String> names;
    public final RefreshListener refreshListener;

    public TemplateListAdapter(Context context, ArrayList<String> names, RefreshListener refreshListener) {
        this.context = context;
        this.names = names;
        this.refreshListener = refreshListener;
    }

    @Override
    public int getItemCount() {
        // Three names give four cells, and the fourth is the reload cell; an empty list gives no
        // cells at all, not even the reload cell.
        return names.isEmpty() ? 0 : names.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_name, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView name = holder.itemView.findViewById(R.id.txt_template_name);
        if (position < names.size()) {
            name.setText(names.get(position));
            // Holders are recycled, so a name cell must clear the listener it may have kept from
            // an earlier use as the reload cell.
            holder.itemView.setOnClickListener(null);
        } else {
            name.setText(R.string.home_reload);
            // Only the cell past the last name has a listener, and tapping it calls
            // onRefreshNeeded.
            holder.itemView.setOnClickListener(v -> refreshListener.onRefreshNeeded());
        }
    }
}
