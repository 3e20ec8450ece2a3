package listeners;

/**
 * Told when a list scrolled to its end and the next page should come (page, whether there is
 * one). Each screen answers under its own name and each adapter calls the name of the screen it
 * serves; onLoadMore also reaches onPageLoadStarted.
 */
public interface FrameLoadListener {

    default void onLoadMore(int page, boolean shouldLoad) {
        onPageLoadStarted(page, shouldLoad);
    }

    default void onPageLoadStarted(int page, boolean shouldLoad) {
    }

    default void onPageLoaded(int page, boolean hasNext) {
    }

    default void onPageVisible(int page, boolean hasNext) {
    }

    default void onPageRequested(int page, boolean hasNext) {
    }
}
