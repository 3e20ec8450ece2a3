/*
 * Stand-in for androidx.paging.LoadState (paging 3, not served here): loading, not loading, or
 * failed with an error.
 */
package androidx.paging;

public abstract class LoadState {
    public static final class Loading extends LoadState {
        public Loading() {
        }
    }

    public static final class NotLoading extends LoadState {
        public NotLoading(boolean endOfPaginationReached) {
        }
    }

    public static final class Error extends LoadState {
        private final Throwable error;

        public Error(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
