/*
 * Shows one drawable through a matrix that the user can drag with one finger and pinch-zoom with
 * two. When the view gets its size, fitImage sets a centre-crop matrix once. Touch events then
 * rebuild imageMatrix from savedMatrix, a snapshot taken when a gesture starts, plus the gesture's
 * total offset or scale, and push the result with setImageMatrix. touchMode, the start point,
 * startDistance and the midpoint carry gesture state from one event to the next.
 */
package com.sk.businesscardmaker.collage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that lets the user pinch-zoom and drag the bitmap inside its bounds.
 * Uses a Matrix with custom pan/pinch logic, handled in onTouchEvent.
 */
public class SlotAdjustImageView extends AppCompatImageView {

    public final Matrix imageMatrix = new Matrix();
    public final Matrix savedMatrix = new Matrix();
    public int touchMode = 0; // 0=NONE, 1=DRAG, 2=ZOOM
    public float touchStartX, touchStartY;
    public float startDistance = 1f;
    public float midX, midY;
    /**
     * Set by fitImage after its first successful fit and never reset in this class, so later size
     * changes keep the current matrix.
     */
    public boolean userAdjusted = false;

    public SlotAdjustImageView(@NonNull Context context) {
        super(context);
        // MATRIX scale type makes the view draw through the matrix set here instead of fitting the
        // image itself.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }

    public SlotAdjustImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }

    public SlotAdjustImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }

    public static float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1, e.g. an offset of (3, 4) gives 5; with fewer than two
        // pointers it returns 0.
        if (event.getPointerCount() < 2) return 0f;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fit the drawable into the view bounds using center-crop matrix scaling.
     * Called from onSizeChanged.
     */
    public final void fitImage() {
        Drawable d = getDrawable();
        if (d == null) return;

        int vw = getWidth();
        int vh = getHeight();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        // Unknown sizes, such as before layout or a drawable with no intrinsic size (-1), stop the
        // fit, so the scale below never divides by zero.
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) return;

        // Only fit once
        if (userAdjusted) return;

        // Centre-crop: the larger ratio makes the image cover both dimensions, and the overflow is
        // split evenly on both sides. For a 200×100 view and a 100×100 drawable, scale = max(2, 1)
        // = 2, the image becomes 200×200, tx = 0 and ty = (100 − 200) / 2 = −50.
        float scale = Math.max((float) vw / dw, (float) vh / dh);
        float tx = (vw - dw * scale) / 2f;
        float ty = (vh - dh * scale) / 2f;

        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(tx, ty);
        setImageMatrix(imageMatrix);
        userAdjusted = true;
    }

    /**
     * Called when the view dimensions become known; getWidth()/getHeight() are valid here.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false without a drawable declines the gesture, so the view gets no further
        // events from it.
        if (getDrawable() == null) return false;
        // the view's own handling sees the touch too, so a long press on the image fires
        super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Moves are applied to this snapshot, not accumulated, so each MOVE replaces the
                // previous offset with the total offset since DOWN.
                savedMatrix.set(imageMatrix);
                touchStartX = event.getX();
                touchStartY = event.getY();
                touchMode = 1;
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // Pointers closer than 10 px do not start a zoom, which also keeps startDistance
                // well above zero for the later division; the mode then stays as it was.
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    touchMode = 2;
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any pointer ends the gesture; later moves change nothing until the next
                // ACTION_DOWN.
                touchMode = 0;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(
                            event.getX() - touchStartX,
                            event.getY() - touchStartY);
                } else if (touchMode == 2 && event.getPointerCount() >= 2) {
                    float dist = spacing(event);
                    if (dist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // The scale is relative to the snapshot: fingers moving from 100 px to 150
                        // px apart give 1.5, pivoting on the midpoint recorded at POINTER_DOWN.
                        float scale = dist / startDistance;
                        imageMatrix.postScale(scale, scale, midX, midY);
                    }
                }
                // Pushes the edited matrix to the view so the change is drawn; this runs on every
                // move, including moves that changed nothing.
                setImageMatrix(imageMatrix);
                return true;
        }
        return true;
    }
}
