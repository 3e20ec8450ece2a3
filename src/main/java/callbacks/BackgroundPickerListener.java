package callbacks;

/**
 * A tap on a picker cell: the item, its image URL and position. Each screen answers under its
 * own name; each adapter calls the name of the screen it serves.
 */
public interface BackgroundPickerListener {
    default void onAssetPicked(Object item, String imagePath, int position) {
    }

    default void onBackgroundSelected(Object item, String imagePath, int position) {
    }

    default void onItemEvent(Object item, String imagePath, int position) {
    }

    default void onFrameLoaded(int position, Object item) {
    }

    default void onItemClicked(int position, Object item) {
    }

    default void onIndexedEvent(int position, Object item) {
    }
}
