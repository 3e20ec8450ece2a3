package cd;

import android.graphics.Path;

/** One shape of a frame SVG, in viewBox units. */
public class PathShape {
    public Path path;

    public PathShape(Path path) {
        this.path = path;
    }
}
