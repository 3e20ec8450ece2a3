/*
 * Stand-in for androidx.paging.PagingData (paging 3, not served here): one generation of paged
 * data. The adapter it is submitted to loads its pages from the pager's source.
 */
package androidx.paging;

public final class PagingData<T> {
    final Pager<Object, T> pager;

    @SuppressWarnings("unchecked")
    PagingData(Pager<?, T> pager) {
        this.pager = (Pager<Object, T>) pager;
    }

    /** For the paging-rxjava3 stand-in, which lives in another package. */
    public static <T> PagingData<T> from(Pager<?, T> pager) {
        return new PagingData<>(pager);
    }
}
