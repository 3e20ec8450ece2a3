package b;

import android.graphics.PointF;

import java.util.List;

/**
 * Small number helpers of the canvas views.
 */
public final class AnchorPoints {

    private AnchorPoints() {
    }

    /** value of -range..range mapped onto offset +- scale. */
    public static float remap(int value, int range, int scale, int offset) {
        return offset + value * scale / (float) range;
    }

    public static StringBuilder appendPath(String path, String separator) {
        return new StringBuilder(path).append(separator);
    }

    public static void addPoint(float x, float y, List<PointF> points) {
        points.add(new PointF(x, y));
    }
}
