package pe;

/** Told by ZoomButton when zoom mode is switched on or off, and when its bar picks a level. */
public interface ZoomButtonListener {
    void onZoomToggle(boolean on);

    // The zoom bar has no path of its own to the zoomed layout, so the host applies the level.
    default void onZoomLevel(float zoom) {
    }
}
