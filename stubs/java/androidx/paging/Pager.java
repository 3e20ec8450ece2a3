/*
 * Stand-in for androidx.paging.Pager (paging 3, not served here): the page sizes and the factory
 * of the source that loads the pages.
 */
package androidx.paging;

import kotlin.jvm.functions.Function0;

public final class Pager<K, V> {
    public final PagingConfig config;
    public final Function0<PagingSource<K, V>> pagingSourceFactory;

    public Pager(PagingConfig config, Function0<PagingSource<K, V>> pagingSourceFactory) {
        this.config = config;
        this.pagingSourceFactory = pagingSourceFactory;
    }
}
