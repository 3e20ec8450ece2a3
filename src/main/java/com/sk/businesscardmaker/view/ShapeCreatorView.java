package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import helper.AnchorPoints;

import listener.ResetClickListener;

import element.ShapeType;
import element.EdgeAnchors;
import element.ShapeRenderer;
import element.StickerElement;

import java.util.ArrayList;

import gradient.ViewUtils;
import gradient.ShapeProperties;
import gradient.Gradient;

/**
 * Editor overlay for a single shape. bounds is in view pixels, handles hold positions normalized
 * to bounds (0 to 1), and properties is one object mutated in place by every setter. The view
 * stays hidden until show().
 */
public class ShapeCreatorView extends View {
    public final int minSize = 3;
    public final int handleRadius;
    public final Paint outlinePaint;
    public final Paint handlePaint;
    public final ShapeProperties properties;
    public RectF bounds;
    public float touchX, touchY;
    public float deltaX, deltaY;
    public PointF activeHandle;
    public final ArrayList<PointF> handles = new ArrayList<>();
    public ShapeRenderer shape;
    public boolean rendering = false;
    public ShapeCreatorView(Context context) {
        super(context);

        // Used at full size as the touch hit radius. onDraw paints handles at only a half or a
        // third of it, so the grab area is larger than the dot.
        handleRadius = (int) ViewUtils.dpToPx(18);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);

        float dashLength = ViewUtils.dpToPx(10);
        float gapLength = ViewUtils.dpToPx(10);
        outlinePaint.setPathEffect(new DashPathEffect(
                new float[]{dashLength, gapLength}, 0f
        ));

