package pe;

/** Told by ZoomLayout whenever its zoom factor changes. */
public interface ZoomChangeListener {
    void onZoomChanged(float zoom);
}
