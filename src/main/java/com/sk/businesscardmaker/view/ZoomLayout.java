/*
 * Pans and pinch-zooms one child view, given by setChild, by setting its scale and translation
 * about its center and never its layout. zoomFactor stays in [1, 5], and offsetX/offsetY are
 * clamped so the scaled child covers its unscaled bounds. Touches arrive through
 * onInterceptTouchEvent, onTouchEvent or onTouch and go to handleTouch. handleTouch tracks
 * touchMode for panning, multi-touch and scroll-thumb drags, then passes events to the
 * ScaleGestureDetector, whose onScale rescales around the pinch focus. Each zoom change goes
 * through notifyZoomChanged to the listeners and the linked ZoomButton. onDraw paints scroll
 * thumbs on tracks sized in onSizeChanged.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import pe.ThreeDSliderListener;
import pe.ZoomChangeListener;

import se.DensityUtils;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private static final int T_SCROLL_HORIZZONTAL = 4;
    private static final int T_SCROLL_VERTICAL = 5;

    /**
     * Bounds v to [mn, mx], and mn wins if mn > mx. Callers pass ranges like -maxX..maxX, which
     * are non-negative because zoomFactor stays at least 1.
     */
    public static float clamp(float v, float mn, float mx) {
        return Math.max(mn, Math.min(v, mx));
    }

    public final ScaleGestureDetector scaleDetector;
    private static final int T_IDLE = 1;
    private static final int T_PAN = 2;
    /**
     * A raw list; notifyZoomChanged casts every element to ZoomChangeListener, so only those may
     * be added.
     */
    public final ArrayList listeners = new ArrayList();
    /**
     * Holds one of the T_ constants. A thumb drag (4 or 5) keeps the gesture until UP or CANCEL,
     * and T_PAN or T_MULTI_TOUCH makes handleTouch clamp and apply the transform.
     */
    public int touchMode = T_IDLE;
    /**
     * Set through setZoomed. Scroll thumbs are hit-tested and drawn only while it is true, and
     * when pinchZoomAlwaysEnabled is false it also gates touch handling.
     */
    public boolean zoomed = false;
    public View child;
    public boolean pinchZoomAlwaysEnabled = true;
    public boolean pinching = false;
    /**
     * A single pointer is processed only while pinching or while this is true; every UP or CANCEL
     * resets it to false.
     */
    public boolean panEnabled = false;
    public float lastFocusX = 0, lastFocusY = 0;
    public boolean focusInitialized = false;
    public float zoomFactor = 1;
    public float offsetX = 0f;
    public float offsetY = 0f;
    /**
     * Holds the touch point minus the offset at pan start, so a MOVE sets offset = touch - anchor.
     * For example, offsetX 50 and DOWN at x 200 give 150, and moving to 260 gives offsetX 110.
     */
    public float anchorX = 0f;
    public float anchorY = 0f;
    private static final int T_MULTI_TOUCH = 3;
    public final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF horizontalThumb = new RectF();
    public final RectF verticalThumb = new RectF();
    public boolean showScrollIndicators = false;
    /**
     * The distance from the grab point to the thumb center, so the thumb does not jump under the
     * finger when a drag starts.
     */
    public float dragOffset = 0f;
    public final float trackSize;
    public final float trackMargin;
    public RectF horizontalTrack;
    public RectF verticalTrack;
    /**
     * Created only in onSizeChanged; onDraw draws nothing while it or either track is null.
     */
    public RectF contentRect;
    /**
     * Set by a second pointer and cleared by a fresh DOWN, so onTouchEvent can swallow the final
     * UP of a pinch.
     */
    public boolean multiTouchDown = false;
    public ZoomButton zoomButton;

    public ZoomLayout(@NonNull final Context context) {
        this(context, null);
    }

    /**
     * Eases the child to the current zoom and offsets over 200 ms instead of jumping. It leaves
     * the pivot as applyTransform set it, at the center, which is also the View default.
     */
    public final void animateChild() {
        if (child == null) return;
        child.animate()
                .scaleX(zoomFactor)
                .scaleY(zoomFactor)
                .translationX(offsetX)
                .translationY(offsetY)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new ThreeDSliderListener(ZoomLayout.this, 1))
                .start();
    }

    public final void applyTransform() {
        if (child == null) return;
        // A center pivot makes the child scale around its middle, so the offsets measure the shift
        // away from the centered position.
        child.setPivotX(child.getWidth() / 2f);
        child.setPivotY(child.getHeight() / 2f);

        child.setScaleX(zoomFactor);
        child.setScaleY(zoomFactor);

        child.setTranslationX(offsetX);
        child.setTranslationY(offsetY);

        invalidate();
    }

    public final void clampOffsets() {
        if (child == null) return;

        // The allowed shift is width × (zoom − 1) / 2, the amount the scaled child overhangs each
        // side, so its edges never come inside the unscaled bounds. A 400 px child at zoom 2 can
        // move 200 px either way; at zoom 1 it cannot move.
        final var maxX = (child.getWidth() - child.getWidth() / zoomFactor) / 2f * zoomFactor;

        final var maxY = (child.getHeight() - child.getHeight() / zoomFactor) / 2f * zoomFactor;

        offsetX = clamp(offsetX, -maxX, maxX);
        offsetY = clamp(offsetY, -maxY, maxY);
    }

    public final void notifyZoomChanged() {

        listeners.forEach(l -> ((ZoomChangeListener) l).onZoomChanged(zoomFactor));

        if (zoomButton != null) {
            zoomButton.zoomBar.setZoom(zoomFactor);
        }
    }

    /**
     * The shared touch routine. A true synthetic flag skips the thumb hit tests and does not start
     * a pan on DOWN, and it also admits the event when neither zoomed nor pinchZoomAlwaysEnabled
     * is set. It returns false only for no child, a gated-off event, or a lone unhandled pointer.
     */
    public final boolean handleTouch(final MotionEvent event, final boolean synthetic) {
        if (child == null) return false;
        if (!(zoomed || pinchZoomAlwaysEnabled || synthetic)) return false;

        final var action = event.getActionMasked();

        final int totalPointers = event.getPointerCount();
        // On POINTER_UP the lifting pointer is still in the event, so it is left out of the
        // centers. Fingers at x 100 and 300, with the second lifting, give 100 rather than 200.
        final int pointerIndexToExclude = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;

        float sumX = 0f;
        float count = 0;
        for (int i = 0; i < totalPointers; i++) {
            if (i == pointerIndexToExclude) continue;
            sumX += event.getX(i);
            count++;
        }
        final float activeCenterX = count > 0 ? sumX / count : event.getX();


        float sumY = 0f;
        float countY = 0;
        for (int i = 0; i < totalPointers; i++) {
            if (i == pointerIndexToExclude) continue;
            sumY += event.getY(i);
            countY++;
        }

        final float activeCenterY = countY > 0 ? sumY / countY : event.getY();

        // Refreshes the thumb rectangles so the hit tests below see the current offsets.
        if (!synthetic && showScrollIndicators && zoomed && zoomFactor > 1f) {
            updateScrollIndicators();
        }
        final var vThumb = verticalThumb;
        final var hThumb = horizontalThumb;

        if (!synthetic && action == MotionEvent.ACTION_DOWN && showScrollIndicators && zoomed && zoomFactor > 1f) {
            if (hThumb.contains(event.getX(), event.getY())) {
                touchMode = T_SCROLL_HORIZZONTAL;
                dragOffset = event.getX() - hThumb.centerX();
                return true;
            }
            if (vThumb.contains(event.getX(), event.getY())) {
                touchMode = T_SCROLL_VERTICAL;
                dragOffset = event.getY() - vThumb.centerY();
                return true;
            }
        }
        // While a thumb is being dragged, every event is consumed here, and pinch, pan and the
        // scale detector are skipped.
        if (touchMode == T_SCROLL_HORIZZONTAL || touchMode == T_SCROLL_VERTICAL) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (touchMode == T_SCROLL_HORIZZONTAL) {
                    final var touchX = event.getX();
                    final var maxOffset = (child.getWidth() - child.getWidth() / zoomFactor) / 2 * zoomFactor;
                    if (maxOffset > 0) {
                        final var desiredThumbCenter = clamp(
                                touchX - dragOffset,
                                horizontalTrack.left + hThumb.width() / 2,
                                horizontalTrack.right - hThumb.width() / 2
                        );

                        final var thumbDx = desiredThumbCenter - horizontalTrack.centerX();
                        final var range = horizontalTrack.width() - hThumb.width();
                        // k converts pan offset to thumb travel. A 300 px track with a 150 px
                        // thumb at zoom 2 and a 400 px child gives maxOffset 200 and k = 150 / 400
                        // = 0.375. A thumb 75 px right of center then gives offsetX = -200, with
                        // the content pushed fully left.
                        final var k = range / (maxOffset * 2f);
                        if (k != 0) {
                            offsetX = -thumbDx / k;
                        }
                    }
                } else { // VERTICAL
                    final var touchY = event.getY();
                    final var maxOffset = (child.getHeight() - child.getHeight() / zoomFactor) / 2 * zoomFactor;
                    if (maxOffset > 0) {
                        final var desiredThumbCenter = clamp(
                                touchY - dragOffset,
                                verticalTrack.top + vThumb.height() / 2,
                                verticalTrack.bottom - vThumb.height() / 2
                        );

                        final var thumbDy = desiredThumbCenter - verticalTrack.centerY();
                        float range = verticalTrack.height() - vThumb.height();
                        final var k = range / (maxOffset * 2f);
                        if (k != 0) {
                            // Uses the same mapping as the horizontal case; a thumb below center
                            // gives a negative offsetY, which moves the content up.
                            offsetY = -thumbDy / k;
                        }
                    }
                }
                clampOffsets();
                applyTransform();
                invalidate();
                return true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchMode = T_IDLE;
                return true; // End of scrollbar drag
            }
            return true; // Consume other touch events during scrollbar interaction
        }

        // A lone pointer with no pinch under way and pan disabled returns false, leaving the event
        // to the caller.
        if (!pinching && !panEnabled && totalPointers < 2) {
            if (action != MotionEvent.ACTION_POINTER_DOWN) return false;
        }

        // Two or more pointers mark a pinch, which is cleared on UP, CANCEL, or a POINTER_UP that
        // leaves one finger.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (totalPointers >= 2) {
                pinching = true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!synthetic && zoomFactor > 1f) {
                    touchMode = T_PAN;
                    anchorX = event.getX() - offsetX;
                    anchorY = event.getY() - offsetY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == T_PAN || panEnabled) {
                    if (touchMode == T_PAN) {
                        offsetX = event.getX() - anchorX;
                        offsetY = event.getY() - anchorY;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = T_IDLE;
                pinching = false;
                panEnabled = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting pointer, so 2 means one finger stays. With
                // panEnabled, the pan resumes anchored at that finger so the content does not
                // jump.
                if (totalPointers <= 2) {
                    pinching = false;
                    if (panEnabled && zoomFactor > 1f) {
                        touchMode = T_PAN;
                        anchorX = activeCenterX - offsetX;
                        anchorY = activeCenterY - offsetY;
                    } else {
                        touchMode = T_IDLE;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = T_MULTI_TOUCH;
                break;
        }

        scaleDetector.onTouchEvent(event);

        if ((touchMode == T_PAN && zoomFactor >= 1f)
                || touchMode == T_MULTI_TOUCH) {
            final var pParent = getParent();
            // Keeps ancestor views from intercepting the rest of this pan or pinch.
            pParent.requestDisallowInterceptTouchEvent(true);
            clampOffsets();
            applyTransform();
            return true;
        }

        return true;
    }

    public final void resetZoom() {
        // Returns early when nothing would change. Otherwise listeners hear zoom 1 before the
        // offsets reset, and the child animates back instead of jumping.
        if (zoomFactor == 1f && offsetX == 0 && offsetY == 0) return;
        zoomFactor = 1f;
        notifyZoomChanged();
        offsetX = 0f;
        offsetY = 0f;
        animateChild();
    }

    @NonNull
    public PointF getViewOrigin() {
        if (child == null) return new PointF(0, 0);

        // Gives the child-local point shown at this layout's top-left, when the child fills the
        // layout from its origin. A 400 px child at zoom 2 with offsetX 0 gives 200 - 200 / 2 =
        // 100, and offsetX 200 gives 0; the result is clamped to the child's size.
        final float x0 = (child.getWidth() / 2f - (offsetX + getWidth() / 2f) / zoomFactor);
        final float y0 = (child.getHeight() / 2f - (offsetY + getHeight() / 2f) / zoomFactor);
        return new PointF(clamp(x0, 0, child.getWidth()),
                clamp(y0, 0, child.getHeight()));
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    // Turns zoom mode on or off and keeps the zoom button in sync
    public final void setZoomed(final boolean zoomed) {

        // ZoomButton.setZoomOn also notifies its own listener and animates, and it returns at once
        // if already in that state.
        if (this.zoomed != zoomed) {
            this.zoomed = zoomed;
            if (zoomButton != null) zoomButton.setZoomOn(zoomed);
            invalidate();
        }
    }

    /**
     * Needs the tracks from onSizeChanged and, above zoom 1, a child. At zoom 2 a 300 px track
     * gets a 150 px thumb, centered and then shifted by -offsetX × k. With offsetX -200 and k
     * 0.375, it moves 75 px right to the track's end.
     */
    public final void updateScrollIndicators() {
        final var vThumb = verticalThumb;
        vThumb.set(verticalTrack);
        final var hThumb = horizontalThumb;
        hThumb.set(horizontalTrack);
        // The thumb length is the track length divided by the zoom, so the thumb shrinks as zoom
        // grows. It is recentered on the track below.
        vThumb.bottom = vThumb.top + verticalTrack.height() / zoomFactor;
        hThumb.right = hThumb.left + horizontalTrack.width() / zoomFactor;
        // These translations move the thumb depending on zoom and the current pan offset
        if (zoomFactor <= 1f) { // No zoom, no scrolling
            return;
        }

        // --- Vertical Scrollbar ---
        vThumb.offset(0, verticalTrack.centerY() - vThumb.centerY());
        float maxOffsetY = (child.getHeight() - child.getHeight() / zoomFactor) / 2 * zoomFactor;
        if (maxOffsetY > 0) {
            float k = (verticalTrack.height() - vThumb.height()) / (maxOffsetY * 2f);
            vThumb.offset(0, -offsetY * k);
        }

        // --- Horizontal Scrollbar ---

        // Only offset horizontally
        hThumb.offset(horizontalTrack.centerX() - hThumb.centerX(), 0);

        float maxOffsetX = (child.getWidth() - child.getWidth() / zoomFactor) / 2 * zoomFactor;
        if (maxOffsetX > 0) {
            float k = (horizontalTrack.width() - hThumb.width()) / (maxOffsetX * 2f);
            hThumb.offset(-offsetX * k, 0);
        }
    }

    @Override
    public final void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the view is sized, zoomed, showing indicators and holding a
        // child; at zoom 1 the thumbs fill their whole tracks.
        if (!showScrollIndicators || !zoomed
                || contentRect == null
                || horizontalTrack == null
                || verticalTrack == null
                || child == null) return;
        updateScrollIndicators();
        final var vThumb = verticalThumb;
        // Each thumb is drawn twice: the dark paint fills and strokes 2 dp wide, so its stroke
        // edges the light fill drawn on top.
        canvas.drawRect(vThumb, darkPaint);
        canvas.drawRect(vThumb, lightPaint);
        final var hThumb = horizontalThumb;
        canvas.drawRect(hThumb, darkPaint);
        canvas.drawRect(hThumb, lightPaint);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!zoomed && !pinchZoomAlwaysEnabled)
            return super.onInterceptTouchEvent(ev);

        final var action = ev.getActionMasked();

        // Intercept multi-touch gestures and single touches that start on a scroll thumb.
        if (ev.getPointerCount() <= 1 &&
                action != MotionEvent.ACTION_POINTER_DOWN &&
                action != MotionEvent.ACTION_POINTER_UP &&
                !pinching &&
                touchMode != T_MULTI_TOUCH) {
            // A DOWN on a thumb is taken from the children so handleTouch can start the thumb
            // drag.
            if (showScrollIndicators && zoomed && zoomFactor > 1f) {
                if (action == MotionEvent.ACTION_DOWN) {
                    updateScrollIndicators();
                    if (horizontalThumb.contains(ev.getX(), ev.getY()) ||
                            verticalThumb.contains(ev.getX(), ev.getY())) {
                        return true; // Touch started on a scroll thumb
                    }
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
        // Multi-touch events, and any event during a pinch or T_MULTI_TOUCH, are always taken, so
        // children never see a pinch.
        return true;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();

        // NaN, infinite or zero factors are rejected so zoomFactor never becomes NaN or 0.
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale == 0f) {
            return false;
        }

        var zoomChanged = false;
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();

        if (!focusInitialized) {
            lastFocusX = focusX;
            lastFocusY = focusY;
            focusInitialized = true;
        }

        // Calculate dynamic panning based on movement of the fingers
        final var dx = focusX - lastFocusX;
        final var dy = focusY - lastFocusY;
        offsetX += dx;
        offsetY += dy;

        lastFocusX = focusX;
        lastFocusY = focusY;

        final float minZoom = 1.0f;
        final float maxZoom = 5.0f;

        final float oldZoom = zoomFactor;
        final float newZoom = Math.max(minZoom, Math.min(oldZoom * scale, maxZoom));

        // Changes under 0.0001 count as none, so pinching further at the limits of 1 or 5 neither
        // rescales the offsets nor notifies listeners.
        if (Math.abs(newZoom - oldZoom) >= 0.0001f) {
            zoomChanged = true;
        }

        if (zoomChanged) {

            // Find the center of the ZoomLayout view
            final float layoutCenterX = getWidth() / 2f;
            final float layoutCenterY = getHeight() / 2f;

            final var scaleFactor = newZoom / oldZoom;
            // Adjust panning to make the pinch center (focusX, focusY) a stable point.
            // The image's anchor point (focusX) moves based on its distance from the layout's center.
            // After scaling, that distance becomes larger or smaller. We adjust the panning
            // offset by the difference to keep the anchor point visually stationary.
            offsetX = (focusX - layoutCenterX) - (((focusX - layoutCenterX) - offsetX) * scaleFactor);
            offsetY = (focusY - layoutCenterY) - (((focusY - layoutCenterY) - offsetY) * scaleFactor);

            this.zoomFactor = newZoom;
        }
        clampOffsets();
        applyTransform();
        if (zoomChanged) {
            notifyZoomChanged();
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Seeding the focus here makes the first onScale pan by 0; onScaleEnd clears the flag so
        // the next gesture seeds it again.
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        focusInitialized = true;
        return true;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        focusInitialized = false;
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentRect = new RectF(0, 0, w, h);

        // Horizontal scrollbar track along the bottom edge
        horizontalTrack = new RectF(0, h - trackSize, w, h);
        // Insetting each end by one track plus two margins leaves the corner free for the other
        // track. With 10 px tracks and 4 px margins, a 400 px width gives 18 to 382, and the
        // offset lifts the track 4 px off the bottom edge.
        horizontalTrack.inset(trackMargin * 2 + trackSize, 0);
        horizontalTrack.offset(0, -trackMargin);

        // Vertical scrollbar track along the right edge
        verticalTrack = new RectF(w - trackSize, 0, w, h);
        verticalTrack.inset(0, trackMargin * 2 + trackSize);
        verticalTrack.offset(-trackMargin, 0);
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Lets this layout serve as another view's touch listener, with the same non-synthetic
        // handling.
        return handleTouch(event, false);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final var action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouchDown = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouchDown = true;
        }

        final var handled = handleTouch(event, false);
        if (handled) return true;

        // If multi-touch was initiated, we must prevent single-tap actions.
        if (multiTouchDown && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            setPressed(false);
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setChild(@Nullable final View view) {
        child = view;
    }

    public void setNotifyOnChange(@Nullable final ZoomButton zoomButton) {
        this.zoomButton = zoomButton;
    }

    public void setPinchZoomAlwaysEnabled(final boolean enabled) {
        this.pinchZoomAlwaysEnabled = enabled;
    }

    public void setShowScrollIndicators(final boolean show) {
        this.showScrollIndicators = show;
        invalidate();
    }

    public void setZoomLevel(final float newZoom) {
        final float minZoom = 1.0f;
        final float maxZoom = 5.0f;
        // The new zoom is clamped to [1, 5]; a call within 0.0001 of the current zoom, or made
        // with no child, changes nothing.
        float clampedNewZoom = Math.max(minZoom, Math.min(newZoom, maxZoom));

        if (Math.abs(clampedNewZoom - zoomFactor) < 0.0001f) {
            return;
        }

        final var centerX = getWidth() / 2f;
        final var centerY = getHeight() / 2f;
        if (child == null)
            return;

        final var oldZoom = zoomFactor;

        final var scaleFactor = clampedNewZoom / oldZoom;

        float offsetX = this.offsetX;
        // The center terms cancel, so each offset is multiplied by the zoom ratio. For example,
        // offsetX 60 going from zoom 2 to 3 becomes 90 and is then clamped.
        offsetX = centerX - centerX - ((centerX - centerX - offsetX) * scaleFactor);
        float offsetY = this.offsetY;
        offsetY = centerY - centerY - ((centerY - centerY - offsetY) * scaleFactor);

        this.zoomFactor = clampedNewZoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        clampOffsets();
        notifyZoomChanged();
        // Listeners hear the new zoom before the 200 ms animation reaches it.
        animateChild();
    }

    public ZoomLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final var trackSize = 10f;
        this.trackSize = DensityUtils.dpToPx(context, trackSize);
        final var trackMargin = 4f;
        this.trackMargin = DensityUtils.dpToPx(context, trackMargin);
        scaleDetector = new ScaleGestureDetector(context, this);
        lightPaint.setColor(Color.parseColor("#a6a6a6"));
        darkPaint.setColor(Color.parseColor("#69222222"));
        darkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        // A ViewGroup skips onDraw by default; this turns it on so the thumbs are painted.
        setWillNotDraw(false);
    }
}
