/*
 * A Material Slider drawn, measured and touched as a vertical bar, with its minimum at the bottom.
 * Width and height are swapped during measuring and sizing, the canvas is rotated before drawing,
 * and vertical touches are turned into horizontal ones for the base class.
 */
package com.sk.businesscardmaker.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.Slider;

public class VerticalSlider extends Slider {

    public VerticalSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSlider(@NonNull Context context) {
        super(context);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so the slider lays out its track along the height, then the
        // measured sizes are swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the swapped size so the track length follows the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        
        // Map the vertical touch position onto the horizontal axis of the rotated slider
        float y = event.getY();
        float viewHeight = getHeight();
        // Inverts y so the bottom is the start of the track: with height 400, a touch at y 100
        // becomes x 300.
        float rotatedX = viewHeight - y;
        float rotatedY = viewHeight / 2f;
        
        MotionEvent rotatedEvent = MotionEvent.obtain(
            event.getDownTime(),
            event.getEventTime(),
            event.getAction(),
            rotatedX,
            rotatedY,
            event.getMetaState()
        );
        
        boolean result = super.onTouchEvent(rotatedEvent);
        // The obtained copy is recycled after use.
        rotatedEvent.recycle();
        return result;
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height brings the horizontal drawing back
        // into the view's bounds.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }
}
