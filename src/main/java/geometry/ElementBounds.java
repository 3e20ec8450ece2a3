package geometry;

import android.graphics.RectF;

/**
 * The box of an element on the canvas (unrotated) with its rotation about the centre.
 */
public class ElementBounds {

    public final RectF rect;
    public final float rotation;

    public ElementBounds(RectF rect, float rotation) {
        this.rect = rect;
        this.rotation = rotation;
    }

    public float getLeft() { return rect.left; }
    public float getTop() { return rect.top; }
    public float getWidth() { return rect.width(); }
    public float getHeight() { return rect.height(); }
    public float getCenterX() { return rect.centerX(); }
    public float getCenterY() { return rect.centerY(); }
}
