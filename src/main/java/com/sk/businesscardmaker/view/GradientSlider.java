package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import gradient.Gradient;

/**
 * The stops of a gradient as handles on a bar: tap selects a stop, drag moves it. Every change is
 * written back into the gradient and reported to the change listener.
 */
public class GradientSlider extends View {

    public static class Handle implements Comparable<Handle> {
        public int color;
        public float position;

        Handle(int color, float position) {
            this.color = color;
            this.position = position;
        }

        public int getColor() {
            return color;
        }

        @Override
        public int compareTo(Handle o) {
            return Float.compare(position, o.position);
        }
    }

    public final ArrayList<Handle> handles = new ArrayList<>();
    public Handle lastSelected;
    public Gradient gradient;
    public Runnable changeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private Handle dragging;

    public GradientSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public void setGradient(Gradient gradient) {
        this.gradient = gradient;
        handles.clear();
        for (int i = 0; i < gradient.colors.length; i++) {
            handles.add(new Handle(gradient.colors[i], gradient.positions[i]));
        }
        lastSelected = handles.isEmpty() ? null : handles.get(0);
        invalidate();
    }

    public Handle getLastSelectedHandle() {
        return lastSelected;
    }

    public void setSelectedColor(int color) {
        if (lastSelected == null) return;
        lastSelected.color = color;
        changed();
    }

    /** A new stop halfway between the selected one and its right neighbour (or left at the end). */
    public void addHandle() {
        Collections.sort(handles);
        int i = lastSelected != null ? handles.indexOf(lastSelected) : 0;
        Handle a = handles.get(Math.max(0, i));
        Handle b = i + 1 < handles.size() ? handles.get(i + 1) : (i > 0 ? handles.get(i - 1) : a);
        Handle h = new Handle(a.color, (a.position + b.position) / 2f);
        handles.add(h);
        lastSelected = h;
        changed();
    }

    /** A gradient keeps at least two stops. */
    public void removeSelected() {
        if (lastSelected == null || handles.size() <= 2) return;
        handles.remove(lastSelected);
        lastSelected = handles.get(0);
        changed();
    }

    public void selectNeighbour(int direction) {
        Collections.sort(handles);
        if (lastSelected == null || handles.isEmpty()) return;
        int i = handles.indexOf(lastSelected) + direction;
        lastSelected = handles.get(Math.max(0, Math.min(handles.size() - 1, i)));
        invalidate();
    }

    public void flip() {
        for (Handle h : handles) h.position = 1f - h.position;
        changed();
    }

    private void changed() {
        Collections.sort(handles);
        if (gradient != null) {
            int[] colors = new int[handles.size()];
            float[] positions = new float[handles.size()];
            for (int i = 0; i < handles.size(); i++) {
                colors[i] = handles.get(i).color;
                positions[i] = handles.get(i).position;
            }
            gradient.colors = colors;
            gradient.positions = positions;
        }
        invalidate();
        if (changeListener != null) changeListener.run();
    }

    private float xOf(Handle h) {
        return radius + h.position * (getWidth() - 2f * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient == null || getWidth() <= 2 * radius) return;
        float cy = getHeight() / 2f;
        Collections.sort(handles);
        int[] colors = new int[Math.max(2, handles.size())];
        float[] positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Handle h = handles.get(Math.min(i, handles.size() - 1));
            colors[i] = h.color;
            positions[i] = h.position;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(radius, 0, getWidth() - radius, 0, colors, positions, Shader.TileMode.CLAMP));
        canvas.drawRect(radius, cy - radius / 2f, getWidth() - radius, cy + radius / 2f, paint);
        paint.setShader(null);
        for (Handle h : handles) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(h.color);
            canvas.drawCircle(xOf(h), cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(h == lastSelected ? radius / 3f : radius / 6f);
            paint.setColor(h == lastSelected ? Color.WHITE : Color.DKGRAY);
            canvas.drawCircle(xOf(h), cy, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = null;
                for (Handle h : handles) {
                    if (Math.abs(xOf(h) - x) <= radius * 1.5f) {
                        dragging = h;
                        lastSelected = h;
                    }
                }
                invalidate();
                if (changeListener != null) changeListener.run();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null && getWidth() > 2 * radius) {
                    dragging.position = Math.max(0f, Math.min(1f, (x - radius) / (getWidth() - 2f * radius)));
                    changed();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
