/*
 * Draws an editable quadrilateral with a translucent fill, a 6 by 6 grid and round corner handles,
 * and lets the user drag one corner at a time. setCorners places the corners from fractions of an
 * area rectangle, and each drag reports them back to the PerspectiveListener as fractions of that
 * same area. The corners are copied before every move and restored when the move would leave the
 * diagonals uncrossed. setComponentReference marks a StickerElement while the tool is in use, and
 * reset clears those marks, hides the view and drops the listener.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import element.StickerElement;
import element.TextElement;

import gradient.PerspectiveListener;

public class PerspectiveTool extends View {
    public final int handleRadius = dpToPx(10);
    public final int touchRadius = dpToPx(20);
    public final int fillColor = Color.argb(150, 255, 255, 255);
    public final int strokeColor = Color.argb(100, 0, 0, 0);

    /*
     * 1--------2
     * |        |
     * |        |
     * |        |
     * |        |
     * 4--------------3
     *
     */
    public final PointF topLeft = new PointF(10, 10);
    public final PointF topRight = new PointF(100, 0);
    public final PointF bottomRight = new PointF(130, 100);
    public final PointF bottomLeft = new PointF(10, 120);


    /**
     * Copy of the corners taken at the start of each ACTION_MOVE, used to roll the shape back when
     * a move is refused.
     */
    public final PointF savedTopLeft = new PointF(10, 10);
    public final PointF savedTopRight = new PointF(100, 0);
    public final PointF savedBottomRight = new PointF(130, 100);
    public final PointF savedBottomLeft = new PointF(10, 120);

    /**
     * Set by the hit test on ACTION_DOWN and read on ACTION_MOVE to choose which corner follows
     * the finger.
     */
    public int activeHandle = -1; // 1-4, -1 for none


    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the rectangle given to setCorners; while it is null, drags still move corners but
     * nothing reaches the listener.
     */
    public RectF area;
    public Object componentReference;
    public PerspectiveListener listener;

    public PerspectiveTool(Context context) {
        super(context);
    }

    public final int dpToPx(final int dp) {
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics()
        );
    }


    /**
     * The 2dp outline is drawn first and the translucent fill second at the same radius, so the
     * fill paints over the inner half of the outline.
     */
    public final void drawHandle(Canvas canvas, PointF point) {
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = dpToPx(2);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(point.x, point.y, handleRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(point.x, point.y, handleRadius, paint);
    }


    /**
     * Maps fractions of area to view pixels: with area (100,50)-(300,250), a tLeft of (0.1,0.2)
     * lands at (100+200*0.1, 50+200*0.2) = (120,90). The listener call in onTouchEvent does the
     * reverse.
     */
    public final void setCorners(PointF tLeft, PointF tRight, PointF bRight, PointF bLeft, RectF area) {
        this.area = new RectF(area);
        topLeft.set(area.left + (area.width() * tLeft.x), area.top + (area.height() * tLeft.y));
        topRight.set(area.left + (area.width() * tRight.x), area.top + (area.height() * tRight.y));
        bottomRight.set(area.left + (area.width() * bRight.x), area.top + (area.height() * bRight.y));
        bottomLeft.set(area.left + (area.width() * bLeft.x), area.top + (area.height() * bLeft.y));
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw transparent rectangle
        Path path = new Path();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.close();


        Paint quadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quadPaint.setARGB(60, 255, 255, 255);
        canvas.drawPath(path, quadPaint);

        // Draw Grid
        int grids = 6;
        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(dpToPx(1));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(strokeColor);
        canvas.drawPath(path, gridPaint);


        // hStepTop and hStepBottom are one sixth of the left and right edges, and vStepLeft and
        // vStepRight are one sixth of the top and bottom edges; with topLeft (10,10) and
        // bottomLeft (10,120), hStepTop is (0, 18.33).
        PointF hStepTop = new PointF(
            (bottomLeft.x - topLeft.x) / grids,
            (bottomLeft.y - topLeft.y) / grids
        );
        PointF hStepBottom = new PointF(
            (bottomRight.x - topRight.x) / grids,
            (bottomRight.y - topRight.y) / grids
        );
        PointF vStepLeft = new PointF(
            (topRight.x - topLeft.x) / grids,
            (topRight.y - topLeft.y) / grids
        );
        PointF vStepRight = new PointF(
            (bottomRight.x - bottomLeft.x) / grids,
            (bottomRight.y - bottomLeft.y) / grids
        );


        // Five lines each way join matching points on opposite edges and split the shape into 6 by
        // 6 cells that follow its perspective; the outer edges come from the outline drawn above.
        for (int i = 1; i < grids; i++) {
            PointF startH = new PointF(topLeft.x + (hStepTop.x * i), topLeft.y + (hStepTop.y * i));
            PointF endH = new PointF(topRight.x + (hStepBottom.x * i), topRight.y + (hStepBottom.y * i));
            canvas.drawLine(startH.x, startH.y, endH.x, endH.y, gridPaint);
            PointF startV = new PointF(topLeft.x + (vStepLeft.x * i), topLeft.y + (vStepLeft.y * i));
            PointF endV = new PointF(bottomLeft.x + (vStepRight.x * i), bottomLeft.y + (vStepRight.y * i));
            canvas.drawLine(startV.x, startV.y, endV.x, endV.y, gridPaint);

        }

        // Draw corner handles
        drawHandle(canvas, topLeft);
        drawHandle(canvas, topRight);
        drawHandle(canvas, bottomRight);
        drawHandle(canvas, bottomLeft);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN -> {
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture during a drag; this is
                    // released again on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Corners are tested in order 1 to 4 and the first within touchRadius wins, so
                // where handles overlap the lower number is grabbed; if none is in reach,
                // activeHandle keeps its value, which is -1 after a finished gesture.
                if (isNear(topLeft, touchRadius, x, y)) {
                    activeHandle = 1;
                } else if (isNear(topRight, touchRadius, x, y)) {
                    activeHandle = 2;
                } else if (isNear(bottomRight, touchRadius, x, y)) {
                    activeHandle = 3;
                } else if (isNear(bottomLeft, touchRadius, x, y)) {
                    activeHandle = 4;
                }
                invalidate();
            }
            case MotionEvent.ACTION_MOVE -> {
                if (activeHandle != -1) {
                    PointF position = new PointF(x, y);
                    // Save current state before attempting change
                    savedTopLeft.set(topLeft);
                    savedTopRight.set(topRight);
                    savedBottomRight.set(bottomRight);
                    savedBottomLeft.set(bottomLeft);

                    // Apply the move
                    switch (activeHandle) {
                        case 1 -> topLeft.set(position);
                        case 2 -> topRight.set(position);
                        case 3 -> bottomRight.set(position);
                        case 4 -> bottomLeft.set(position);
                    }

                    // Check for intersection
                    boolean isIntersecting = false;

                    // Get the 4 points
                    PointF a1 = topLeft;
                    PointF a2 = bottomRight;
                    PointF b1 = topRight;
                    PointF b2 = bottomLeft;

                    // Line intersection check logic
                    float d = (b2.y - b1.y) * (a2.x - a1.x) - (b2.x - b1.x) * (a2.y - a1.y);

                    // If lines are not parallel
                    if (Math.abs(d) >= 0.0001f) {
                        float numA = (b2.x - b1.x) * (a1.y - b1.y) - (b2.y - b1.y) * (a1.x - b1.x);
                        float numB = (a2.x - a1.x) * (a1.y - b1.y) - (a2.y - a1.y) * (a1.x - b1.x);

                        // uA and uB give where the crossing lies along each diagonal as a fraction
                        // of its length; for corners (0,0), (10,0), (10,10), (0,10), d is 200 and
                        // both numerators are 100, so both are 0.5, the centre. A concave or
                        // self-crossing shape fails the [0,1] test, so such a drag is refused.
                        float uA = numA / d;
                        float uB = numB / d;

                        // u is within [0,1] for both edges => Intersection exists
                        if (uA >= 0 && uA <= 1 && uB >= 0 && uB <= 1) {
                            isIntersecting = true;
                        }
                    }

                    if (!isIntersecting) {
                        // Revert changes unless the diagonals still cross
                        topLeft.set(savedTopLeft);
                        topRight.set(savedTopRight);
                        bottomRight.set(savedBottomRight);
                        bottomLeft.set(savedBottomLeft);
                    }

                    // Sent on every move with an active handle, whether the move was kept or
                    // reverted; with area (100,50)-(300,250), a corner at (120,90) is sent as
                    // (0.1,0.2).
                    if (listener != null && area != null) {
                        listener.onPerspectiveChanged(
                            new PointF(
                                (topLeft.x - area.left) / area.width(),
                                (topLeft.y - area.top) / area.height()
                            ),
                            new PointF(
                                (topRight.x - area.left) / area.width(),
                                (topRight.y - area.top) / area.height()
                            ),
                            new PointF(
                                (bottomRight.x - area.left) / area.width(),
                                (bottomRight.y - area.top) / area.height()
                            ),
                            new PointF(
                                (bottomLeft.x - area.left) / area.width(),
                                (bottomLeft.y - area.top) / area.height()
                            )
                        );
                    }
                    invalidate();
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                activeHandle = -1;
                invalidate();
            }
        }
        // Returning true in every case keeps this view receiving the rest of the gesture, even
        // when the touch missed all handles.
        return true;
    }

    /**
     * Compares squared distances, so no square root is needed, and the edge counts as near: point
     * (0,0), radius 20 and touch (12,16) give 144+256 = 400 <= 400.
     */
    public static boolean isNear(PointF point, float radius, float x, float y) {
        float distX = x - point.x;
        float distY = y - point.y;
        return (distX * distX + distY * distY) <= (radius * radius);
    }

    public void setComponentReference(Object componentReference) {
        this.componentReference = componentReference;
        if (this.componentReference instanceof StickerElement) {
            ((StickerElement) this.componentReference).widget = true;
            ((StickerElement) this.componentReference).highlighted = true;

        }
    }

    /**
     * Hides the tool, clears the StickerElement marks set by setComponentReference and drops the
     * element and listener, so later drags report nothing; the corners and area are kept.
     */
    public final void reset() {
        setVisibility(View.GONE);
        if (componentReference != null) {
            if (componentReference instanceof StickerElement) {
                ((StickerElement) componentReference).widget = false;
                ((StickerElement) componentReference).highlighted = false;

            } else if (componentReference instanceof TextElement) {
            }
        }
        componentReference = null;
        listener = null;
    }

    public void setPerspectiveToolInterface(PerspectiveListener perspectiveToolListener) {
        listener = perspectiveToolListener;
    }
}
