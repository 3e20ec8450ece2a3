/*
 * Stand-in for androidx.paging.rxjava3.PagingRx (paging-rxjava3, not served here): a pager as a
 * Flowable of PagingData.
 */
package androidx.paging.rxjava3;

import androidx.paging.Pager;
import androidx.paging.PagingData;

import io.reactivex.rxjava3.core.Flowable;

public final class PagingRx {

    private PagingRx() {
    }

    public static <K, V> Flowable<PagingData<V>> getFlowable(Pager<K, V> pager) {
        return Flowable.fromCallable(() -> PagingData.from(pager));
    }
}
