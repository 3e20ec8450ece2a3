package ke;

import android.graphics.Path;
import android.graphics.RectF;

/** A frame shape in preview pixels that may become a slot. */
public class SlotShape {
    public RectF bounds;
    public Path path;

    public SlotShape(RectF bounds, Path path) {
        this.bounds = bounds;
        this.path = path;
    }
}
