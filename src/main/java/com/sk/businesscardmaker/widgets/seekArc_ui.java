package com.sk.businesscardmaker.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An angle picker: a ring with a knob at the angle (0..360, 0 to the right, counter-clockwise).
 * Dragging the knob sets the angle and reports it to the listener.
 */
public class seekArc_ui extends FrameLayout {

    public interface OnArcChangeListener {
        void onProgressChanged(int progress);
    }

    public final SeekArc arc;
    public final SeekArc seekArc;

    public seekArc_ui(Context context, int progress, OnArcChangeListener listener) {
        super(context);
        arc = new SeekArc(context, listener);
        seekArc = arc;
        arc.setProgress(progress);
        int size = Math.round(120 * getResources().getDisplayMetrics().density);
        addView(arc, new LayoutParams(size, size, android.view.Gravity.CENTER_HORIZONTAL));
    }

    public SeekArc getArc() {
        return arc;
    }

    public static class SeekArc extends View {
        private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final OnArcChangeListener listener;
        private View ignoreTouchFor;
        private int progress;

        SeekArc(Context context, OnArcChangeListener listener) {
            super(context);
            this.listener = listener;
            track.setStyle(Paint.Style.STROKE);
            track.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            track.setColor(Color.GRAY);
            knob.setColor(Color.WHITE);
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = ((progress % 360) + 360) % 360;
            invalidate();
        }

        /** While the knob is dragged the scroller does not take the touch. */
        public void setIgnoreTouchFor(View scroller) {
            ignoreTouchFor = scroller;
        }

        private float radius() {
            return Math.min(getWidth(), getHeight()) / 2f - track.getStrokeWidth() * 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = radius();
            canvas.drawCircle(cx, cy, r, track);
            double a = Math.toRadians(progress);
            canvas.drawCircle(cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, track.getStrokeWidth() * 2, knob);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && ignoreTouchFor instanceof ViewGroup) {
                ((ViewGroup) ignoreTouchFor).requestDisallowInterceptTouchEvent(true);
            }
            double deg = Math.toDegrees(Math.atan2(getHeight() / 2f - event.getY(), event.getX() - getWidth() / 2f));
            setProgress((int) Math.round(deg));
            if (listener != null) listener.onProgressChanged(progress);
            return true;
        }
    }
}
