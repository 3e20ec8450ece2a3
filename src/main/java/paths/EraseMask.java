package paths;

import android.graphics.RectF;

/** One erase stroke or selection; bounds is the image area it was drawn in. */
public class EraseMask {
    public boolean filled;
    public boolean erasing;
    public int blurRadius;
    public float strokeWidth;
    public RectF bounds;
    public EditablePath editablePath = new EditablePath();

    public EraseMask() {
    }

    public EraseMask(float strokeWidth, boolean filled, int blurRadius, RectF bounds) {
        this.strokeWidth = strokeWidth;
        this.filled = filled;
        this.blurRadius = blurRadius;
        this.bounds = new RectF(bounds);
    }
}
