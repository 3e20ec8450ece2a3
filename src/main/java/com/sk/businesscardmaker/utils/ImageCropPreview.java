/*
 * Shows a bitmap fitted inside the view and lets the user drag a crop rectangle over it. The
 * rectangle lives twice: as pixels in cropRect and as 0–100 percentages of imageRect.
 * syncPercentsFromRect copies pixels into percentages, and updateCropRect rebuilds both rects from
 * the percentages. So every call that changes rotation or size first syncs the percentages, then
 * remaps them, then rebuilds. onSizeChanged must run before updateCropRect can do anything.
 * Touches move a handle or the whole rect, and updateSizeText writes the resulting pixel size into
 * the owning dialog.
 */
package com.sk.businesscardmaker.utils;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import b.AnchorPoints;

import com.sk.businesscardmaker.view.ZoomWidget;

import java.util.ArrayList;

import crop.CropListener;
import crop.HandleFlags;

import pe.ViewUtils;


import callbacks.ActionRunnable;

public class ImageCropPreview extends View {
    public ImageCropPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleFlags.top = true;
        handleFlags.right = true;
        handleFlags.bottom = true;
        handleFlags.left = true;
        // Handle geometry is in pixels. At density 2, handleRadius is 36, the inset is 18 and the
        // minimum crop side is 54.
        this.handleRadius = dpToPx(18);
        this.handleInset = (int) Math.ceil(this.handleRadius / 2.0f);
        this.minCropSize = this.handleRadius * 1.5f;
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setFilterBitmap(true);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style stroke = Paint.Style.STROKE;
        this.borderPaint.setStyle(stroke);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(dpToPx(2));
        this.gridPaint = new Paint(this.borderPaint);
        this.gridPaint.setStrokeWidth(dpToPx(1));
        this.gridPaint.setColor(Color.parseColor("#2a2a2a"));
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setStyle(stroke);
        this.circlePaint.setColor(Color.parseColor("#80ff1744"));
        this.circlePaint.setStrokeWidth(dpToPx(1));
        this.shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint keeps its default black colour, so this gives a translucent dark veil over the
        // area outside the crop.
        this.shadePaint.setAlpha(100);
        this.handleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.handleShadowPaint.setColor(Color.argb(60, 0, 0, 0));
        this.handleShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.handleShadowPaint.setStrokeWidth(ViewUtils.dpToPx(1));
        // Needs the four flags set above. With all four true, the list holds four edge handles
        // plus the four corners.
        buildHandles();

