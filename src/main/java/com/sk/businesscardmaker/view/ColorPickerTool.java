/*
 * Shows an eyedropper overlay over one sticker layer. It dims everything outside the layer's
 * screen rectangle, draws a marker where the user touches and shows a preview circle filled with
 * the colour under it. activate must come first: it stores the layer and its on-screen bounds,
 * samples the centre colour, highlights the layer and makes the view visible, and dismiss reverses
 * these steps. Each touch clamps to the bounds, maps the point proportionally onto the layer
 * bitmap and reads that pixel into pickedColor, which callers read through getPickedColor.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import element.StickerElement;

public class ColorPickerTool extends View {
    public RectF imageBounds;
    public StickerElement layer;
    /**
     * Marker position in view coordinates, updated in place on each touch.
     */
    public final Point touchPoint = new Point(0, 0);
    /**
     * Marker ring radius, 10 dp.
     */
    public final int circleRadius;
    /**
     * Radius of the colour preview circle, 25 dp.
     */
    public final int offsetDistance;
    /**
     * Gap between the marker ring and the preview circle, 10 dp.
     */
    public final int margin;
    public int pickedColor = Color.WHITE;
    /**
     * Shared paint for the marker and preview. Its style, width and colour are reset before each
     * shape.
     */
    public final Paint paint;

    public ColorPickerTool(Context context) {
        super(context);
        circleRadius = dpToPx(10);
        offsetDistance = dpToPx(25);
        margin = dpToPx(10);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Starts hidden until activate is called.
        setVisibility(GONE);
    }

    /**
     * Converts dp to screen pixels, truncating; for example, 25 dp at density 2 gives 50.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Arms the picker over the layer shown in screenBounds: the marker at its centre samples the
     * colour there, the layer is highlighted and the overlay shown.
     */
    public final void activate(StickerElement layer, RectF screenBounds) {
        this.layer = layer;
        imageBounds = new RectF(screenBounds);
        touchPoint.set(Math.round(imageBounds.centerX()), Math.round(imageBounds.centerY()));
        // Sampled only after the layer and bounds are stored, since sampleColor returns white
        // while either is null.
        pickedColor = sampleColor(touchPoint.x, touchPoint.y);
        layer.editorElement.setHighlighted(true);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Clears the bounds so a redraw paints nothing, hides the overlay and removes the layer's
     * highlight if it still has an editor element.
     */
    public final void dismiss() {
        imageBounds = null;
        setVisibility(GONE);
        if (layer != null) {
            if (layer.editorElement != null) {
                layer.editorElement.setHighlighted(false);
            }
        }
        layer = null;
        invalidate();
    }

    /**
     * Maps a view point onto the bitmap by its relative position in imageBounds, so a scaled layer
     * still samples the matching pixel. With bounds at left 100 and width 200, x 200 is halfway
     * and reads column 200 of a 400-wide bitmap. Returns white when nothing is armed, when the
     * bitmap is missing or recycled, or when getPixel throws.
     */
    public final int sampleColor(int touchX, int touchY) {
        if (layer == null || imageBounds == null) return Color.WHITE;

        Bitmap bitmap = layer.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) return Color.WHITE;

        float relativeX = (touchX - imageBounds.left) / imageBounds.width();
        float relativeY = (touchY - imageBounds.top) / imageBounds.height();

        int bitmapX = (int) (relativeX * bitmap.getWidth());
        int bitmapY = (int) (relativeY * bitmap.getHeight());

        // A touch on the right or bottom edge gives a relative value of 1.0, which would index one
        // past the last pixel; clamping keeps it in range.
        bitmapX = Math.max(0, Math.min(bitmap.getWidth() - 1, bitmapX));
        bitmapY = Math.max(0, Math.min(bitmap.getHeight() - 1, bitmapY));

        try {
            return bitmap.getPixel(bitmapX, bitmapY);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    public int getPickedColor() {
        return pickedColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBounds != null) {
            canvas.save();
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAlpha(100);
            // DIFFERENCE removes the layer rectangle from the clip, so the translucent white wash
            // covers only the area around it.
            canvas.clipRect(imageBounds, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            canvas.restore();

            paint.setDither(true);
            if (layer != null) {
                paint.setColor(Color.argb(150, 0, 0, 0));
                paint.setStrokeWidth(dpToPx(1));
                canvas.drawPoint(touchPoint.x, touchPoint.y, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dpToPx(3));
                paint.setColor(Color.argb(150, 0, 0, 0));
                // The ring is drawn twice: a 3 dp dark stroke, then a 2 dp light stroke on top,
                // leaving a light ring with a thin dark edge.
                canvas.drawCircle(touchPoint.x, touchPoint.y, circleRadius, paint);

                paint.setStrokeWidth(dpToPx(2));
                paint.setColor(Color.argb(150, 255, 255, 255));
                canvas.drawCircle(touchPoint.x, touchPoint.y, circleRadius, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(touchPoint.x, touchPoint.y, circleRadius, paint);

                int previewRadius = offsetDistance;
                // Show the preview below the touch point when there is no room above it
                if ((float) touchPoint.y - (previewRadius * 2 + (circleRadius + margin)) < 0f) {
                    float circleCenterX = touchPoint.x;
                    float circleCenterY = touchPoint.y + circleRadius + margin + previewRadius;

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(100, 0, 0, 0));
                    paint.setStrokeWidth(dpToPx(5));
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);

                    paint.setColor(Color.argb(150, 255, 255, 255));
                    paint.setStrokeWidth(dpToPx(2));
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pickedColor);
                    // The fill goes last and covers the inner half of both strokes, so only their
                    // outer halves form the border.
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);
                } else {
                    float circleCenterX = touchPoint.x;
                    float circleCenterY = touchPoint.y - circleRadius - margin - previewRadius;

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(100, 0, 0, 0));
                    paint.setStrokeWidth(dpToPx(5));
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);

                    paint.setColor(Color.argb(150, 255, 255, 255));
                    paint.setStrokeWidth(dpToPx(2));
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pickedColor);
                    canvas.drawCircle(circleCenterX, circleCenterY, previewRadius, paint);
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float adjustedX = event.getX();
        float adjustedY = event.getY();

        Point adjustedPoint;
        // Without bounds the point falls back to the origin, and sampleColor then returns white
        // because nothing is armed.
        if (imageBounds == null) {
            adjustedPoint = new Point(0, 0);
        } else {
            // Clamping to the layer rectangle keeps the marker and the sample on the layer even
            // when the finger leaves it.
            int clampedX = (int) Math.max(imageBounds.left, Math.min(imageBounds.right, adjustedX));
            int clampedY = (int) Math.max(imageBounds.top, Math.min(imageBounds.bottom, adjustedY));
            adjustedPoint = new Point(clampedX, clampedY);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from taking over the gesture until up or cancel. Down then
                // falls through, so the first touch also moves the marker and samples.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            case MotionEvent.ACTION_MOVE:
                touchPoint.set(adjustedPoint.x, adjustedPoint.y);
                pickedColor = sampleColor(adjustedPoint.x, adjustedPoint.y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept touches again once the gesture ends.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture, including moves and up,
        // coming to this view.
        return true;
    }
}
