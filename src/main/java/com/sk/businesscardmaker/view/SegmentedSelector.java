/*
 * Draws a horizontal strip of equal-width segments with one selected at a time; each segment shows
 * either a filled arrow shape or a tinted drawable. addSegments appends items, triggers a new
 * measure and selects the first. onSizeChanged splits the inset bounds into equal cells held in
 * trackRect and centres a square thumbRect in the first cell. Both onDraw and segmentAt walk
 * trackRect cell by cell from the left, so each resets it before use. A touch marks the segment
 * pressed on down, and selects it and calls the listener on up.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import gradient.DefaultArrowShape;
import gradient.DelayedAction;
import gradient.ArrowShapeItem;
import gradient.ViewUtils;
import gradient.ArrowShape;


/**
 * A segment's bounds are never stored; its cell is found by stepping the shared trackRect across
 * the strip.
 */
public class SegmentedSelector extends View {
    public RectF bounds;
    /**
     * Width of one cell, moved across the strip by onDraw and segmentAt.
     */
    public RectF trackRect;
    /**
     * Square of side itemWidth, kept centred in the current trackRect cell.
     */
    public RectF thumbRect;
    public ArrayList<ArrowShapeItem> segments;
    public ArrowShapeItem selectedSegment;
    public ArrowShapeItem pressedSegment;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint textPaint;
    public DelayedAction listener;
    public int itemWidth;
    public int itemHeight;
    public int paddingVertical;
    public int segmentGap;
    public int cornerRadius;
    public int iconColor;
    public int unselectedColor;
    public int hoverColor;

    public SegmentedSelector(Context context) {
        super(context);
        initialize();
    }

