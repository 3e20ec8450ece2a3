package gradient;

import android.graphics.Path;
import android.graphics.PointF;

/** An open head: two strokes meeting at the tip. */
public class LineArrowShape extends ArrowShape {

    @Override
    public void buildPath(Path path, PointF from, PointF to) {
        path.reset();
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        if (dx == 0 && dy == 0) return;
        // each wing is a quarter of the head's length thick
        float t = 0.25f;
        path.moveTo(to.x, to.y);
        path.lineTo(from.x - dy, from.y + dx);
        path.lineTo(from.x - dy + dx * t, from.y + dx + dy * t);
        path.lineTo(to.x - dx * t * 1.4f, to.y - dy * t * 1.4f);
        path.lineTo(from.x + dy + dx * t, from.y - dx + dy * t);
        path.lineTo(from.x + dy, from.y - dx);
        path.close();
    }
}
