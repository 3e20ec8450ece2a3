package gradient;

import android.graphics.Path;
import android.graphics.PointF;

/** An arrow head drawn at `to`, pointing away from `from`. */
public class ArrowShape {

    /** Adds the head to the path: a triangle whose tip is `to`, its base at `from`. */
    public void buildPath(Path path, PointF from, PointF to) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        if (dx == 0 && dy == 0) return;
        // half the base width is the head's length
        float nx = -dy;
        float ny = dx;
        path.moveTo(to.x, to.y);
        path.lineTo(from.x + nx, from.y + ny);
        path.lineTo(from.x - nx, from.y - ny);
        path.close();
    }
}
