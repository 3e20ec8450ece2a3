package gradient;

import android.graphics.PointF;

/** PerspectiveTool's corners moved: each as a fraction of the element's box. */
public interface PerspectiveListener {
    void onPerspectiveChanged(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft);
}
