package paths;

import android.graphics.Path;
import android.graphics.RectF;

/** An oval in the selection rectangle (copied, the rectangle keeps moving). */
public class CirclePath extends PathItem {
    public final RectF bounds;

    public CirclePath(EditablePath owner, RectF bounds) {
        super(owner);
        this.bounds = new RectF(bounds);
    }

    @Override
    public void apply(Path path) {
        path.addOval(bounds, owner.direction);
    }
}
