/*
 * Replays a tap as a closed circle of radius r centred on (x, y), always wound clockwise whatever
 * direction the owner path has.
 */
package paths;

import android.graphics.Path;

/** A filled dot: a tap that never moved. */
public class DotStroke extends PathItem {
    public final float x;
    public final float y;
    public final float r;

    public DotStroke(EditablePath owner, float x, float y, float r) {
        super(owner);
        this.x = x;
        this.y = y;
        this.r = r;
    }

    @Override
    public void apply(Path path) {
        path.addCircle(x, y, r, Path.Direction.CW);
    }
}