        outlinePaint.setStrokeWidth(ViewUtils.dpToPx(2));

        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setAlpha(200);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.DKGRAY);

        // initialize properties with defaults
        ShapeProperties defaults = new ShapeProperties();
        // fillType and strokeType use 1 for a solid color and 2 for a gradient. A strokeWidth of 0
        // means no stroke is drawn. loadShape resets to the same values, so keep both in sync.
        defaults.fillType = 1;
        defaults.fillColor = Color.WHITE;
        defaults.fillAlpha = 255;
        defaults.fillGradient = new Gradient();
        defaults.strokeType = 1;
        defaults.strokeColor = Color.BLACK;
        defaults.strokeAlpha = 255;
        defaults.strokeWidth = 0;
        defaults.strokeCapStyle = Paint.Cap.ROUND;
        defaults.strokeGradient = new Gradient();
        defaults.shadowBlur = 0;
        properties = defaults;

        // software layer so the blur mask filter is rendered
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setVisibility(View.GONE); // hidden initially
    }
    /**
     * Renders the shape into a Bitmap sized to its bounding box,
     * including the padding for stroke and blur.
     *
     * @return A Bitmap containing only the shape, or null if bounds/size are invalid.
     */
    public final Bitmap renderToBitmap() {
        // 0. Calculate the padded bounding box where the shape is drawn
        Rect boundsRect = getBoundingBox();
        // Returns null when there are no bounds or when the padded box is empty, before any bitmap
        // is allocated.
        if (boundsRect == null || boundsRect.width() <= 0 || boundsRect.height() <= 0) return null;
        // 1. Hide the outline and handles while rendering
        rendering = true;
        // 2. Create a Bitmap exactly boundsRect.width() × boundsRect.height()
        Bitmap bmp = Bitmap.createBitmap(
                boundsRect.width(),
                boundsRect.height(),
                Bitmap.Config.ARGB_8888
        );
        Canvas c = new Canvas(bmp);
        // 3. Translate so that drawing starts at (0,0) in the offscreen Bitmap
        c.translate(-boundsRect.left, -boundsRect.top);
        // 4. Now drawShape(c) will draw in local coordinates only
        drawShape(c);
        rendering = false;
        return bmp;
    }
    public Rect getBoundingBox() {
        if (bounds == null) return null;

        // Floor and ceil make the integer rect fully cover the fractional bounds.
        Rect rect = new Rect(
                (int) Math.floor(bounds.left),
                (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right),
                (int) Math.ceil(bounds.bottom)
        );

        // apply stroke and shadow padding
        int stroke = properties.strokeWidth;
        int blur = properties.shadowBlur;
        // The stroke is centered on the path, so half of it lies outside. The blur spreads by its
        // radius, and 1 more pixel is added as margin. Example: strokeWidth 9, blur 4 gives 4 + 4
        // + 1 = 9, so the box grows 9 px on each side.
        int strokeWidth  = stroke / 2 + blur + 1;
        rect.inset(-strokeWidth, -strokeWidth);

        return rect;
    }
    public void setBorderRadius(int radius) {
        if (shape != null) {
            shape.cornerRadius = radius;
            invalidate();
        }
    }
    public static float readFloat(Bundle b, String key) {
        // Accepts any boxed numeric type, since stored values may come back as Integer, Double or
        // Long. A missing key or a non-numeric value yields 0.
        Object o = b.get(key);
        if (o instanceof Float)  return (Float) o;
        if (o instanceof Integer) return ((Integer) o).floatValue();
        if (o instanceof Double)  return ((Double) o).floatValue();
        if (o instanceof Long)    return ((Long) o).floatValue();
        return 0f;
    }
    public final android.os.Bundle saveState() {
        android.os.Bundle b = new android.os.Bundle();
        // With no shape, an empty bundle is returned, not null.
        if (shape == null) return b;
        int w = getWidth(), h = getHeight();

        b.putString("shapeType", shape.type.name());
        b.putInt("cornerRadius", shape.cornerRadius);

        // Store bounds as percentages of the view width/height
        if (w > 0 && h > 0 && bounds != null) {
            float b_left   = (bounds.left / w) * 100f;
            float b_top    = (bounds.top / h) * 100f;
            float b_right  = (bounds.right / w) * 100f;
            float b_bottom = (bounds.bottom / h) * 100f;

            b.putFloat("boundsLeft", b_left);
            b.putFloat("boundsTop", b_top);
            b.putFloat("boundsRight", b_right);
            b.putFloat("boundsBottom", b_bottom);
        }

        // Fill properties
        b.putInt("fillType", properties.fillType);
        b.putInt("fillColor", properties.fillColor);
        b.putInt("fillAlpha", properties.fillAlpha);
        b.putString("fillGradient", properties.fillGradient.serialize());

        // Stroke properties
        b.putInt("strokeType", properties.strokeType);
        b.putInt("strokeColor", properties.strokeColor);
        b.putInt("strokeAlpha", properties.strokeAlpha);
        b.putInt("strokeWidth", properties.strokeWidth);
        // Stored by enum name so it can be restored with Paint.Cap.valueOf.
        b.putString("strokeCap", properties.strokeCapStyle.name());
        b.putString("strokeGradient", properties.strokeGradient.serialize());

        // Shadow blur
        b.putInt("shadowBlur", properties.shadowBlur);

        return b;
    }
    public StickerElement editShape = null;
    // getter for StickerElement editShape
    public StickerElement getEditShapeReference() {
        return editShape;
    }

    public boolean hasMoved = false;
    public final void show() {
        ShapeType defaultType = ShapeType.rect;
        setVisibility(View.VISIBLE);

        if(editShape != null) {
            editShape.isRestorArray = true;
            final boolean isRestore = false;
            final android.os.Bundle saved = editShape.savedState;
            if (saved != null) {
                // Restoring from the saved bundle is posted to the message queue, so it runs after
                // this visibility change instead of synchronously.
                post(new ResetClickListener(this, saved, isRestore, 9));
            } else {
                loadShape(defaultType, true, true);
            }
        } else {
            // a new shape starts in the default box
            bounds = null;
            loadShape(defaultType, true, true);
        }

        // Cleared after loading, so only user drags set it afterwards.
        hasMoved = false;
    }
    public final void loadShape(ShapeType shapeType, boolean resetProperties, boolean updateUI) {
        shape = new ShapeRenderer(shapeType, false);

        // Apply neutral defaults to shape properties ONLY when needed
        if (resetProperties) {
            properties.fillType = 1;
            properties.fillColor = Color.WHITE;
            properties.fillAlpha = 255;
            properties.fillGradient = new Gradient();
            properties.strokeType = 1;
            properties.strokeColor = Color.BLACK;
            properties.strokeAlpha = 255;
            properties.strokeWidth = 0;
            properties.strokeCapStyle = Paint.Cap.ROUND;
            properties.strokeGradient = new Gradient();
            properties.shadowBlur = 0;
        }

        // Generate handles based on the new shape definition
        if (shape != null) {
            handles.clear();
            EdgeAnchors edges = shape.edges;

            // Edge handles are added before corners. The touch hit test takes the first match, so
            // on small shapes an edge handle wins over a nearby corner. onDraw and onTouchEvent
            // compare these coordinates exactly with 0, 0.5 and 1.
            if (edges.top)        AnchorPoints.addPoint(0.5f, 0f, handles);
            if (edges.right)      AnchorPoints.addPoint(1f, 0.5f, handles);
            if (edges.bottom)     AnchorPoints.addPoint(0.5f, 1f, handles);
            if (edges.left)       AnchorPoints.addPoint(0f, 0.5f, handles);
            if (edges.topLeft)    AnchorPoints.addPoint(0f, 0f, handles);
            if (edges.topRight)   AnchorPoints.addPoint(1f, 0f, handles);
            if (edges.bottomRight)AnchorPoints.addPoint(1f, 1f, handles);
            if (edges.bottomLeft) AnchorPoints.addPoint(0f, 1f, handles);
        }

        setDefaultBounds();

        if (updateUI) {
            // Posted rather than called directly, so the redraw happens on a later pass through
            // the message queue.
            post(() -> invalidate());
        }

    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setDefaultBounds();
    }

    /** A shape with no box yet gets a centred square of half the view's shorter side. */
    private void setDefaultBounds() {
        if (bounds != null || getWidth() <= 0 || getHeight() <= 0) return;
        float half = Math.min(getWidth(), getHeight()) / 4f;
        bounds = new RectF(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (bounds == null || shape == null) return;

        // Draw the shape with all properties
        drawShape(canvas);

        // Only draw UI elements when not rendering final output
        if (!rendering) {
            // Draw outline
            canvas.drawRect(bounds, outlinePaint);

            // Draw handles
            for (PointF handle : handles) {
                PointF pt = toViewPoint(handle);
                // Edge handles (one coordinate at 0.5) are drawn at a third of handleRadius and
                // corners at half. The division is integer division, so 54 px becomes 18 and 27.
                int handleDivider = (handle.x == .5f || handle.y == .5f) ? 3 : 2;
                float adjustedHandleRadius = handleRadius / handleDivider;
                canvas.drawCircle(pt.x, pt.y, adjustedHandleRadius, handlePaint);
            }
        }
    }
    public final void drawShape(Canvas c) {
        Path path = shape.buildPath(bounds);

        // Fill properties
        Paint startFillPaint = new Paint();
        startFillPaint.setAntiAlias(true);
        startFillPaint.setStyle(Paint.Style.FILL);
        if (properties.fillType == 1) {
            startFillPaint.setColor(properties.fillColor);
        } else {
            startFillPaint.setShader(properties.fillGradient.createShader(bounds));
        }
        // Must come after setColor, because setColor also replaces the alpha channel. With a
        // shader, this alpha is applied on top of the gradient.
        startFillPaint.setAlpha(properties.fillAlpha);
        c.drawPath(path, startFillPaint);

        // Stroke properties
        if (properties.strokeWidth > 0) {
            // Draw stroke
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(properties.strokeWidth);
            strokePaint.setStrokeCap(properties.strokeCapStyle);

            // Picks a join to match the cap: BUTT uses BEVEL, ROUND uses ROUND, SQUARE uses MITER.
            // Any other value falls through to BEVEL.
            switch(properties.strokeCapStyle) {
                default:
                case BUTT:
                    strokePaint.setStrokeJoin(Paint.Join.BEVEL);
                    break;
                case ROUND:
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    break;
                case SQUARE:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
            }

            if (properties.strokeType == 1) {
                strokePaint.setColor(properties.strokeColor);
            } else {
                strokePaint.setShader(properties.strokeGradient.createShader(bounds));
            }
            strokePaint.setAlpha(properties.strokeAlpha);

            // Apply stroke shadow if blur is set
            if (properties.shadowBlur > 0) {
                strokePaint.setMaskFilter(new BlurMaskFilter(
                        properties.shadowBlur,
                        BlurMaskFilter.Blur.NORMAL
                ));
            }

            c.drawPath(path, strokePaint);
        }
    }
    public final PointF toViewPoint(PointF normalized) {
        float x = normalized.x * bounds.width() + bounds.left;
        float y = normalized.y * bounds.height() + bounds.top;
        return new PointF(x, y);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through while there is nothing to edit.
        if (bounds == null || shape == null) return false;

        PointF touchPoint = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag. This is released again on UP
                // and CANCEL.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                deltaX = deltaY = 0;
                touchX = event.getX();
                touchY = event.getY();
                activeHandle = null;

                for (PointF handle : handles) {
                    PointF pt = toViewPoint(handle);
                    float dx = pt.x - touchPoint.x;
                    float dy = pt.y - touchPoint.y;
                    // Hit test against the full handleRadius, not the smaller drawn radius.
                    if ((float) Math.sqrt(dx * dx + dy * dy) <= handleRadius) {
                        activeHandle = handle;
                        break;
                    }
                }
                // Consuming DOWN is required to receive the MOVE and UP events that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous event, not from DOWN, so offset() moves
                // the shape incrementally.
                deltaX = event.getX() - touchX;
                deltaY = event.getY() - touchY;
                touchX = event.getX();
                touchY = event.getY();

                if (activeHandle != null) {
                    hasMoved = true;
                    float moveX = event.getX();
                    float moveY = event.getY();
                    PointF handle = activeHandle;

                    boolean fromLeft = handle.x == 0f;
                    boolean fromTop  = handle.y == 0f;

                    // Compute the new size from the drag position
                    float dx = fromLeft ? (bounds.right - moveX) : (moveX - bounds.left);
                    float dy = fromTop  ? (bounds.bottom - moveY) : (moveY - bounds.top);

                    // Minimum size constraint
                    dx = Math.max(minSize, dx);
                    dy = Math.max(minSize, dy);

                    if (handle.x == 0.5f) {
                        // Top or bottom middle: scale Y only
                        bounds.top = fromTop ? bounds.bottom - dy : bounds.top;
                        bounds.bottom = fromTop ? bounds.bottom : bounds.top + dy;
                    }
                    else if (handle.y == 0.5f) {
                        // Left or right middle: scale X only
                        bounds.left = fromLeft ? bounds.right - dx : bounds.left;
                        bounds.right = fromLeft ? bounds.right : bounds.left + dx;
                    }
                    else {
                        // Corner handle: scale both, maintain aspect ratio
                        float currentWidth = bounds.width();
                        float currentHeight = bounds.height();

                        // Scale proportionally using the smaller ratio
                        float scaleX = dx / currentWidth;
                        float scaleY = dy / currentHeight;
                        // The smaller ratio keeps the aspect ratio. Example: a 200x100 box dragged
                        // to dx 300 and dy 120 gives scales 1.5 and 1.2, so 1.2 is used and the
                        // box becomes 240x120.
                        float scale = Math.min(scaleX, scaleY);

                        dx = currentWidth * scale;
                        dy = currentHeight * scale;

                        // The right and bottom edges are set first, so left and top below are
                        // derived from the fixed opposite edge.
                        bounds.right = fromLeft ? bounds.right : bounds.left + dx;
                        bounds.bottom = fromTop ? bounds.bottom : bounds.top + dy;
                        bounds.left = fromLeft ? bounds.right - dx : bounds.left;
                        bounds.top = fromTop ? bounds.bottom - dy : bounds.top;
                    }
                } else {
                    hasMoved = true;
                    bounds.offset(deltaX, deltaY);
                }

                invalidate();  // Show changes live
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                activeHandle = null;
                break;
        }
        return true;
    }

    // ========== Getters ==========

    /**
     * Gets the current shape type.
     * @return The currently selected ShapeType
     */
    public ShapeType getShapeType() {
        return shape != null ? shape.type : null;
    }

    /**
     * Gets the current border radius of the shape.
     * @return The border radius
     */
    public int getCornerRadius() {
        return shape != null ? shape.cornerRadius : 0;
    }

    /**
     * Gets the current shape properties.
     * @return ShapeProperties object containing fill and stroke settings
     */
    public ShapeProperties getProperties() {
        return properties;
    }

    // ========== Shape type ==========

    /**
     * Sets the shape type.
     * @param type The new shape type
     */
    public void setShapeType(ShapeType type) {
        loadShape(type, false,false);
        invalidate();
    }

    // ========== Fill Properties ==========

    /**
     * Sets the fill type to solid color.
     * @param color The fill color
     */
    public void setFillColor(int color) {
        properties.fillType = 1; // COLOR
        properties.fillColor = color;
        invalidate();
    }

    /**
     * Sets the fill type to gradient.
     * @param gradient The gradient to use for fill
     */
    public void setFillGradient(Gradient gradient) {
        properties.fillType = 2; // GRADIENT
        properties.fillGradient = gradient;
        invalidate();
    }

    /**
     * Sets the fill opacity.
     * @param opacityPercent Opacity value from 0 to 100
     */
    public void setFillOpacity(int opacityPercent) {
        setOpacity(opacityPercent);
    }

    // ========== Stroke Properties ==========

    /**
     * Sets the stroke color (solid color).
     * @param color The stroke color
     */
    public void setStrokeColor(int color) {
        setStroke_colorFill(color);
    }

    /**
     * Sets the stroke gradient.
     * @param gradient The gradient to use for stroke
     */
    public void setStrokeGradient(Gradient gradient) {
        setStroke_gradientFill(gradient);
    }

    /**
     * Sets the stroke width in pixels.
     * @param width Stroke width in pixels
     */
    public void setStrokeWidth(int width) {
        setStroke_width(width);
    }

    /**
     * Sets the stroke opacity.
     * @param opacityPercent Opacity value from 0 to 100
     */
    public void setStrokeOpacity(int opacityPercent) {
        setStroke_alpha(opacityPercent);
    }

    /**
     * Sets the stroke cap style.
     * @param cap The stroke cap (BUTT, ROUND, SQUARE)
     */
    public void setStrokeCap(Paint.Cap cap) {
        String capName = cap.name();
        int prevWidth = properties.strokeWidth;
        properties.strokeCapStyle = cap;
        invalidate();
    }

    // ========== Shadow Properties ==========

    /**
     * Sets the shadow blur radius.
     * @param blurRadius Blur radius in pixels
     */
    public void setShadowBlur(int blurRadius) {
        setStroke_blur(blurRadius);
    }

    // ========== General Properties ==========

    /**
     * Sets the fill opacity of the shape.
     * @param opacityPercent Opacity value from 0 to 100
     */
    public void setOpacity(int opacityPercent) {
        // Maps 0 to 100 onto 0 to 255, rounding up. Example: 50 gives 127.5, which becomes 128.
        // This only changes the fill alpha, not the stroke alpha.
        int ialpha = (int) Math.ceil(((float) opacityPercent/100f)*255f);
        properties.fillAlpha = ialpha;
        invalidate();
    }

    // ========== Utility Methods ==========

    public void setIsRendering(boolean is) {
        rendering = is;

    }
    // Stroke setters
    public void setStroke_colorFill(int color) {
        properties.strokeType = 1; // SOLID
        properties.strokeColor = color;
        invalidate();
    }

    public void setStroke_width(int width) {
        properties.strokeWidth = width;
        invalidate();
    }

    public void setStroke_alpha(int alpha) {
        // Same percentage-to-alpha mapping as setOpacity, applied to the stroke.
        int ialpha = (int) Math.ceil(((float) alpha/100f)*255f);
        properties.strokeAlpha = ialpha;
        invalidate();
    }

    public void setStroke_blur(int blurRadius) {
        properties.shadowBlur = blurRadius;
        invalidate();
    }

    public void setStroke_gradientFill(Gradient gradient) {
        properties.strokeType = 2; // GRADIENT
        properties.strokeGradient = gradient;
        invalidate();
    }
}
