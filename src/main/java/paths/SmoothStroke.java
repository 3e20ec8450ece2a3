package paths;

import android.graphics.Path;

/** A quadratic segment through the control point to the end point; newStart moves there first. */
public class SmoothStroke extends PathItem {
    public final float ctrlX;
    public final float ctrlY;
    public final float endX;
    public final float endY;
    public final boolean newStart;

    public SmoothStroke(EditablePath owner, float ctrlX, float ctrlY, float endX, float endY, boolean newStart) {
        super(owner);
        this.ctrlX = ctrlX;
        this.ctrlY = ctrlY;
        this.endX = endX;
        this.endY = endY;
        this.newStart = newStart;
    }

    @Override
    public void apply(Path path) {
        if (newStart) path.moveTo(ctrlX, ctrlY);
        path.quadTo(ctrlX, ctrlY, endX, endY);
    }
}
