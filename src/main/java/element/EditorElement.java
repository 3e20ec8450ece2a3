/*
 * Holds the box and shared state of one page element and turns it into drawing, hit tests and
 * JSON. Subclasses draw only inside drawContent; draw sets up the canvas for them. It applies the
 * box matrix (flip, then rotation about the centre, then move to x/y), then the perspective warp,
 * then an alpha layer. writeBase and readBase carry the shared keys, and each kind adds its own.
 * contains and getCorners use rotation only, without flips or the warp.
 */
package element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import geometry.ElementBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a page: its kind, its box on the canvas (left/top, size, rotation about the
 * centre, flips) and the state every kind shares (alpha, lock, visibility, group, order,
 * perspective corners, bezier mask). Text, sticker and frame elements extend it, so the live
 * element is also its own transform (reached as editorElement / element).
 */
public class EditorElement {

    /**
     * Read back from "id" by readBase; when the key is absent, the current value is kept.
     */
    public int id;
    // "text", "sticker", "drawing", "bezier", "shape", "arrow", "frame", "frame_content"
    public String type;
    public String name;
    public String groupId;
    public float x;
    public float y;
    public float width;
    public float height;
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public boolean flipH;
    public boolean flipV;
    public int alpha = 255;
    public int order;
    public boolean locked;
    public boolean visible = true;
    public boolean highlighted;
    public boolean selected;
    public String status;

    public boolean perspectiveEnabled;
    // perspective corners as fractions of the box; the unit square draws the box unchanged
    public PointF topLeft = new PointF(0f, 0f);
    public PointF topRight = new PointF(1f, 0f);
    public PointF bottomRight = new PointF(1f, 1f);
    public PointF bottomLeft = new PointF(0f, 1f);

    public boolean bezierMaskEnabled;
    public boolean bezierMaskIn = true;
    public String bezierMaskPaths;
    public float bezierMaskBoundsLeft;
    public float bezierMaskBoundsTop;
    public float bezierMaskBoundsRight;
    public float bezierMaskBoundsBottom;
    public float maskOffsetX;
    public float maskOffsetY;

    /**
     * Both point at the element itself, so code that reaches the transform through either field
     * edits this object.
     */
    public EditorElement editorElement = this;
    public EditorElement element = this;

    public EditorElement() {
    }

    public EditorElement(String type) {
        this.type = type;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getRotation() { return rotation; }
    public float getRotationZ() { return rotation; }
    // the drawn size: the perspective menu maps its corner fractions with these
    public float getScaleX() { return width * scaleX; }
    public float getScaleY() { return height * scaleY; }
    public float getLeft() { return x; }
    public float getTop() { return y; }
    public float getRight() { return x + width; }
    public float getBottom() { return y + height; }
    public float getPivotX() { return x + width / 2f; }
    public float getPivotY() { return y + height / 2f; }
    public float getCenterX() { return getPivotX(); }
    public float getCenterY() { return getPivotY(); }

    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    /**
     * Takes whole pixels but stores them into the same float position.
     */
    public void setPosX(int x) { this.x = x; }
    public void setPosY(int y) { this.y = y; }
    /**
     * Clamped to at least 1, so a zero or negative size from a menu never reaches draw, which
     * skips boxes of size 0 or less.
     */
    public void setWidth(float width) { this.width = Math.max(1f, width); }
    public void setHeight(float height) { this.height = Math.max(1f, height); }
    /**
     * Stored in (-180, 180], so 370 becomes 10 and 270 becomes -90.
     */
    public void setRotation(float rotation) { this.rotation = normalizeAngle(rotation); }

    public void setCenterX(float cx) { x = cx - width / 2f; }
    public void setCenterY(float cy) { y = cy - height / 2f; }

    /** Keeps the centre where it is. */
    public void setHalfWidth(float half) {
        float cx = getCenterX();
        width = Math.max(1f, half * 2f);
        x = cx - width / 2f;
    }

    public void setHalfHeight(float half) {
        float cy = getCenterY();
        height = Math.max(1f, half * 2f);
        y = cy - height / 2f;
    }

    public boolean isLocked() { return locked; }
    public boolean isMovable() { return !locked; }
    public boolean isText() { return "text".equals(type); }
    public boolean isBezier() { return "bezier".equals(type); }
    public boolean isFrame() { return "frame".equals(type); }
    public boolean isVisible() { return visible; }

    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }

