/*
 * Replays an axis-aligned rectangle onto the owner's path. It is wound in the direction stored
 * when the item was made, not in the owner's current direction.
 */
package paths;

import android.graphics.Path;

public class RectPath extends PathItem {
    public final float left, top, right, bottom;
    public final Path.Direction direction;

    public RectPath(EditablePath owner, float left, float top, float right, float bottom, Path.Direction direction) {
        super(owner);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.direction = direction;
    }

    @Override
    public void apply(Path path) {
        path.addRect(left, top, right, bottom, direction);
    }
}