    public SegmentedSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public final void initialize() {
        this.listener = null;
        this.itemWidth = (int) ViewUtils.dpToPx(24);
        this.itemHeight = (int) ViewUtils.dpToPx(24);
        this.paddingVertical = (int) ViewUtils.dpToPx(8);
        this.segmentGap = (int) ViewUtils.dpToPx(8);
        this.cornerRadius = (int) ViewUtils.dpToPx(4);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.segments = new ArrayList<>();
        this.selectedSegment = null;
        this.iconColor = Color.BLACK;
        this.unselectedColor = ContextCompat.getColor(getContext(), R.color.unselect_segment);
        this.hoverColor = ContextCompat.getColor(getContext(), R.color.hover_segment);
        this.bounds = new RectF();
        this.trackRect = new RectF();
        this.thumbRect = new RectF();
        this.pressedSegment = null;
        this.strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(ViewUtils.dpToPx(1));
        this.fillPaint = new Paint(this.strokePaint);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // The 14 text size is in scaled pixels, so it follows the user's font scale.
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, Resources.getSystem().getDisplayMetrics()));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.iconColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
    }
    
    /**
     * Each call selects index 0 again, even when segments already existed.
     */
    public final void addSegments(int... iconIds) {
        for (int iconId : iconIds) {
            this.segments.add(new ArrowShapeItem(this, iconId));
        }
        // Measured width depends on the segment count, so a new layout pass is needed.
        requestLayout();
        setSelected(0);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.strokePaint);
        // Rewinds to the first cell, since the last draw or hit test left trackRect shifted.
        this.trackRect.offsetTo(this.bounds.left, this.bounds.top);
        this.thumbRect.offset(this.trackRect.centerX() - this.thumbRect.centerX(), this.trackRect.centerY() - this.thumbRect.centerY());

        for (int i = 0; i < this.segments.size(); i++) {
            ArrowShapeItem segment = this.segments.get(i);
            if (segment.selected) {
                boolean isFirst = i == 0;
                boolean isLast = i == this.segments.size() - 1;
                float radius = this.cornerRadius;
                // Rounded ends are used only at the outer edges; with a single segment both flags
                // hold and the fill is fully rounded.
                if (isFirst || isLast) {
                    canvas.drawRoundRect(this.trackRect, radius, radius, this.fillPaint);
                    float c = ViewUtils.dpToPx(1);
                    // Squares off the inner side of the rounded fill, reaching 1dp past the edge
                    // to cover the seam.
                    if (!isFirst) {
                        canvas.drawRect(this.trackRect.left - c, this.trackRect.top, this.trackRect.left + radius, this.trackRect.bottom, this.fillPaint);
                    }
                    if (!isLast) {
                        canvas.drawRect(this.trackRect.right - radius, this.trackRect.top, this.trackRect.right + c, this.trackRect.bottom, this.fillPaint);
                    }
                } else {
                    canvas.drawRect(this.trackRect, this.fillPaint);
                }
            } else if (i != this.segments.size() - 1) {
                canvas.drawLine(this.trackRect.right, this.trackRect.top, this.trackRect.right, this.trackRect.bottom, this.strokePaint);
            }
            ArrowShape shape = segment.shape;
            SegmentedSelector owner = segment.owner;
            Drawable icon = segment.icon;
            // A selected segment uses unselectedColor to stand out from the accent fill; otherwise
            // a pressed segment uses hoverColor, else iconColor.
            int color = segment.selected ? owner.unselectedColor : segment.pressed ? owner.hoverColor : owner.iconColor;
            if (shape != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                PointF pointF = new PointF(this.thumbRect.centerX(), this.thumbRect.centerY());
                // For a 24px thumb, width is 19.2 and the body bar is 5.76 by 13.44, centred 3.84
                // below the thumb centre.
                float width = this.thumbRect.width() * 0.8f;
                float bodyWidth = 0.3f * width;
                float bodyHeight = 0.7f * width;
                RectF body = new RectF(0.0f, 0.0f, bodyWidth, bodyHeight);
                body.offset(pointF.x - body.centerX(), (0.2f * width + pointF.y) - body.centerY());
                canvas.drawRect(body, paint);
                Path path = new Path();
                // The arrow runs from the centre up by 0.15 of width for DefaultArrowShape, 0.4
                // for other shapes, then the whole path is lifted by 0.1 of width.
                shape.buildPath(path, pointF, new PointF(pointF.x, pointF.y - (width * (!(shape instanceof DefaultArrowShape) ? 0.4f : 0.15f))));
                path.offset(0.0f, width * -0.1f);
                canvas.drawPath(path, paint);
            } else if (icon != null) {
                icon.setBounds((int) this.thumbRect.left, (int) this.thumbRect.top, (int) this.thumbRect.right, (int) this.thumbRect.bottom);
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                icon.draw(canvas);
                // The filter is cleared so the tint does not stay set on the drawable after this
                // draw.
                icon.setColorFilter(null);
            }
            // Steps to the next cell and re-centres the thumb there for the next segment.
            this.trackRect.offset(this.trackRect.width(), 0.0f);
            this.thumbRect.offset(this.trackRect.centerX() - this.thumbRect.centerX(), this.trackRect.centerY() - this.thumbRect.centerY());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 segments, 24dp items, 8dp padding and gap: width 3*24 + 4*16 = 136dp, height
        // 40dp; with none it still reserves 56dp.
        setMeasuredDimension((Math.max(1, this.segments.size()) * this.itemWidth) + ((Math.max(0, this.segments.size() - 1) + 2) * (this.paddingVertical + this.segmentGap)), (this.paddingVertical * 2) + this.itemHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
        // The stroke is centred on the outline, so insetting by its width keeps the border from
        // being clipped at the view edge.
        this.bounds.inset(this.strokePaint.getStrokeWidth(), this.strokePaint.getStrokeWidth());
        // Dividing by at least 1 avoids a zero division before any segment is added.
        this.trackRect.set(this.bounds.left, this.bounds.top, this.bounds.left + (this.bounds.width() / ((float) Math.max(1, this.segments.size()))), this.bounds.bottom);
        // Both sides use itemWidth, so the thumb is always square.
        this.thumbRect.set(0.0f, 0.0f, this.itemWidth, this.itemWidth);
        this.thumbRect.offset(this.trackRect.centerX() - this.thumbRect.centerX(), this.trackRect.centerY() - this.thumbRect.centerY());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getActionMasked();

        // Returning true on down keeps later events for this gesture coming here.
        if (action == MotionEvent.ACTION_DOWN) {
            ArrowShapeItem segmentAt = segmentAt(x, y);
            if (segmentAt != null) {
                playSoundEffect(SoundEffectConstants.CLICK);
                segmentAt.pressed = true;
                this.pressedSegment = segmentAt;
            }
            invalidate();
            return true;
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
        } else {
            // Selection and the listener call happen only on up, when the end point is over the
            // segment first pressed.
            if (action == MotionEvent.ACTION_UP && this.pressedSegment != null && segmentAt(x, y) == this.pressedSegment) {
                int index = this.segments.indexOf(this.pressedSegment);
                setSelected(index);
                if (this.listener != null) {
                    this.listener.onSegmentSelected(index);
                }
            }
            // Cancel and off-target ups only clear the press, so no selection happens.
            if (this.pressedSegment != null) {
                this.pressedSegment.pressed = false;
            }
            this.pressedSegment = null;
            invalidate();
            return true;
        }
    }

    /**
     * Returns null outside the inset bounds, including the stroke margin; RectF.contains excludes
     * a cell's right edge, so a point on a boundary goes to the right-hand cell.
     */
    public final ArrowShapeItem segmentAt(float x, float y) {
        if (!this.bounds.contains(x, y)) {
            return null;
        }
        // Leaves trackRect at the hit cell; onDraw rewinds it before drawing.
        this.trackRect.offsetTo(this.bounds.left, this.bounds.top);
        for (int i = 0; i < this.segments.size(); i++) {
            if (this.trackRect.contains(x, y)) {
                return this.segments.get(i);
            }
            this.trackRect.offset(this.trackRect.width(), 0.0f);
        }
        return null;
    }

    public void setSelected(int index) {
        if (this.segments.isEmpty()) {
            return;
        }
        // The index is clamped: -1 selects the first segment and 10 with 3 segments selects the
        // last.
        this.selectedSegment = this.segments.get(Math.min(this.segments.size() - 1, Math.max(0, index)));
        for (ArrowShapeItem segment : this.segments) {
            // Clears every other segment's flag so at most one draws as selected.
            segment.selected = segment == this.selectedSegment;
        }
        invalidate();
    }

    public void setListener(DelayedAction listener) {
        this.listener = listener;
    }
}