    /**
     * Locked elements ignore drags here, unlike scaleBy, which leaves the lock check to the
     * caller.
     */
    public void translateBy(float dx, float dy) {
        if (locked) return;
        x += dx;
        y += dy;
    }

    /** Scales the box about its centre; the caller checks the lock. */
    public void scaleBy(float factor) {
        float cx = getCenterX();
        float cy = getCenterY();
        width = Math.max(8f, width * factor);
        height = Math.max(8f, height * factor);
        x = cx - width / 2f;
        y = cy - height / 2f;
        onResized(factor);
    }

    /** Kinds with sizes inside (a text's font size) follow a scale here. */
    protected void onResized(float factor) {
    }

    /**
     * The rectangle is the unrotated box; the rotation travels beside it.
     */
    public ElementBounds getBounds() {
        return new ElementBounds(new RectF(x, y, x + width, y + height), rotation);
    }

    public RectF getRect() {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Copies the coordinates so later edits to the caller's points don't move the corners. Setting
     * corners also turns perspective on.
     */
    public void setPoints(PointF tl, PointF tr, PointF br, PointF bl) {
        topLeft = new PointF(tl.x, tl.y);
        topRight = new PointF(tr.x, tr.y);
        bottomRight = new PointF(br.x, br.y);
        bottomLeft = new PointF(bl.x, bl.y);
        perspectiveEnabled = true;
    }

    public boolean isBezierMaskEnabled() { return bezierMaskEnabled; }
    public boolean isBezierMaskIn() { return bezierMaskIn; }
    public void setBezierMaskEnabled(boolean enabled) { bezierMaskEnabled = enabled; }
    public void setBezierMaskIn(boolean in) { bezierMaskIn = in; }

    public void setAlpha(int alpha) { this.alpha = Math.max(0, Math.min(255, alpha)); }
    public int getAlpha() { return alpha; }

    /** Maps the element's box (0..width, 0..height) onto the canvas. */
    public Matrix getMatrix() {
        Matrix m = new Matrix();
        m.postScale(flipH ? -1f : 1f, flipV ? -1f : 1f, width / 2f, height / 2f);
        m.postRotate(rotation, width / 2f, height / 2f);
        m.postTranslate(x, y);
        return m;
    }

    /** True when the canvas point lies inside the rotated box. */
    public boolean contains(float px, float py) {
        float[] p = {px, py};
        Matrix inverse = new Matrix();
        Matrix m = new Matrix();
        m.postRotate(rotation, getCenterX(), getCenterY());
        m.invert(inverse);
        inverse.mapPoints(p);
        return p[0] >= x && p[0] <= x + width && p[1] >= y && p[1] <= y + height;
    }

    /** The four corners on the canvas: top-left, top-right, bottom-right, bottom-left. */
    public float[] getCorners() {
        float[] pts = {x, y, x + width, y, x + width, y + height, x, y + height};
        Matrix m = new Matrix();
        m.postRotate(rotation, getCenterX(), getCenterY());
        m.mapPoints(pts);
        return pts;
    }

    /**
     * Final, so every kind gets the same transform, warp and alpha handling and only supplies
     * drawContent. A fresh anti-aliased, bitmap-filtering paint is made for each draw.
     */
    public final void draw(Canvas canvas) {
        if (!visible || width <= 0 || height <= 0) return;
        int count = canvas.save();
        canvas.concat(getMatrix());
        // Corners are fractions of the box, so they are scaled by width and height to map the
        // plain box onto the four chosen points.
        if (perspectiveEnabled) {
            // the box warped onto its four corners
            Matrix warp = new Matrix();
            warp.setPolyToPoly(new float[]{0, 0, width, 0, width, height, 0, height}, 0,
                    new float[]{topLeft.x * width, topLeft.y * height, topRight.x * width, topRight.y * height,
                            bottomRight.x * width, bottomRight.y * height, bottomLeft.x * width, bottomLeft.y * height}, 0, 4);
            canvas.concat(warp);
        }
        // The layer reaches one box beyond each side, so content drawn outside the box also fades.
        // At alpha 255 no layer is made.
        if (alpha < 255) {
            canvas.saveLayerAlpha(new RectF(-width, -height, width * 2, height * 2), alpha);
        }
        drawContent(canvas, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Restoring to the first save count also pops the alpha layer and the matrices in one
        // step.
        canvas.restoreToCount(count);
    }

    /** Draws the content into the box (0,0)-(width,height). */
    protected void drawContent(Canvas canvas, Paint paint) {
    }

    public void refresh() {
    }

    /**
     * Java's % keeps the sign, so -190 gives -190 and then 170, and -180 turns into 180.
     */
    protected static float normalizeAngle(float angle) {
        float a = angle % 360f;
        if (a > 180f) a -= 360f;
        if (a <= -180f) a += 360f;
        return a;
    }

    /** Writes the shared keys; each kind adds its own. */
    public void writeBase(JSONObject obj) throws JSONException {
        obj.put("id", id);
        obj.put("type", type);
        obj.put("x", x);
        obj.put("y", y);
        obj.put("width", width);
        obj.put("height", height);
        obj.put("rotation", rotation);
        obj.put("order", order);
        obj.put("locked", locked);
        obj.put("visible", visible);
        obj.put("alpha", alpha);
        obj.put("flip_h", flipH);
        obj.put("flip_v", flipV);
        if (groupId != null) obj.put("groupId", groupId);
        // The flag is always written, but the corners only while it is on; a disabled element
        // keeps its corners in memory but loses them when saved.
        obj.put("perspective_enabled", perspectiveEnabled);
        if (perspectiveEnabled) {
            obj.put("perspective", topLeft.x + "," + topLeft.y + "," + topRight.x + "," + topRight.y + ","
                    + bottomRight.x + "," + bottomRight.y + "," + bottomLeft.x + "," + bottomLeft.y);
        }
        // the Mask menu's path, for every kind (text also writes its mask bounds)
        obj.put("bezier_mask_enabled", bezierMaskEnabled);
        obj.put("bezier_mask_in", bezierMaskIn);
        if (bezierMaskPaths != null) obj.put("bezier_mask_paths", bezierMaskPaths);
    }

    /**
     * Missing keys fall back to defaults (100 x 100 box, alpha 255, visible), not to the current
     * values; only id and type keep what the element had. alpha is taken as read, without the
     * clamp of setAlpha.
     */
    public void readBase(JSONObject obj) {
        id = obj.optInt("id", id);
        if (obj.has("type")) type = obj.optString("type", type);
        x = (float) obj.optDouble("x", 0);
        y = (float) obj.optDouble("y", 0);
        width = (float) obj.optDouble("width", 100);
        height = (float) obj.optDouble("height", 100);
        rotation = (float) obj.optDouble("rotation", 0);
        order = obj.optInt("order", 0);
        locked = obj.optBoolean("locked", false);
        visible = obj.optBoolean("visible", true);
        alpha = obj.optInt("alpha", 255);
        flipH = obj.optBoolean("flip_h", false);
        flipV = obj.optBoolean("flip_v", false);
        groupId = obj.has("groupId") ? obj.optString("groupId", null) : null;
        perspectiveEnabled = obj.optBoolean("perspective_enabled", false);
        bezierMaskEnabled = obj.optBoolean("bezier_mask_enabled");
        bezierMaskIn = obj.optBoolean("bezier_mask_in", true);
        bezierMaskPaths = obj.has("bezier_mask_paths") ? obj.optString("bezier_mask_paths") : null;
        // The corner string must have exactly eight comma-separated parts, or the corners stay as
        // they were. A part that isn't a number makes Float.parseFloat throw, and nothing here
        // catches it.
        String p = obj.optString("perspective", "");
        if (!p.isEmpty()) {
            String[] v = p.split(",");
            if (v.length == 8) {
                topLeft = new PointF(Float.parseFloat(v[0]), Float.parseFloat(v[1]));
                topRight = new PointF(Float.parseFloat(v[2]), Float.parseFloat(v[3]));
                bottomRight = new PointF(Float.parseFloat(v[4]), Float.parseFloat(v[5]));
                bottomLeft = new PointF(Float.parseFloat(v[6]), Float.parseFloat(v[7]));
            }
        }
    }
}
