/*
 * Stand-in for androidx.paging.LoadStateAdapter (paging-runtime 3, not served here): one row that
 * shows a load state while it is loading or failed, nothing otherwise.
 */
package androidx.paging;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadStateAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private LoadState loadState = new LoadState.NotLoading(false);

    /**
     * Unlike the paging library, which does nothing when the new state equals the current one, an
     * unchanged shown state here still notifies a change of row 0.
     */
    public void setLoadState(LoadState state) {
        boolean wasShown = displayLoadStateAsItem(loadState);
        boolean shown = displayLoadStateAsItem(state);
        loadState = state;
        if (wasShown && !shown) {
            notifyItemRemoved(0);
        } else if (!wasShown && shown) {
            notifyItemInserted(0);
        } else if (shown) {
            notifyItemChanged(0);
        }
    }

    public boolean displayLoadStateAsItem(LoadState state) {
        return state instanceof LoadState.Loading || state instanceof LoadState.Error;
    }

    @Override
    public int getItemCount() {
        return displayLoadStateAsItem(loadState) ? 1 : 0;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, loadState);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, loadState);
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, LoadState loadState);

    public abstract void onBindViewHolder(VH holder, LoadState loadState);
}
