package helper;

import android.graphics.PointF;

import java.util.ArrayList;

/** Handle positions of the shape overlay, as fractions of its box. */
public final class AnchorPoints {

    private AnchorPoints() {
    }

    public static void addPoint(float x, float y, ArrayList<PointF> points) {
        points.add(new PointF(x, y));
    }
}
