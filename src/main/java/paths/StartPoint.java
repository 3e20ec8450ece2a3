/*
 * Replays a moveTo at (x, y) when the path is rebuilt, so the segments after it draw a new contour
 * instead of joining the previous one.
 */
package paths;

import android.graphics.Path;

/** Starts a new contour at (x, y). */
public class StartPoint extends PathItem {
    public final float x;
    public final float y;
    public final boolean first;

    public StartPoint(EditablePath owner, float x, float y, boolean first) {
        super(owner);
        this.x = x;
        this.y = y;
        this.first = first;
    }

    @Override
    public void apply(Path path) {
        path.moveTo(x, y);
    }
}