        this.checkeredDrawable = getResources().getDrawable (R.drawable.checkered_bg);
    }

    /**
     * Turns a rect given in 0–100 percent space by quarter turns in place. The sign of amount
     * picks the direction. Any remainder that is not a whole quarter turn still costs one more
     * turn: 45 gives one turn and 100 gives two. Clockwise example: (l10, t20, r30, b40) becomes
     * (l60, t10, r80, b30), so the 20×20 size is kept.
     */
    public static void rotateRect(RectF rect, int amount) {
        if (amount != 0) {
            boolean clockwise = amount > 0;
            // The direction is read before taking abs, so -90 gives one counter-clockwise turn and
            // 450 gives one clockwise turn.
            amount = Math.abs(amount % 360);
            while (amount > 0) {
                // t holds the first side overwritten so that its old value can still be mirrored
                // into the last side assigned.
                float t;
                if (clockwise) {
                    t = rect.bottom;
                    rect.bottom = rect.right;
                    rect.right = 100.0f - rect.top;
                    rect.top = rect.left;
                    rect.left = 100.0f - t;
                } else {
                    t = rect.right;
                    rect.right = rect.bottom;
                    rect.bottom = 100.0f - rect.left;
                    rect.left = rect.top;
                    rect.top = 100.0f - t;
                }
                amount -= 90;
            }
        }
    }

    /**
     * NaN passes through unchanged because both comparisons are false.
     */
    public static float clamp(float v, float min, float max) {
        if (v > max)
            return max;
        else if (v < min)
            return min;
        return v;
    }

    public final float dpToPx(int dp){
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    public final Paint bitmapPaint, borderPaint, gridPaint, circlePaint, shadePaint, handleShadowPaint;
    public final float handleRadius;
    public final int handleInset;
    public final Drawable checkeredDrawable;
    public final HandleFlags handleFlags = new HandleFlags();
    /**
     * These are view pixels. The rect is null until updateCropRect has run with viewBounds known.
     */
    public RectF cropRect = null;
    public Rect viewBounds = null;
    /**
     * The area the bitmap occupies on screen, fitted to the baseWidth:baseHeight ratio and centred
     * in viewBounds.
     */
    public RectF imageRect = null;
    public Bitmap bitmap = null;
    /**
     * Only the ratio of these two matters. rotateImage swaps them on every quarter turn.
     */
    public int baseWidth = 100;
    public int baseHeight = 100;
    /**
     * Kept within (-360, 360) by the modulo, and it may be negative after counter-clockwise turns.
     */
    public int imageRotation = 0;
    /**
     * Crop edges as percentages of imageRect, valid as of the last syncPercentsFromRect. Drags
     * change only cropRect, so these values go stale until the next sync.
     */
    public float cropLeftPercent = 20.0f;
    public float cropTopPercent = 20.0f;
    public float cropRightPercent = 80.0f;
    public float cropBottomPercent = 80.0f;
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    public boolean cropCircle = false;
    public CropListener listener;
    public boolean handlesHidden = false;
    public boolean highlighted = false;
    /**
     * 1 means no gesture, 2 means dragging activeHandle, and 3 means moving the whole crop rect.
     */
    public int touchMode = 1;
    /**
     * Points at an entry of handlePoints, given in relative 0–1 coordinates rather than pixels.
     */
    public PointF activeHandle = null;
    /**
     * The last raw screen position, used to turn ACTION_MOVE events into deltas for whole-rect
     * moves.
     */
    public float lastRawX;
    public float lastRawY;
    public ZoomWidget zoomWidget;

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset leaves room for handle circles drawn on the image edge. Nothing is rebuilt
        // here, so imageRect stays as it was until updateCropRect is called.
        this.viewBounds = new Rect (0, 0, w, h);
        this.viewBounds.inset (this.handleInset, this.handleInset);
    }

    /**
     * Builds imageRect and cropRect from the base ratio and the stored percentages. It does
     * nothing until a size is known.
     */
    public final void updateCropRect() {
        if (this.viewBounds == null)
            return;
        // Fits the image inside the bounds. For bounds of 600×400 and a base of 300×100, scale is
        // min(2, 4) = 2. That gives a 600×200 image, centred with its top at 100. Crop percentages
        // 20–80 then map to left 120, right 480, top 140 and bottom 260.
        float scale = Math.min(this.viewBounds.width() / (float) this.baseWidth, this.viewBounds.height() / (float) this.baseHeight);
        float scaledWidth = this.baseWidth * scale;
        float scaledHeight = this.baseHeight * scale;
        this.imageRect = new RectF(0.0f, 0.0f, scaledWidth, scaledHeight);
        this.imageRect.offset(this.viewBounds.centerX() - this.imageRect.centerX(), this.viewBounds.centerY() - this.imageRect.centerY());
        float left = this.imageRect.left + this.imageRect.width() * this.cropLeftPercent / 100.0f;
        float top = this.imageRect.top + this.imageRect.height() * this.cropTopPercent / 100.0f;
        float right = this.imageRect.left + this.imageRect.width() * this.cropRightPercent / 100.0f;
        float bottom = this.imageRect.top + this.imageRect.height() * this.cropBottomPercent / 100.0f;
        this.cropRect = new RectF(left, top, right, bottom);
        updateSizeText();
        invalidate();
    }

    /**
     * Returns quietly without a listener. Otherwise the listener must be an ActionRunnable whose
     * target is the cropper dialog, or the cast throws.
     */
    public final void updateSizeText() {
        if (this.listener != null) {
            syncPercentsFromRect();
            // On odd quarter turns the crop width is measured along the image's stored height.
            // With imageSize {4000, 3000} at 90°, a 50% wide crop reports 1500.
            int rotIndex = (this.imageRotation / 90) % 2 != 0 ? 1 : 0;
            float widthPercent = this.cropRightPercent - this.cropLeftPercent;
            float heightPercent = this.cropBottomPercent - this.cropTopPercent;
            ImageCropperDialog dialog = (ImageCropperDialog) ((ActionRunnable) this.listener).target;
            int[] imageSize = dialog.imageSize;
            // The pixel size is also written into the dialog's dimensions array, not only shown as
            // text.
            if (imageSize != null) {
                int[] cropSize = dialog.dimensions;
                cropSize[0] = (int) (widthPercent / 100.0f * imageSize[rotIndex]);
                cropSize[1] = (int) (heightPercent / 100.0f * imageSize[rotIndex ^ 1]);
                dialog.sizeIndicator.setText(cropSize[0] + " \u00d7 " + cropSize[1]);
            }
        }
    }

    /**
     * Rotates the view of the image by 90° and carries the crop over to it.
     */
    public final void rotateImage(boolean clockwise) {
        // With no flips, or with both flips, changeOrientation equals clockwise. A single mirror
        // reverses the on-screen sense, so the opposite step is applied.
        boolean changeOrientation = this.flipHorizontal == this.flipVertical == clockwise;
        this.imageRotation = (this.imageRotation + (changeOrientation ? 90 : -90)) % 360;
        int temp = this.baseWidth;
        this.baseWidth = this.baseHeight;
        this.baseHeight = temp;
        // Syncing first matters because the crop may have been dragged since the percentages were
        // last written. Without the sync, the remap would rotate an old crop.
        syncPercentsFromRect();
        // Same remap as the clockwise branch of rotateRect: the rect (l20, t10, r60, b50) becomes
        // (l50, t20, r90, b60).
        if (changeOrientation) {
            float t = this.cropBottomPercent;
            this.cropBottomPercent = this.cropRightPercent;
            this.cropRightPercent = 100.0f - this.cropTopPercent;
            this.cropTopPercent = this.cropLeftPercent;
            this.cropLeftPercent = 100.0f - t;
        } else {
            float t = this.cropLeftPercent;
            this.cropLeftPercent = this.cropTopPercent;
            this.cropTopPercent = 100.0f - this.cropRightPercent;
            this.cropRightPercent = this.cropBottomPercent;
            this.cropBottomPercent = 100.0f - t;
        }
        updateCropRect();
    }

    /**
     * Replaces the crop with the largest rect of the given aspect ratio, centred in imageRect. For
     * a 600×200 imageRect and a 1:1 ratio, scale is min(600, 200) = 200, so the crop is 200×200
     * and centred. Zero for either argument divides by zero.
     */
    public final void onImageSizeChanged(int width, int height) {
        if (this.cropRect != null && this.imageRect != null) {
            float scale = Math.min(this.imageRect.width() / width, this.imageRect.height() / height);
            this.cropRect.set(0.0f, 0.0f, width * scale, height * scale);
            this.cropRect.offset(this.imageRect.centerX() - this.cropRect.centerX(), this.imageRect.centerY() - this.cropRect.centerY());
            syncPercentsFromRect();
            updateSizeText();
            // This removes the edge handles, since buildHandles always adds the corners. It also
            // redraws the view.
            setHandlesHidden(true);
        }
    }

    /**
     * Gives the crop as 0–100 percentages of the unflipped, unrotated source image, or null before
     * layout. The flips are applied first and the rotation is then undone with the negated angle,
     * reversing the display transform.
     */
    public RectF getCropBounds() {
        if (this.cropRect == null)
            return null;
        else {
            syncPercentsFromRect();
            RectF result = new RectF(this.cropLeftPercent, this.cropTopPercent, this.cropRightPercent, this.cropBottomPercent);
            ViewUtils.flipRect(result, this.flipHorizontal, this.flipVertical);
            rotateRect(result, this.imageRotation * -1);
            return result;
        }
    }

    public int getImageRotation() {
        return this.imageRotation;
    }

    public float getZoomFactor() {
        // Without a zoom widget the factor is 1, so whole-rect moves follow the finger one to one.
        return this.zoomWidget != null ? this.zoomWidget.getZoomFactor() : 1.0f;
    }

    /**
     * Hiding clears only the four edge flags. The corners stay usable either way.
     */
    public final void setHandlesHidden(boolean hidden) {
        this.handlesHidden = hidden;
        HandleFlags f = this.handleFlags;
        if (hidden) {
            f.left = f.top = f.right = f.bottom = false;
        } else {
            f.left = true;
            f.top = true;
            f.right = true;
            f.bottom = true;
        }
        buildHandles();
        invalidate();
    }

    /**
     * Rebuilds handlePoints as relative positions on the crop rect, where 0.5 marks an edge
     * midpoint and 0 or 1 marks a side. The edge entries go through AnchorPoints.addPoint and
     * depend on handleFlags. The four corners are added in any case.
     */
    public final void buildHandles() {
        ArrayList<PointF> handles = this.handlePoints;
        handles.clear();
        HandleFlags f = this.handleFlags;
        if (f.top)
            AnchorPoints.addPoint(0.5f, 0.0f, handles);
        if (f.right)
            AnchorPoints.addPoint(1.0f, 0.5f, handles);
        if (f.bottom)
            AnchorPoints.addPoint(0.5f, 1.0f, handles);
        if (f.left)
            AnchorPoints.addPoint(0.0f, 0.5f, handles);
        handles.add(new PointF(0.0f, 0.0f));
        handles.add(new PointF(1.0f, 0.0f));
        handles.add(new PointF(1.0f, 1.0f));
        handles.add(new PointF(0.0f, 1.0f));
    }

    /**
     * Any exception is swallowed, including the one raised when either rect is still null, and the
     * percentages then keep their old values. Clamping keeps each one within 0–100 even if the
     * crop sits slightly outside the image.
     */
    public final void syncPercentsFromRect() {
        try {
            this.cropLeftPercent = clamp((this.cropRect.left - this.imageRect.left) * 100.0f / this.imageRect.width(), 0.0f, 100.0f);
            this.cropTopPercent = clamp((this.cropRect.top - this.imageRect.top) * 100.0f / this.imageRect.height(), 0.0f, 100.0f);
            this.cropRightPercent = clamp((this.cropRect.right - this.imageRect.left) * 100.0f / this.imageRect.width(), 0.0f, 100.0f);
            this.cropBottomPercent = clamp((this.cropRect.bottom - this.imageRect.top) * 100.0f / this.imageRect.height(), 0.0f, 100.0f);
        } catch (Exception |Error ignored) {
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until layout, updateCropRect and a live bitmap are all present.
        if (this.viewBounds == null || this.imageRect == null || this.bitmap == null || this.bitmap.isRecycled())
            return;

        // Draw Checkered pattern behind image
        if (this.checkeredDrawable != null) {
            RectF imageBoundsF = this.imageRect;
            // Rounding inward keeps the tiled background inside the image area.
            Rect bounds = new Rect(
                    (int) Math.ceil(imageBoundsF.left),
                    (int) Math.ceil(imageBoundsF.top),
                    (int) Math.floor(imageBoundsF.right),
                    (int) Math.floor(imageBoundsF.bottom));
            this.checkeredDrawable.setBounds(bounds);
            this.checkeredDrawable.draw(canvas);
        }

        canvas.save ();
        // Rotating imageRect about its centre gives the unrotated bitmap's frame, with width and
        // height swapped on odd quarter turns. The canvas rotation below then turns it back to
        // fill imageRect.
        RectF dstDrawRect = new RectF (imageRect);

        // rotate matrix
        float rot = (float)imageRotation;
        Matrix m = new Matrix();
        m.setRotate(rot, imageRect.centerX(), imageRect.centerY());
        m.mapRect(dstDrawRect);

        // flip
        float flipH = this.flipHorizontal ? -1.0f : 1.0f;
        float flipV = this.flipVertical ? -1.0f: 1.0f;
        // Canvas transforms apply to drawn content in reverse call order. So the bitmap is rotated
        // first and then mirrored about the image centre. save and restore keep both transforms
        // off the overlay drawn after.
        canvas.scale(flipH, flipV, imageRect.centerX(), imageRect.centerY());

        canvas.rotate (this.imageRotation, imageRect.centerX(),imageRect.centerY());
        canvas.drawBitmap (bitmap, null, dstDrawRect, bitmapPaint);
        canvas.restore();

        if (this.cropRect != null) {
            Path shadePath = new Path();
            // The outer rect runs clockwise and the crop runs counter-clockwise, so under the
            // default winding fill the crop becomes a hole. Only the area outside it is shaded.
            shadePath.addRect (this.imageRect, Path.Direction.CW);
            if (!this.cropCircle)
                shadePath.addRect (this.cropRect, Path.Direction.CCW);
            else
                shadePath.addOval (this.cropRect, Path.Direction.CCW);

            canvas.drawPath(shadePath, this.shadePaint);
            Paint linePaint;
            // The same paint objects are shared with later drawing, so any change made to them
            // below is undone afterwards.
            if (this.highlighted)
                linePaint = this.gridPaint;
            else
                linePaint = this.borderPaint;

            if (!this.cropCircle) {
                RectF cR = this.cropRect;
                float originalWidth = linePaint.getStrokeWidth();
                linePaint.setStrokeWidth(dpToPx (1));
                // Rule-of-thirds lines, drawn only when a third is wider than 10 px so that small
                // crops stay readable.
                float vX = cR.width() / 3;
                float vY = cR.height() / 3;
                if (vX > 10.0f) {
                    for (float i = vX; i < cR.width(); i += vX)
                        canvas.drawLine(i + this.cropRect.left, cR.top, i + this.cropRect.left, cR.bottom, linePaint);
                }

                if (vY > 10.0f) {
                    for (float i = vY; i < cR.height(); i += vY)
                        canvas.drawLine(cR.left, i + this.cropRect.top, cR.right, i + this.cropRect.top, linePaint);
                }

                linePaint.setStrokeWidth(originalWidth);
            } else {
                canvas.drawOval(cropRect, circlePaint);
            }

            // The rect outline is drawn even in circle mode, where it frames the oval.
            canvas.drawRect(this.cropRect, linePaint);

            Paint.Style st = this.borderPaint.getStyle();
            // The border paint switches to fill for the handle dots, and its original style is
            // restored after the loop.
            borderPaint.setStyle(Paint.Style.FILL);

            for (PointF h : this.handlePoints) {
                PointF pt = new PointF(
                        this.cropRect.left + this.cropRect.width() * h.x,
                        this.cropRect.top + this.cropRect.height() * h.y);
                // Edge midpoints are drawn at a third of handleRadius, and corners at half.
                int divideFactor = ( h.x == 0.5f || h.y == 0.5f ) ? 3 : 2;
                float r = handleRadius / divideFactor;
                canvas.drawCircle (pt.x, pt.y, r, handleShadowPaint);
                canvas.drawCircle(pt.x, pt.y, r, borderPaint);
            }

            borderPaint.setStyle(st);
        }
    }

    public final float minCropSize;
    public final ArrayList<PointF> handlePoints = new ArrayList<> ();

    /**
     * Every event is consumed once a crop rect exists. Before that, touches go to views below.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (this.cropRect == null)
            return false;
        else {
            float x = e.getRawX();
            float y = e.getRawY();
            float touch_x = e.getX();
            float touch_y = e.getY();
            PointF p = new PointF(touch_x, touch_y);
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastRawX = x;
                    this.lastRawY = y;

                    // pick the closest handle within reach; corners win ties
                    PointF closestHandle = null;
                    float bestDist = Float.MAX_VALUE;
                    boolean bestIsCorner = false;
                    float handleVisibleRadius = handleRadius;
                    // Reach is twice the radius, capped at 45% of the crop's shorter side so that
                    // handles on small crops do not overlap. It is never less than the radius.
                    // With a radius of 54 on a 100×300 crop, the cap gives 45, which is raised
                    // back to 54.
                    float handlePickRadius = Math.min(2 * handleVisibleRadius, Math.min(cropRect.width(), cropRect.height()) * 0.45f);
                    handlePickRadius = Math.max(handlePickRadius, handleVisibleRadius);

                    for (PointF rel : this.handlePoints) {
                        PointF pt = new PointF(
                                cropRect.left + cropRect.width() * rel.x,
                                cropRect.top + cropRect.height() * rel.y);
                        // Distances use local view coordinates, while drag deltas use raw screen
                        // coordinates.
                        boolean isCorner = (rel.x != 0.5f && rel.y != 0.5f);
                        float dx = pt.x - p.x;
                        float dy = pt.y - p.y;
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        if (dist > handlePickRadius) {
                            continue;
                        }
                        if (dist < bestDist || (dist == bestDist && isCorner && !bestIsCorner)) {
                            bestDist = dist;
                            bestIsCorner = isCorner;
                            closestHandle = rel;
                        }
                    }

                    if (closestHandle != null) {
                        this.touchMode = 2;
                        this.activeHandle = closestHandle;
                    }
                    else {
                        // Touches up to handleRadius outside the crop still start a move. This
                        // helps on crops too small to hit inside.
                        RectF body = new RectF(cropRect.left - handleRadius, cropRect.top - handleRadius, cropRect.right + handleRadius, cropRect.bottom + handleRadius);
                        if (body.contains(p.x, p.y)) {
                            this.touchMode = 3;
                            return true;
                        } else {
                            this.touchMode = 1;
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.touchMode = 1;
                    this.activeHandle = null;
                    this.lastRawX = x;
                    this.lastRawY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - this.lastRawX;
                    float dy = y - this.lastRawY;
                    this.lastRawX = x;
                    this.lastRawY = y;

                    // Handle drags place the edge at the finger's local position, not at a delta
                    // from the last event. The position is clamped to the image, and the opposite
                    // edge stays at least minCropSize away. Corner handles set both axes at once.
                    if (this.touchMode == 2 && this.activeHandle != null) {
                        boolean left = this.activeHandle.x == 0.0f;
                        boolean top = this.activeHandle.y == 0.0f;
                        boolean right = this.activeHandle.x == 1.0f;
                        boolean bottom = this.activeHandle.y == 1.0f;
                        float x1 = clamp(e.getX(), this.imageRect.left, this.imageRect.right);
                        float y1 = clamp(e.getY(), this.imageRect.top, this.imageRect.bottom);
                        if (left) {
                            // Example: with right at 300 and minCropSize at 54, the left edge can
                            // go no further right than 246.
                            x1 = Math.min(x1, this.cropRect.right - this.minCropSize);
                            this.cropRect.left = Math.max(x1, this.imageRect.left);
                        }

                        if (right) {
                            x1 = Math.max(x1, this.cropRect.left + this.minCropSize);
                            this.cropRect.right = Math.min(x1, this.imageRect.right);
                        }

                        if (top) {
                            y1 = Math.min(y1, this.cropRect.bottom - this.minCropSize);
                            this.cropRect.top = Math.max(y1, this.imageRect.top);
                        }

                        if (bottom) {
                            y1 = Math.max(y1, this.cropRect.top + this.minCropSize);
                            this.cropRect.bottom = Math.min(y1, this.imageRect.bottom);
                        }

                        updateSizeText();
                        invalidate();
                    }

                    // Moves apply the raw delta divided by the zoom factor. At factor 2, a 40 px
                    // finger move shifts the rect by 20. This branch redraws but does not refresh
                    // the size text, because moving keeps the size.
                    if (this.touchMode == 3) {
                        float zf = getZoomFactor();
                        this.cropRect.offset(dx / zf, dy / zf);
                        boolean outLeft = this.cropRect.left < this.imageRect.left;
                        boolean outTop = this.cropRect.top < this.imageRect.top;
                        boolean outRight = this.cropRect.right > this.imageRect.right;
                        boolean outBottom = this.cropRect.bottom > this.imageRect.bottom;
                        // A rect pushed past one side slides back with its size kept. If it sticks
                        // out on both sides of an axis, it is set to the image's full extent on
                        // that axis, which changes its size.
                        if (outLeft || outTop || outRight || outBottom) {
                            float w = this.cropRect.width();
                            float h = this.cropRect.height();
                            if (outRight && outLeft) {
                                this.cropRect.left = this.imageRect.left;
                                this.cropRect.right = this.imageRect.right;
                            } else {
                                if (outRight) {
                                    this.cropRect.right = this.imageRect.right;
                                    this.cropRect.left = this.cropRect.right - w;
                                } else if (outLeft) {
                                    this.cropRect.left = this.imageRect.left;
                                    this.cropRect.right = this.cropRect.left + w;
                                }
                            }

                            if (outBottom && outTop) {
                                this.cropRect.top = this.imageRect.top;
                                this.cropRect.bottom = this.imageRect.bottom;
                            } else {
                                if (outBottom) {
                                    this.cropRect.bottom = this.imageRect.bottom;
                                    this.cropRect.top = this.cropRect.bottom - h;
                                } else if (outTop) {
                                    this.cropRect.top = this.imageRect.top;
                                    this.cropRect.bottom = this.cropRect.top + h;
                                }
                            }
                        }

                        invalidate();
                    }
            }

            return true;
        }
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setZoomWidget(ZoomWidget zoomWidget) {
        this.zoomWidget = zoomWidget;
    }
}
