/*
 * Draws the footer row that Paging adds to a list for its append load state. While a page loads,
 * the row shows a spinner. When the load has failed, the row shows the error message and a Retry
 * button, which calls the Runnable given at construction. Binding switches between these two
 * layouts on every state change.
 */
package je;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.paging.LoadState;
import androidx.paging.LoadStateAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;

/** The footer of a paged list: a spinner while a page loads, the error and Retry when it failed. */
public class LoadStateFooterAdapter extends LoadStateAdapter<RecyclerView.ViewHolder> {
    public final Runnable retry;

    public LoadStateFooterAdapter(Runnable retry) {
        this.retry = retry;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, LoadState loadState) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_state_footer, parent, false);
        // The listener is attached once, when the holder is created, because the same retry action
        // applies to every bind.
        view.findViewById(R.id.btn_footer_retry).setOnClickListener(v -> retry.run());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, LoadState loadState) {
        // Any state other than Error shows only the spinner; by default, LoadStateAdapter shows
        // the row only for Loading and Error.
        boolean failed = loadState instanceof LoadState.Error;
        holder.itemView.findViewById(R.id.footer_progress).setVisibility(failed ? View.GONE : View.VISIBLE);
        holder.itemView.findViewById(R.id.btn_footer_retry).setVisibility(failed ? View.VISIBLE : View.GONE);
        TextView message = holder.itemView.findViewById(R.id.txt_footer_message);
        message.setVisibility(failed ? View.VISIBLE : View.GONE);
        // An exception with no message sets null, which leaves the text empty while the Retry
        // button stays visible.
        if (failed) message.setText(((LoadState.Error) loadState).getError().getMessage());
    }
}
