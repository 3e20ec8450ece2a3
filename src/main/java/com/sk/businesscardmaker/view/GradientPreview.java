/*
 * Interactive preview that fills the view with a Gradient's shader and lets the user drag two
 * circular handles that set its start and end points. Points are held here in pixels and in the
 * Gradient as whole percentages of width and height. pullPointsFromGradient copies them in on each
 * size change, and pushPointsToGradient writes them back on every drag move. onTouchEvent picks a
 * handle on down, moves it on move while snapPoint pulls it to 45-degree steps around the other
 * handle, and releases it on up or cancel. Nothing is drawn until drawEnabled is set true.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gradient.ColorTolerance;
import gradient.Gradient;

public class GradientPreview extends View {

    public final Paint strokePaint;
    public final Gradient gradient;

    /**
     * onDraw returns before drawing anything while this is false, and it stays false until a
     * caller sets it.
     */
    public boolean drawEnabled = false;

    public final PointF startPoint = new PointF();
    public final PointF endPoint = new PointF();

    public int activePointer = -1;  // -1 none, 1 start, 2 end
    /**
     * Radius in pixels of each handle circle and of its touch target; the connecting line also
     * starts and ends this far from each handle centre.
     */
    public final int handleRadius;

    /**
     * Angle in degrees of the current snap, or Integer.MIN_VALUE when not snapped, so haptic
     * feedback fires once per new snap rather than on every move event.
     */
    public int lastSnapAngle = Integer.MIN_VALUE;
    public final int tickLength;

    public GradientPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradient = new Gradient();

        int outlineRadius = dpToPx(5);
        handleRadius = dpToPx(25);
        tickLength = dpToPx(5);

        bgPaint.setColor(Color.parseColor("#bdbdbd"));
        whitePaint.setColor(Color.WHITE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pixel positions depend on width and height, which are zero before the first layout, so
        // they are recomputed from the stored percentages whenever the size changes.
        pullPointsFromGradient();
    }

    public static float distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns p moved onto the nearest multiple of 45 degrees around anchor at the same distance
     * when it is within 4 degrees of it, otherwise p unchanged. Example: 358 degrees gives
     * 358/45=7.96, which rounds to 8 and so to 360, folded to 0; the raw difference 358 wraps to
     * 2, so the point snaps onto the horizontal.
     */
    public final PointF snapPoint(PointF p, PointF anchor) {
        float dx = p.x - anchor.x;
        float dy = p.y - anchor.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Clearing lastSnapAngle here and in the unsnapped branch makes the next snap count as new
        // and give feedback again.
        if (dist < dpToPx(6)) { // Don't snap for very small drags
            lastSnapAngle = Integer.MIN_VALUE;
            return p;
        }
        // Screen y grows downward, so 90 degrees points straight down; adding 360 to negatives
        // gives a 0 to 360 range for rounding.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        int snappedAngle = (int) (Math.round(angle / 45.0) * 45);
        if (snappedAngle == 360) snappedAngle = 0;
        double diff = Math.abs(angle - snappedAngle);
        if (diff > 180) diff = 360 - diff;
        if (diff <= 4) {
            double theta = Math.toRadians(snappedAngle);
            PointF result = new PointF(
                    anchor.x + (float) (dist * Math.cos(theta)),
                    anchor.y + (float) (dist * Math.sin(theta))
            );
            // Feedback fires only on entering a different snap angle; any exception from the
            // haptic call is swallowed so the drag still completes.
            if (snappedAngle != lastSnapAngle) {
                lastSnapAngle = snappedAngle;
                try {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                } catch (Throwable ignored) {}
            }
            return result;
        } else {
            lastSnapAngle = Integer.MIN_VALUE;
            return p;
        }
    }

    /**
     * The int cast truncates, e.g. 25dp at density 2.625 is 65.625 and becomes 65.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Draws a translucent black ring, then a white disc, then a thin dark border, at radius
     * handleRadius minus one or two dp.
     */
    public final void drawHandle(Canvas canvas, PointF pt) {
        // Draw outline for visibility
        strokePaint.setStyle(Paint.Style.STROKE);
        // setColor replaces the alpha as well, so each setAlpha must follow its setColor;
        // strokePaint is shared with the line and ticks in onDraw, so every property is set afresh
        // before each use.
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAlpha(70);
        strokePaint.setStrokeWidth(dpToPx(4));
        canvas.drawCircle(pt.x, pt.y, handleRadius - dpToPx(1), strokePaint);

        // Fill circle
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(255);
        canvas.drawCircle(pt.x, pt.y, handleRadius - dpToPx(2), strokePaint);

        // Draw border for definition
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#333333"));
        strokePaint.setAlpha(180);
        strokePaint.setStrokeWidth(dpToPx(1));
        canvas.drawCircle(pt.x, pt.y, handleRadius - dpToPx(2), strokePaint);
    }

    @NonNull
    public Gradient getCurrentGradient() {
        return gradient;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled)
            return;

        // The shader is rebuilt from the current handle positions on every draw so the fill
        // follows drags.
        Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setShader(gradient.createShader(
                startPoint.x, startPoint.y, endPoint.x, endPoint.y
        ));
        canvas.drawRect(0, 0, getWidth(), getHeight(), previewPaint);

        float len = distance(startPoint, endPoint);
        // The line only spans the gap between the two handle circles; when they touch or overlap
        // lineLen is zero or less and only the handles are drawn.
        float lineLen = len - 2f * handleRadius;
        if (lineLen > 0) {
            float dx = endPoint.x - startPoint.x;
            float dy = endPoint.y - startPoint.y;
            double angle = Math.atan2(dy, dx);
            // Built from the line direction and the start handle centre; pointAt is given
            // distances measured from that centre.
            ColorTolerance alongLine = new ColorTolerance(angle, startPoint);
            PointF lineStart = alongLine.pointAt(handleRadius);
            PointF lineEnd = alongLine.pointAt(handleRadius + lineLen);

            // A wide translucent dark stroke under a thinner white one keeps the line visible over
            // any gradient colours.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setAlpha(90);
            strokePaint.setStrokeWidth(dpToPx(5));
            canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, strokePaint);

            strokePaint.setColor(Color.WHITE);
            strokePaint.setAlpha(230);
            strokePaint.setStrokeWidth(dpToPx(2));
            canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, strokePaint);

            // Calculate how many ticks (between, not at handles)
            int tickCount = Math.min(3, (int)(lineLen / (tickLength * 4)));

            // Draw ticks
            if (tickCount > 0) {
                // Ticks divide the line into tickCount+1 equal parts. Example with tickLength
                // 10px: lineLen 250 gives 250/40=6, capped at 3, so step is 62.5 and the tips sit
                // 62.5, 125 and 187.5 past the start handle's edge.
                float step = lineLen / (float) (tickCount + 1);
                // Perpendicular angle (90° to direction)
                double perpAngle = angle + Math.PI / 2;

                strokePaint.setColor(Color.WHITE);
                strokePaint.setAlpha(200);
                strokePaint.setStrokeWidth(dpToPx(2));
                for (int i = 1; i <= tickCount; i++) {
                    float pos = handleRadius + i * step;
                    // Chevron with its tip at pos, pointing toward the end handle
                    PointF a = alongLine.pointAt(pos - tickLength);
                    PointF b = alongLine.pointAt(pos);
                    // Both arms run from the tip b back to points tickLength either side of a,
                    // which lies tickLength behind the tip, forming the chevron.
                    ColorTolerance perpLine = new ColorTolerance(perpAngle, a);
                    PointF tickStart = perpLine.pointAt(tickLength);
                    PointF tickEnd = perpLine.pointAt(-tickLength);
                    canvas.drawLine(b.x, b.y, tickStart.x, tickStart.y, strokePaint);
                    canvas.drawLine(b.x, b.y, tickEnd.x, tickEnd.y, strokePaint);
                }
            }
        }

        // Handles are drawn last so they sit above the gradient and the line.
        drawHandle(canvas, startPoint);
        drawHandle(canvas, endPoint);

    }

    /**
     * Each coordinate is stored as a truncated whole percentage of width or height, e.g. x 250 in
     * a 400px view is 62.5 and is stored as 62; nothing is written while the view has no size.
     */
    public final void pushPointsToGradient() {
        if (getWidth() > 0 && getHeight() > 0)
            gradient.setPoints(gradient.type,
                    new int[]{
                            (int)((startPoint.x / (float) getWidth()) * 100f),
                            (int)((startPoint.y / (float) getHeight()) * 100f),
                            (int)((endPoint.x / (float) getWidth()) * 100f),
                            (int)((endPoint.y / (float) getHeight()) * 100f)
                    }
            );
    }

    public final void pullPointsFromGradient() {
        if (getWidth() > 0 && getHeight() > 0) {
            int[] pts = gradient.getPoints();
            // The round trip loses precision: 62 percent of 400 comes back as 248, not 250.
            startPoint.set((pts[0] / 100.0f) * getWidth(), (pts[1] / 100.0f) * getHeight());
            endPoint.set((pts[2] / 100.0f) * getWidth(), (pts[3] / 100.0f) * getHeight());

            // Points collapsed within 6dp of each other, such as all zeros, are replaced by
            // defaults: types 4 and 5 get a horizontal pair from the centre to 85% of the width,
            // the rest a vertical pair from 15% to 85% of the height, and these are written back.
            if (distance(startPoint, endPoint) < dpToPx(6) ) {
                if(gradient.type == 4 || gradient.type == 5) {
                    startPoint.set(getWidth() * 0.5f, getHeight() * 0.5f);
                    endPoint.set(getWidth() * 0.85f, getHeight() * 0.5f);
                }else{
                    startPoint.set(getWidth() * 0.5f, getHeight() * 0.15f);
                    endPoint.set(getWidth() * 0.5f, getHeight() * 0.85f);
                }


                pushPointsToGradient();
            }

        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Clamping to the view bounds keeps the stored percentages within 0 to 100 even when a
        // drag leaves the view.
        float eventX = Math.min(Math.max(0, event.getX()), getWidth());
        float eventY = Math.min(Math.max(0, event.getY()), getHeight());
        PointF p = new PointF(eventX, eventY);
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so it wins when both circles contain the
                // touch; a touch outside both leaves nothing to drag.
                if (distance(p, startPoint) <= handleRadius) {
                    activePointer = 1;
                } else if (distance(p, endPoint) <= handleRadius) {
                    activePointer = 2;
                } else {
                    activePointer = -1;
                }
                // Returning true on down, even when no handle is hit, keeps this view receiving
                // the move and up events of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activePointer == 1) {
                    // The snap angle is measured around the handle that is not being dragged.
                    PointF snapped = snapPoint(p, endPoint);
                    startPoint.set(snapped);
                    pushPointsToGradient();
                    invalidate();
                } else if (activePointer == 2) {
                    PointF snapped = snapPoint(p, startPoint);
                    endPoint.set(snapped);
                    pushPointsToGradient();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both are reset so the next gesture starts with no handle and no snap.
                activePointer = -1;
                lastSnapAngle = Integer.MIN_VALUE;
                return true;
        }
        return true;
    }
}
