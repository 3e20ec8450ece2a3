/*
 * Stand-in for androidx.paging.PagingSource (paging 3, not served here). Its load is a Kotlin
 * suspend function there; here a source loads through RxPagingSource.loadSingle.
 */
package androidx.paging;

import java.util.List;

public abstract class PagingSource<K, V> {

    public static final class LoadParams<K> {
        private final K key;

        /**
         * loadSize is dropped, where the library's LoadParams keeps it.
         */
        public LoadParams(K key, int loadSize) {
            this.key = key;
        }

        public K getKey() {
            return key;
        }
    }

    public abstract static class LoadResult<K, V> {

        public static final class Page<K, V> extends LoadResult<K, V> {
            private final List<V> data;
            private final K nextKey;

            /**
             * prevKey is dropped, so nothing is ever prepended.
             */
            public Page(List<V> data, K prevKey, K nextKey) {
                this.data = data;
                this.nextKey = nextKey;
            }

            public List<V> getData() {
                return data;
            }

            public K getNextKey() {
                return nextKey;
            }
        }

        public static final class Error<K, V> extends LoadResult<K, V> {
            private final Throwable throwable;

            public Error(Throwable throwable) {
                this.throwable = throwable;
            }

            public Throwable getThrowable() {
                return throwable;
            }
        }
    }
}
