/*
 * Shows an image or a selected ImageItem and lets the user drag a ring-shaped marker over it to
 * pick a color. onSizeChanged sets the drawing area, layoutImage fits a bitmap into it with a
 * matrix, and onTouchEvent moves the shared touchPoint, clamped to the active image bounds. After
 * each move, sampleColor reads the color under touchPoint, from bitmap pixels or from the item's
 * solid or gradient fill. It stores the color in currentColor and pushes it to the listener. A
 * bitmap always takes priority over sourceItem in drawing, sampling and touch bounds.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import colorpicker.ColorPickerHolder;

import gradient.ColorPickListener;
import gradient.ColorSelection;
import gradient.ImageItem;
import gradient.ImageSelectListener;

import se.DensityUtils;

public class ImageShowPick extends View implements ImageSelectListener {
    /**
     * Radius of the picker ring drawn around touchPoint, 15dp converted to pixels.
     */
    public final float radius;

    public ImageShowPick(@NonNull Context context) {
        this(context, null);
    }

    public ImageShowPick(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageShowPick(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = DensityUtils.dpToPx(context, 15);
        // Field initializers have already run when this body executes, so the paints exist and
        // only need styling here.
        bitmapPaint.setFilterBitmap(true);
        circleFillPaint.setColor(Color.argb(50, 0, 0, 0));
        circleStrokePaint.setColor(Color.argb(200, 255, 255, 255));
        circleStrokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3));
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.BLACK);
    }

    // --- Fields ---
    public Bitmap bitmap;
    /**
     * Source used only while bitmap is null; setBitmap clears it so the two never compete.
     */
    public ImageItem sourceItem;
    /**
     * View bounds inset by a 5dp margin, set in onSizeChanged; null until the first layout, which
     * suppresses drawing.
     */
    public RectF drawArea;
    /**
     * Bounds of the scaled bitmap in view pixels, truncated to ints; touches are clamped to this
     * rectangle.
     */
    public Rect imageRect;
    public ColorPickListener listener;

    /**
     * Maps bitmap pixels to view pixels; sampleColor inverts it to go back from the touch point to
     * a pixel.
     */
    public Matrix imageMatrix;
    public final PointF touchPoint = new PointF(0, 0);

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int currentColor = Color.BLACK;

    /**
     * Last clamped touch position, used by ACTION_MOVE to offset touchPoint by the change since
     * the previous event.
     */
    public float lastX = 0;
    public float lastY = 0;

    @Nullable
    private Rect getActiveImageArea() {
        // Same priority as onDraw and sampleColor: a bitmap wins over sourceItem, and null means
        // there is nothing to touch.
        if (bitmap != null) {
            return imageRect;
        } else if (sourceItem != null) {
            return sourceItem.area;
        }
        return null;
    }

    public final void layoutImage() {
        if (bitmap == null || drawArea == null || drawArea.isEmpty()) {
            return;
        }

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float viewWidth = drawArea.width();
        float viewHeight = drawArea.height();
        // Fit-inside scaling, centered: a 200x100 bitmap in a 400x400 area at (15,15) gets scale
        // min(2,4)=2, size 400x200, left 15 and top (400-200)/2+15=115.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float scaledWidth = bitmapWidth * scale;
        float scaledHeight = bitmapHeight * scale;
        float left = (viewWidth - scaledWidth) / 2f + drawArea.left;
        float top = (viewHeight - scaledHeight) / 2f + drawArea.top;
        imageMatrix = new Matrix();
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(left, top);
        imageRect = new Rect((int) left, (int) top, (int) (left + scaledWidth), (int) (top + scaledHeight));

        float centerX = drawArea.centerX();
        float centerY = drawArea.centerY();
        // The marker resets to the center of the draw area, which is also the center of the
        // centered image.
        touchPoint.set(centerX, centerY);

        // Sampling before invalidate makes currentColor match the marker position that is about to
        // be drawn.
        sampleColor();
        invalidate();
    }

    public final void sampleColor() {
        float x = touchPoint.x;
        float y = touchPoint.y;
        // null marks that no color was sampled.
        Integer sampledColor = null;

        // 1. Try to sample from the primary bitmap first.
        if (bitmap != null && imageMatrix != null && !bitmap.isRecycled()) {
            Matrix inverseMatrix = new Matrix();
            imageMatrix.invert(inverseMatrix);
            float[] bitmapCoords = {x, y};
            // Converts the view-space touch point into bitmap coordinates through the inverted fit
            // matrix.
            inverseMatrix.mapPoints(bitmapCoords);
            // Clamping keeps getPixel in range when truncation or the rectangle edge lands one
            // pixel outside, e.g. x=200 on a 200-wide bitmap becomes 199.
            int bitmapX = Math.max(0, Math.min((int) bitmapCoords[0], bitmap.getWidth() - 1));
            int bitmapY = Math.max(0, Math.min((int) bitmapCoords[1], bitmap.getHeight() - 1));
            sampledColor = bitmap.getPixel(bitmapX, bitmapY);
        }
        // 2. Otherwise use the selected item's solid color, or sample its gradient rendered into a bitmap.
        else if (sourceItem != null) {
            Rect area = sourceItem.area;

            // A point outside the item area leaves sampledColor null, so the previous color is
            // kept.
            if (area == null || x < area.left || x > area.right || y < area.top || y > area.bottom) {
                sampledColor = null;
            } else if (sourceItem.fillType == 1) {
                sampledColor = sourceItem.solidColor;
            } else if (sourceItem.fillType == 2 && sourceItem.shaderSource != null) {
                // The gradient is rendered once into a 256x256 bitmap cached on the item; later
                // samples reuse it, whatever size the area has.
                if (sourceItem.shaderBitmap == null) {
                    sourceItem.shaderBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    Canvas pickCanvas = new Canvas(sourceItem.shaderBitmap);
                    Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Rect mickBound = new Rect(0, 0, 256, 256);
                    shaderPaint.setShader(sourceItem.shaderSource.createShader(mickBound));
                    pickCanvas.drawRect(mickBound, shaderPaint);
                }

                Bitmap pickBitmap = sourceItem.shaderBitmap;
                if (pickBitmap != null && !pickBitmap.isRecycled() && area != null) {
                    // The touch position is mapped proportionally onto the cached bitmap: area
                    // left 100, width 200, x=150 gives ratio 0.25 and pixel 64.
                    float focalRatioX = (x - area.left) / (float) area.width();
                    float focalRatioY = (y - area.top) / (float) area.height();
                    int pixelX = Math.max(0, Math.min((int) (focalRatioX * pickBitmap.getWidth()), pickBitmap.getWidth() - 1));
                    int pixelY = Math.max(0, Math.min((int) (focalRatioY * pickBitmap.getHeight()), pickBitmap.getHeight() - 1));
                    sampledColor = pickBitmap.getPixel(pixelX, pixelY);
                }
            }
        }

        // With no sample, currentColor and the listener stay unchanged.
        if (sampledColor != null) {
            currentColor = sampledColor;
            if (listener != null) {
                // The listener is cast to ColorPickerHolder, and the new color is written into its
                // selection and shown on its color button.
                ColorPickerHolder holder = (ColorPickerHolder) listener;
                ((ColorSelection) holder.selection).color = sampledColor;
                ((ColorButton) holder.colorButton).setDisplayColor(sampledColor);
            }
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor it only fills with a solid color, skipping bitmaps and items that
        // don't exist there.
        if (isInEditMode()) {
            canvas.drawColor(Color.parseColor("#f44336"));
            return;
        }

        if (drawArea == null) return;

        if (bitmap != null && imageMatrix != null) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        } else if (sourceItem != null) {
            sourceItem.draw(canvas);
        }

        // Marker: translucent dark fill, white 3dp ring, then a black dot at the exact sample
        // point.
        canvas.drawCircle(touchPoint.x, touchPoint.y, radius, circleFillPaint);
        canvas.drawCircle(touchPoint.x, touchPoint.y, radius, circleStrokePaint);
        canvas.drawPoint(touchPoint.x, touchPoint.y, pointPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int margin = DensityUtils.dpToPx(getContext(), 5);
        drawArea = new RectF(0, 0, w, h);
        drawArea.inset(margin, margin);

        // Only a bitmap needs relayout here; a sourceItem draws itself using its own area.
        if (bitmap != null) {
            layoutImage();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Rect activeArea = getActiveImageArea();
        // With no image or item, returning false leaves the gesture unconsumed.
        if (activeArea == null) {
            return false;
        }

        float rawX = event.getX();
        // Clamping keeps the marker on the image: with area 15..415, a raw x of 500 becomes 415.
        float x = Math.max(activeArea.left, Math.min(rawX, activeArea.right));

        float rawY = event.getY();
        float y = Math.max(activeArea.top, Math.min(rawY, activeArea.bottom));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(x, y);
                lastX = x;
                lastY = y;
                sampleColor();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Because ACTION_DOWN sets touchPoint and lastX/lastY to the same point,
                // offsetting by the delta keeps the marker on the clamped finger position.
                touchPoint.offset(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                sampleColor();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }

        return true;
    }

    // --- Public API ---

    public void setBitmap(@Nullable Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the current source stays as it is.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap = bitmap;
            this.sourceItem = null;
            // If the view is not sized yet, onSizeChanged calls layoutImage later.
            if (drawArea != null && !drawArea.isEmpty()) {
                layoutImage();
            }
        }
    }

    public void setListener(@Nullable ColorPickListener listener) {
        this.listener = listener;
    }
}
