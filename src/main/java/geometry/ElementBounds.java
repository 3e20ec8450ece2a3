package geometry;

import android.graphics.RectF;

/**
 * The box of an element on the canvas (unrotated) with its rotation about the centre.
 */
public class ElementBounds {

    public final RectF rect;
    public final float rotation;
    // the box as the remove-colour menu reads it
    public final float left;
    public final float top;
    public final float width;
    public final float height;

    public ElementBounds(RectF rect, float rotation) {
        this.rect = rect;
        this.rotation = rotation;
        left = rect.left;
        top = rect.top;
        width = rect.width();
        height = rect.height();
    }

    public float getLeft() { return rect.left; }
    public float getTop() { return rect.top; }
    public float getWidth() { return rect.width(); }
    public float getHeight() { return rect.height(); }
    public float getCenterX() { return rect.centerX(); }
    public float getCenterY() { return rect.centerY(); }
}
