/*
 * Stand-in for androidx.paging.LoadState (paging 3, not served here): loading, not loading, or
 * failed with an error.
 */
package androidx.paging;

public abstract class LoadState {
    private final boolean endOfPaginationReached;

    LoadState(boolean endOfPaginationReached) {
        this.endOfPaginationReached = endOfPaginationReached;
    }

    public boolean getEndOfPaginationReached() {
        return endOfPaginationReached;
    }

    public static final class Loading extends LoadState {
        public Loading() {
            super(false);
        }
    }

    public static final class NotLoading extends LoadState {
        public NotLoading(boolean endOfPaginationReached) {
            super(endOfPaginationReached);
        }
    }

    public static final class Error extends LoadState {
        private final Throwable error;

        public Error(Throwable error) {
            super(false);
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
