/*
 * Stand-in for androidx.paging.CombinedLoadStates (paging 3, not served here): the state of the
 * first load (refresh) and of the loads that append pages.
 */
package androidx.paging;

public final class CombinedLoadStates {
    private final LoadState refresh;
    private final LoadState append;

    public CombinedLoadStates(LoadState refresh, LoadState append) {
        this.refresh = refresh;
        this.append = append;
    }

    public LoadState getRefresh() {
        return refresh;
    }

    public LoadState getAppend() {
        return append;
    }
}
