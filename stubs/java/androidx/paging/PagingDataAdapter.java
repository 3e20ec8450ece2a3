/*
 * Stand-in for androidx.paging.PagingDataAdapter (paging-runtime 3, not served here). It pages for
 * real: a submitted PagingData's source loads the first page, later pages load as rows near the end
 * are bound, refresh starts over with a new source, retry repeats the failed load, and listeners hear
 * the refresh and append states.
 */
package androidx.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.paging.rxjava3.RxPagingSource;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class PagingDataAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private final List<Function1<CombinedLoadStates, Unit>> listeners = new ArrayList<>();
    private PagingData<T> data;
    private RxPagingSource<Object, T> source;
    private Object nextKey;
    private boolean endReached;
    private LoadState refreshState = new LoadState.NotLoading(false);
    private LoadState appendState = new LoadState.NotLoading(false);
    private Runnable failedLoad;
    private Disposable pending;
    private int generation;
    private boolean appendPosted;

    /**
     * The item callback is never used: where the paging library diffs old and new pages with it,
     * rows here are only appended or cleared with range notifications.
     */
    protected PagingDataAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    }

    /**
     * Only loaded rows are counted; enablePlaceholders is never read, so there are none of the
     * null placeholder rows the library shows when it is set.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    protected T getItem(int position) {
        int prefetch = data != null ? data.pager.config.prefetchDistance : 0;
        if (position >= items.size() - 1 - prefetch && !endReached && source != null && !appendPosted
                && refreshState instanceof LoadState.NotLoading && appendState instanceof LoadState.NotLoading) {
            // after the bind: the list may not change while it lays out
            appendPosted = true;
            int current = generation;
            mainHandler.post(() -> {
                appendPosted = false;
                if (current == generation && !endReached) load(nextKey, data.pager.config.pageSize, false);
            });
        }
        return items.get(position);
    }

    /**
     * The lifecycle argument is ignored, and start clears every row before the new first page
     * loads, where the library keeps the old rows until the new ones arrive.
     */
    public void submitData(Lifecycle lifecycle, PagingData<T> pagingData) {
        data = pagingData;
        start();
    }

    public void refresh() {
        if (data != null) start();
    }

    public void retry() {
        Runnable load = failedLoad;
        failedLoad = null;
        if (load != null) load.run();
    }

    public void addLoadStateListener(Function1<CombinedLoadStates, Unit> listener) {
        listeners.add(listener);
        listener.invoke(new CombinedLoadStates(refreshState, appendState));
    }

    public ConcatAdapter withLoadStateFooter(LoadStateAdapter<?> footer) {
        addLoadStateListener(states -> {
            footer.setLoadState(states.getAppend());
            return Unit.INSTANCE;
        });
        return new ConcatAdapter(this, footer);
    }

    @SuppressWarnings("unchecked")
    private void start() {
        generation++;
        if (pending != null) pending.dispose();
        source = (RxPagingSource<Object, T>) data.pager.pagingSourceFactory.invoke();
        int removed = items.size();
        items.clear();
        if (removed > 0) notifyItemRangeRemoved(0, removed);
        nextKey = null;
        endReached = false;
        failedLoad = null;
        appendState = new LoadState.NotLoading(false);
        load(null, data.pager.config.initialLoadSize, true);
    }

    private void load(Object key, int loadSize, boolean isRefresh) {
        int current = generation;
        setState(isRefresh, new LoadState.Loading());
        pending = source.loadSingle(new PagingSource.LoadParams<>(key, loadSize))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (current != generation) return;
                    if (result instanceof PagingSource.LoadResult.Page) {
                        PagingSource.LoadResult.Page<Object, T> page = (PagingSource.LoadResult.Page<Object, T>) result;
                        int start = items.size();
                        items.addAll(page.getData());
                        if (!page.getData().isEmpty()) notifyItemRangeInserted(start, page.getData().size());
                        nextKey = page.getNextKey();
                        endReached = nextKey == null;
                        setState(isRefresh, new LoadState.NotLoading(endReached));
                    } else {
                        fail(key, loadSize, isRefresh, ((PagingSource.LoadResult.Error<Object, T>) result).getThrowable());
                    }
                }, error -> {
                    if (current == generation) fail(key, loadSize, isRefresh, error);
                });
    }

    private void fail(Object key, int loadSize, boolean isRefresh, Throwable error) {
        failedLoad = () -> load(key, loadSize, isRefresh);
        setState(isRefresh, new LoadState.Error(error));
    }

    private void setState(boolean isRefresh, LoadState state) {
        if (isRefresh) {
            refreshState = state;
        } else {
            appendState = state;
        }
        CombinedLoadStates states = new CombinedLoadStates(refreshState, appendState);
        for (Function1<CombinedLoadStates, Unit> listener : new ArrayList<>(listeners)) listener.invoke(states);
    }
}
