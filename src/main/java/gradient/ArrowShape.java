package gradient;

import android.graphics.Path;
import android.graphics.PointF;

/** An arrow head drawn at `to`, pointing away from `from`. */
public class ArrowShape {

    /**
     * The head types in the order of the arrow menu's selectors and of the saved head index:
     * 0 the plain head, 1 an open line head, then circle, square, diamond, bar and tail.
     */
    public static final Class[] ARROW_TYPES = {
            DefaultArrowShape.class, LineArrowShape.class, Circle.class, Square.class, Diamond.class,
            Bar.class, Tail.class
    };

    /** Sets the path to the head: a triangle whose tip is `to`, its base at `from`. */
    public void buildPath(Path path, PointF from, PointF to) {
        path.reset();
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

    /** A round end as wide as the head is long. */
    public static class Circle extends ArrowShape {
        @Override
        public void buildPath(Path path, PointF from, PointF to) {
            path.reset();
            float r = (float) Math.hypot(to.x - from.x, to.y - from.y) / 2f;
            path.addCircle((from.x + to.x) / 2f, (from.y + to.y) / 2f, r, Path.Direction.CW);
        }
    }

    /** A square end, its side the head's length. */
    public static class Square extends ArrowShape {
        @Override
        public void buildPath(Path path, PointF from, PointF to) {
            path.reset();
            float dx = (to.x - from.x) / 2f;
            float dy = (to.y - from.y) / 2f;
            path.moveTo(from.x - dy, from.y + dx);
            path.lineTo(to.x - dy, to.y + dx);
            path.lineTo(to.x + dy, to.y - dx);
            path.lineTo(from.x + dy, from.y - dx);
            path.close();
        }
    }

    /** A diamond from the base to the tip. */
    public static class Diamond extends ArrowShape {
        @Override
        public void buildPath(Path path, PointF from, PointF to) {
            path.reset();
            float cx = (from.x + to.x) / 2f;
            float cy = (from.y + to.y) / 2f;
            float dx = (to.x - from.x) / 2f;
            float dy = (to.y - from.y) / 2f;
            path.moveTo(from.x, from.y);
            path.lineTo(cx - dy, cy + dx);
            path.lineTo(to.x, to.y);
            path.lineTo(cx + dy, cy - dx);
            path.close();
        }
    }

    /** A flat bar across the line at its base. */
    public static class Bar extends ArrowShape {
        @Override
        public void buildPath(Path path, PointF from, PointF to) {
            path.reset();
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            float t = 0.25f;
            path.moveTo(from.x - dy, from.y + dx);
            path.lineTo(from.x - dy + dx * t, from.y + dx + dy * t);
            path.lineTo(from.x + dy + dx * t, from.y - dx + dy * t);
            path.lineTo(from.x + dy, from.y - dx);
            path.close();
        }
    }

    /** A head with a notched back. */
    public static class Tail extends ArrowShape {
        @Override
        public void buildPath(Path path, PointF from, PointF to) {
            path.reset();
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            path.moveTo(to.x, to.y);
            path.lineTo(from.x - dy, from.y + dx);
            path.lineTo(from.x + dx * 0.4f, from.y + dy * 0.4f);
            path.lineTo(from.x + dy, from.y - dx);
            path.close();
        }
    }
}
