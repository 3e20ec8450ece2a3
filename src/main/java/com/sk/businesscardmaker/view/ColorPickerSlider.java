/*
 * Draws a horizontal slider that edits one colour component chosen by mode: 1 saturation, 2
 * brightness, 3 alpha. The track shows a gradient from that component's minimum to its maximum,
 * with the other stored HSV values held fixed. A round handle marks handlePercent on a 0 to 100
 * scale. setColor splits a colour into alpha and HSV, stores them and moves the handle, while
 * dragging reports the new position to the listener as a fraction from 0 to 1. The handle radius
 * comes from the view size in onSizeChanged.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import gradient.ColorPickerListener;


public class ColorPickerSlider extends View {

    /**
     * Selects which component the track shows and the handle edits. Values other than 1, 2 and 3
     * leave the handle untouched in applyColorComponents and draw a black-to-white gradient.
     */
    public int mode = 1; // Default mode
    /**
     * Handle position as a percentage of the track width, kept between 0 and 100.
     */
    public float handlePercent = 50f;
    /**
     * Difference between the raw screen x and the track position at touch-down, so later moves can
     * turn raw x back into a track position.
     */
    public float dragOffset;
    /**
     * Zero until the first layout. The track is inset by this radius on both sides so the handle
     * circle fits at either end.
     */
    public int handleRadius = 0;
    public ColorPickerListener listener;
    public final Drawable checkeredDrawable;

    /**
     * HSV components of the current colour. onDraw holds them fixed for every component except the
     * one mode selects.
     */
    public float hue = 0f;
    public float saturation = 1f;
    public float brightness = 1f;

    public ColorPickerSlider(@NonNull Context context) {
        this(context, null);
    }

    public ColorPickerSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkeredDrawable = ContextCompat.getDrawable(context, R.drawable.checkered_bg);

    }

    /**
     * Converts an x offset from the track's left end into a percentage of the track width, clamped
     * to 0–100. A width of 300 and a radius of 20 give a 260 px track, so 130 maps to 50. Returns
     * 0 before layout, when the track has no width.
     */
    public final float positionToPercent(float handlePosition) {
        float trackWidth = getWidth() - (handleRadius * 2f);
        if (trackWidth <= 0) return 0f;
        return Math.max(0f, Math.min((handlePosition / trackWidth) * 100f, 100f));
    }

    /**
     * One density-independent pixel in screen pixels, truncated to int. Used for each border ring
     * and for the handle outline.
     */
    public final int getBorderWidth() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Stores the HSV values first so the next draw uses them, then places the handle from the
     * component that mode selects. For alpha 51 in mode 3, 51/255 = 0.2 puts the handle at 20.
     */
    public final void applyColorComponents(int alpha, float[] hsv) {
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];

        switch (mode) {
            case 1: setHandlePosition(saturation * 100f); break; // Saturation
            case 2: setHandlePosition(brightness * 100f); break; // Brightness
            case 3: {
                float alphaPercent = alpha / 255f;
                setHandlePosition(alphaPercent * 100f); break; // Alpha
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track rectangle in translated coordinates, spanning the view width minus both handle
        // radii.
        RectF rect = new RectF(0, 0, getWidth() - (handleRadius * 2), getHeight());

        canvas.save();
        // Shifting by the radius makes x = 0 the track start, matching the positions used by
        // positionToPercent and the touch handler.
        canvas.translate(handleRadius, 0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw border and background
        paint.setColor(Color.parseColor("#888888"));
        canvas.drawRect(rect, paint);
        // Each inset of one border width leaves the previous colour showing as a ring: grey
        // outside, light grey inside, then the gradient area.
        rect.inset(getBorderWidth(), getBorderWidth());
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawRect(rect, paint);
        rect.inset(getBorderWidth(), getBorderWidth());

        // In alpha mode a checkered pattern goes under the gradient so its transparent end shows
        // through.
        if (mode == 3 && checkeredDrawable != null) {
            checkeredDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            checkeredDrawable.draw(canvas);
        }

        float gradientWidth = rect.width();
        int startColor = Color.BLACK, endColor = Color.WHITE;

        switch (mode) {
            case 1:
                startColor = Color.HSVToColor(new float[]{hue, 0f, brightness});
                endColor = Color.HSVToColor(new float[]{hue, 1f, brightness});
                break;
            case 2:
                startColor = Color.HSVToColor(new float[]{hue, saturation, 0f});
                endColor = Color.HSVToColor(new float[]{hue, saturation, 1f});
                break;
            case 3:
                startColor = Color.HSVToColor(0, new float[]{hue, saturation, brightness});
                endColor = Color.HSVToColor(255, new float[]{hue, saturation, brightness});
                break;
        }

        // CLAMP extends the end colours past the gradient span.
        paint.setShader(new LinearGradient(0, 0, gradientWidth, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, paint);

        // Draw thumb
        float handleCenterX = (handlePercent / 100f) * (getWidth() - handleRadius * 2f);
        float handleCenterY = rect.centerY();

        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.parseColor("#444444"));
        canvas.drawCircle(handleCenterX, handleCenterY, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        // A smaller white circle over the dark one leaves a dark outline one border width thick.
        canvas.drawCircle(handleCenterX, handleCenterY, handleRadius - getBorderWidth(), handlePaint);

        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One third of the smaller side, for example 20 px for a 300 × 60 view.
        handleRadius = Math.min(w, h) / 3;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen x, used while dragging so the position does not depend on the view's own
        // coordinates.
        float moveX = event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tap jumps the handle to the touched point. Subtracting the radius turns view x
                // into a track offset.
                float pos = event.getX() - handleRadius;
                handlePercent = positionToPercent(pos);
                dragOffset = moveX - pos;
                if (listener != null) listener.onValueChanged(handlePercent / 100f);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Re-derives the track position from raw x. A touch-down at raw 200 with pos 120
                // gives offset 80, so a later raw 250 means pos 170.
                float newPos = moveX - dragOffset;
                float maxPos = getWidth() - handleRadius * 2f;
                newPos = Math.max(0f, Math.min(newPos, maxPos));
                handlePercent = positionToPercent(newPos);
                if (listener != null) listener.onValueChanged(handlePercent / 100f);
                invalidate();
                return true;
        }
        // Other actions, including up and cancel, go to the default View handling.
        return super.onTouchEvent(event);
    }

    // ---------------------- API Methods ----------------------

    public void setColorListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setHandlePosition(float percent) {
        // Clamps to 0–100 and redraws without calling the listener, so programmatic moves are not
        // reported back.
        handlePercent = Math.max(0f, Math.min(percent, 100f));
        invalidate();
    }

    /**
     * Takes an ARGB colour int: alpha feeds the alpha mode and the HSV parts feed the other modes.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        applyColorComponents(Color.alpha(color), hsv);
    }
}
