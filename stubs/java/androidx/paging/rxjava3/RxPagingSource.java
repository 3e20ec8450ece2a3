/*
 * Stand-in for androidx.paging.rxjava3.RxPagingSource (paging-rxjava3, not served here): a source
 * that loads one page as an Rx Single.
 */
package androidx.paging.rxjava3;

import androidx.paging.PagingSource;

import io.reactivex.rxjava3.core.Single;

public abstract class RxPagingSource<K, V> extends PagingSource<K, V> {

    public abstract Single<LoadResult<K, V>> loadSingle(LoadParams<K> params);
}
