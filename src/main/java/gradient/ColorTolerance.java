package gradient;

import android.graphics.PointF;

/** A ray from an origin at an angle (radians); GradientPreview walks along it to draw its line. */
public class ColorTolerance {

    public final double angle;
    public final PointF origin;

    public ColorTolerance(double angle, PointF origin) {
        this.angle = angle;
        this.origin = new PointF(origin.x, origin.y);
    }

    public PointF pointAt(float dist) {
        return new PointF(origin.x + (float) (dist * Math.cos(angle)), origin.y + (float) (dist * Math.sin(angle)));
    }
}
