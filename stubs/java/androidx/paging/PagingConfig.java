/*
 * Stand-in for androidx.paging.PagingConfig (paging 3, whose runtime is not served here): the page
 * sizes a Pager loads with.
 */
package androidx.paging;

public final class PagingConfig {
    public final int pageSize;
    public final int prefetchDistance;
    public final boolean enablePlaceholders;
    public final int initialLoadSize;

    public PagingConfig(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSize) {
        this.pageSize = pageSize;
        this.prefetchDistance = prefetchDistance;
        this.enablePlaceholders = enablePlaceholders;
        this.initialLoadSize = initialLoadSize;
    }
}
