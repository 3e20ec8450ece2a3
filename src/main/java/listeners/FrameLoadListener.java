package listeners;

/**
 * Told when a list scrolled to its end and the next page should come. Adapters call onLoadMore;
 * a listener may take it under either name.
 */
public interface FrameLoadListener {

    default void onLoadMore(int page, boolean shouldLoad) {
        onPageLoadStarted(page, shouldLoad);
    }

    default void onPageLoadStarted(int page, boolean shouldLoad) {
    }
}
