/*
 * Freehand drawing surface that records each touch gesture as a Stroke and redraws every recorded
 * stroke in each onDraw. The current brush (colour, width, blur, dash, fill, neon, pen type) lives
 * in fields changed through the setters. startStroke copies the brush into a new Stroke on
 * ACTION_DOWN, so later setter calls affect only future strokes. onTouch extends the newest
 * stroke's path on move and closes it on up or cancel, and onDraw reconfigures one shared Paint
 * for each stroke. Strokes sit in a LinkedList in drawing order, so undo removes the last one and
 * clear empties the list.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

import gradient.Stroke;
import gradient.PenType;

public class DrawingPanel extends View implements View.OnTouchListener {
    /**
     * Latest touch position, used only to place the eraser cursor.
     */
    public float touchX, touchY;

    public int color;
    public int strokeWidth;
    public int blur;

    public boolean fill;
    public boolean dashed;
    public boolean neon;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw shows the eraser cursor only
     * while it is set.
     */
    public boolean drawing;

    public PenType penType;

    public Paint strokePaint;
    public Paint cursorPaint;
    public Paint cursorOutlinePaint;

    /**
     * End point of the last accepted move. The next curve starts from here, and ACTION_UP draws
     * the final line to it.
     */
    public float lastX, lastY;
    /**
     * Minimum pixel movement along x or y before a move is added to the path, kept between 0.1 and
     * 36 by setSmoothness. The constructor's 9 reads back as 24 from getSmoothness.
     */
    public float smoothness;
    public LinkedList<Stroke> drawings;

    public DrawingPanel(Context context) {
        super(context);

        //init
        smoothness = 9f;
        drawing = false;

        dashed = false;
        fill = false;
        neon = false;
        blur = 0;
        color = Color.BLACK;
        strokeWidth = (int) 15f;
        penType = PenType.DEFAULT_PEN;

        setupPanel();
    }

    /**
     * @return Current drawing if available.
     */
    private Stroke getCurrDrawing() {
        if (drawings == null || drawings.isEmpty()) return null;
        return (drawings.getLast());
    }

    private Path getCurrPath() {
        if (drawings == null || drawings.isEmpty()) return null;
        Stroke p = drawings.getLast();
        return (p != null) ? p.path : null;
    }

    /**
     * Clears all drawings.
     */
    public final void clearDrawings() {
        try {
            if (drawings == null || drawings.isEmpty()) return;
            drawings.clear();
            invalidate();
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    /** Takes back the last stroke. */
    public final void undoLastDrawing() {
        if (drawings == null || drawings.isEmpty()) return;
        // Strokes are appended in order, so removing the last one undoes the newest gesture, even
        // one still in progress.
        drawings.removeLast();
        invalidate();
    }

    /** Ends a stroke left in progress, so the next touch starts a new one with the new brush. */
    public final void resetBrushState() {
        drawing = false;
        Stroke s = getCurrDrawing();
        if (s != null) s.inProgress = false;
        invalidate();
    }

    /**
     * Sets the entire DrawingPanel, along with the onTouchListener and Paints
     */
    public final void setupPanel() {
        try {
            drawings = new LinkedList<>();
            // The hardware layer gives ERASER strokes, drawn with PorterDuff CLEAR, an offscreen
            // layer to clear, so they erase only this view's own pixels.
            setLayerType(LAYER_TYPE_HARDWARE, null);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // The panel is its own touch listener, so onTouch receives every gesture.
            setOnTouchListener(this);

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setColor(color);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);

            cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The eraser cursor is a semi-transparent white disc with a faint dark outline.
            cursorPaint.setColor(Color.argb(180, 255, 255, 255));

            cursorOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorOutlinePaint.setColor(Color.argb(64, 0, 0, 0));
            cursorOutlinePaint.setStyle(Paint.Style.STROKE);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Initiates a new path to draw on stroke.
     *
     * @param x stroke start locus X
     * @param y stroke start locus Y
     */
    public final void startStroke(final float x, final float y) {
        try {
            // The brush is copied into locals and then into the Stroke, which freezes it for this
            // stroke; setter calls after this point do not change it.
            final int blur = this.blur;
            final int color = this.color;
            final boolean dashed = this.dashed;
            final boolean fill = this.fill;
            final boolean neon = this.neon;
            final Path path = new Path();
            final int sw = this.strokeWidth;
            PenType pt = this.penType;

            //construction
            final Stroke stroke = new Stroke();
            stroke.inProgress = true;
            stroke.blur = blur;
            stroke.color = color;
            stroke.dashed = dashed;
            stroke.fill = fill;
            stroke.neon = neon;
            stroke.path = path;
            stroke.strokeWidth = sw;
            // A null pen type falls back to DEFAULT_PEN, so strokes added here never carry null.
            stroke.penType = (pt == null) ? PenType.DEFAULT_PEN : pt;
            drawings.add(stroke);

            // getCurrPath returns the path of the stroke just added. The path is reset and started
            // at the touch point, and lastX/lastY are primed for the first move.
            final Path pathRef = getCurrPath();
            if (pathRef != null) {
                pathRef.reset();
                pathRef.moveTo(x, y);
                lastX = x;
                lastY = y;
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    /** Getters and setters **/
    public int getCurrBlur()                { return blur; }
    public int getCurrColor()               { return color; }
    public boolean getCurrDashed()          { return dashed; }
    public boolean getCurrFill()            { return fill; }
    public boolean getCurrNeon()            { return neon; }
    public int getCurrStrokeWidth()         { return strokeWidth; }
    public PenType getCurrPenType()         { return penType; }
    public LinkedList<Stroke> getDrawings() { return drawings; }

    //returns 0 - 100
    public int getSmoothness() {
        try {
            final float min = 0.1f;
            final float max = 36f;
            final float normalized = (smoothness - min) / (max - min);
            return (int) (normalized * 100f);
        }
        catch (Exception e) {
            e.getMessage();
        }
        return 50;
    }

    /**
     * Blur below 0 is raised to 0, which onDraw treats as no blur.
     */
    public void setCurrBlur(int currentBlur)               { this.blur = Math.max(0, currentBlur); }
    public void setCurrColor(int currentColor)             { this.color = currentColor ; }
    public void setCurrDashed(boolean dashEnabled)         { this.dashed = dashEnabled;}
    public void setCurrFill(boolean fillEnabled)           { this.fill = fillEnabled; }
    public void setCurrNeon(boolean neonEnabled)           { this.neon = neonEnabled; }
    /**
     * Widths below 1 are raised to 1.
     */
    public void setCurrStrokeWidth(int currStrokeWidth)    { this.strokeWidth = Math.max(1, currStrokeWidth); }
    public void setCurrPenType(PenType currentPenType) {
        // A null pen type is ignored, and the previous one is kept.
        if (currentPenType != null) this.penType = currentPenType;
    }

    //takes 0 - 100
    public void setSmoothness(int par) {
        try {
            final float MIN = 0.1f;
            final float MAX = 36f;
            // par is clamped to 0-100, then mapped linearly onto 0.1-36: 0 gives 0.1, 50 gives
            // 18.05, and 100 gives 36.
            par = Math.max(0, Math.min(100, par));
            this.smoothness = MIN + ((MAX - MIN) * par / 100f);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (canvas == null) return;

        try {
            if (drawings == null) return;
            for (Stroke s : drawings) {
                if (s == null) continue;

                final int blur = s.blur;
                final Path path = s.path;
                final int stroke = s.strokeWidth;
                final boolean fill = s.fill;

                //inheriting
                strokePaint.setXfermode(s.penType == PenType.ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                strokePaint.setStyle(Paint.Style.STROKE);

                // A fill stroke is filled only once it is finished; while still being drawn it
                // shows as an outline.
                if (fill && !s.inProgress)
                    strokePaint.setStyle(Paint.Style.FILL);

                // Dash lengths grow with the width: width 15 gives 25 px on and 35 px off.
                if (s.dashed)
                    strokePaint.setPathEffect(new DashPathEffect(new float[]{stroke + 10, stroke + 20}, 0));

                // Fill strokes draw with a fixed 4 px width instead of their own width.
                final float strokeWidth = fill ? 4f : stroke;
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(s.color);

                // Neon draws the path an extra time under an 11 px blur, and the normal pass below
                // then draws over it.
                if (s.neon) {
                    strokePaint.setMaskFilter(new BlurMaskFilter(11f, BlurMaskFilter.Blur.NORMAL));
                    canvas.drawPath(path, strokePaint);
                }

                strokePaint.setMaskFilter(blur != 0 ?
                        new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                        : null);

                canvas.drawPath(path, strokePaint);

                // reset the inherited properties
                strokePaint.setMaskFilter(null);
                strokePaint.setPathEffect(null);
            }

            // The cursor follows the live touch point and uses the current brush width, not a
            // stored stroke's: width 30 gives a 15 px radius.
            if (drawing && penType == PenType.ERASER) {
                final float radius = strokeWidth * 0.5f;
                canvas.drawCircle(touchX, touchY, radius, cursorOutlinePaint);
                canvas.drawCircle(touchX, touchY, radius, cursorPaint);
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            final float x = event.getX();
            final float y = event.getY();
            touchX = x; // Update cursor position
            touchY = y;
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN -> {
                    // Stops a scrolling parent from taking over the gesture mid-stroke; the
                    // request is released again on up or cancel.
                    if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                    startStroke(x, y);
                    drawing = true;
                    invalidate();
                }
                case MotionEvent.ACTION_MOVE -> {
                    try {
                        Path p = getCurrPath();
                        if (p != null) {
                            float dx = Math.abs(x - lastX);
                            float dy = Math.abs(y - lastY);
                            // Moves smaller than smoothness on both axes are dropped. With
                            // smoothness 9, last point (0,0) and touch (10,4): dx 10 ≥ 9, so
                            // quadTo uses (0,0) as control and ends at the midpoint (5,2), and
                            // (10,4) becomes the last point.
                            if (dx >= smoothness || dy >= smoothness) {
                                p.quadTo( lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                                lastX = x; lastY = y;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.getMessage();
                    }

                    invalidate();
                }
                case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(false);

                    try {
                        Path p = getCurrPath();
                        // Each curve ends at a midpoint, so this line closes the gap to the last
                        // accepted point; moves dropped by the smoothness test are not drawn.
                        if (p != null) p.lineTo(lastX, lastY);
                        // Clearing inProgress lets onDraw fill the stroke if fill was on.
                        Stroke s = getCurrDrawing();
                        if (s != null) {
                            s.inProgress = false;
                        }
                    }
                    catch (Exception e) {
                        e.getMessage();
                    }

                    drawing = false;
                    invalidate();
                }
            }
        } catch (Exception e) {
            e.getMessage();
            // Returning false after an error tells the framework the event was not consumed.
            return false;
        }

        // Every other event, including actions not listed above, is reported as consumed.
        return true;
    }

    public DrawingPanel(Context context, int variant) {
        super(context);
    }
}
