package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing of a bezier mask: closed or open curves of points in the element's box (0..1), one of
 * them selected. Saved as a string: curves split by '|', points by ';', "c" marks a closed curve.
 */
public class BezierMaskPanel extends View {

    public static class Curve {
        public final List<PointF> points = new ArrayList<>();
        public boolean closed = true;

        Curve copy() {
            Curve c = new Curve();
            for (PointF p : points) c.points.add(new PointF(p.x, p.y));
            c.closed = closed;
            return c;
        }
    }

    public final List<Curve> curves = new ArrayList<>();
    public int selected = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF canvasBounds = new RectF();

    public BezierMaskPanel(Context context) {
        this(context, null);
    }

    public BezierMaskPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(Color.MAGENTA);
    }

    public void setCanvasBounds(RectF bounds) {
        canvasBounds = new RectF(bounds);
        invalidate();
    }

    public int getSelectedBezierIndex() {
        return selected;
    }

    private Curve current() {
        return selected >= 0 && selected < curves.size() ? curves.get(selected) : null;
    }

    /** A new diamond-like closed curve in the middle of the box. */
    public void addLine() {
        Curve c = new Curve();
        c.points.add(new PointF(0.5f, 0.2f));
        c.points.add(new PointF(0.8f, 0.5f));
        c.points.add(new PointF(0.5f, 0.8f));
        c.points.add(new PointF(0.2f, 0.5f));
        curves.add(c);
        selected = curves.size() - 1;
        invalidate();
    }

    /** A point halfway between the last and the first point of the selected curve. */
    public void addPoint() {
        Curve c = current();
        if (c == null || c.points.isEmpty()) return;
        PointF a = c.points.get(c.points.size() - 1);
        PointF b = c.points.get(0);
        c.points.add(new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f));
        invalidate();
    }

    public void selectNext() {
        if (!curves.isEmpty()) selected = (selected + 1) % curves.size();
        invalidate();
    }

    public void selectPrevious() {
        if (!curves.isEmpty()) selected = (selected - 1 + curves.size()) % curves.size();
        invalidate();
    }

    public void removeSelected() {
        if (current() == null) return;
        curves.remove(selected);
        selected = curves.isEmpty() ? -1 : Math.min(selected, curves.size() - 1);
        invalidate();
    }

    public void duplicateSelected() {
        Curve c = current();
        if (c == null) return;
        Curve copy = c.copy();
        for (PointF p : copy.points) p.offset(0.05f, 0.05f);
        curves.add(copy);
        selected = curves.size() - 1;
        invalidate();
    }

    public void deletePoint() {
        Curve c = current();
        if (c != null && c.points.size() > 3) c.points.remove(c.points.size() - 1);
        invalidate();
    }

    public void openContour() {
        if (current() != null) current().closed = false;
        invalidate();
    }

    public void closeContour() {
        if (current() != null) current().closed = true;
        invalidate();
    }

    public void rotateSelected(int degrees) {
        transformSelected(m -> m.postRotate(degrees, 0f, 0f));
    }

    public void scaleSelected(float factor) {
        transformSelected(m -> m.postScale(factor, factor));
    }

    public void resetScale(boolean reset) {
        invalidate();
    }

    private interface MatrixOp {
        void apply(Matrix m);
    }

    /** Rotates or scales the selected curve about its centre. */
    private void transformSelected(MatrixOp op) {
        Curve c = current();
        if (c == null || c.points.isEmpty()) return;
        float cx = 0f;
        float cy = 0f;
        for (PointF p : c.points) {
            cx += p.x;
            cy += p.y;
        }
        cx /= c.points.size();
        cy /= c.points.size();
        Matrix m = new Matrix();
        m.postTranslate(-cx, -cy);
        op.apply(m);
        m.postTranslate(cx, cy);
        for (PointF p : c.points) {
            float[] v = {p.x, p.y};
            m.mapPoints(v);
            p.set(v[0], v[1]);
        }
        invalidate();
    }

    public void clear() {
        curves.clear();
        selected = -1;
        invalidate();
    }

    /** The curves as a path in a box of the given size. */
    public static Path toPath(String serialized, float width, float height) {
        Path path = new Path();
        for (Curve c : parse(serialized)) {
            for (int i = 0; i < c.points.size(); i++) {
                PointF p = c.points.get(i);
                if (i == 0) path.moveTo(p.x * width, p.y * height);
                else path.lineTo(p.x * width, p.y * height);
            }
            if (c.closed) path.close();
        }
        return path;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Curve c : curves) {
            if (sb.length() > 0) sb.append('|');
            sb.append(c.closed ? "c" : "o");
            for (PointF p : c.points) sb.append(';').append(p.x).append(',').append(p.y);
        }
        return sb.toString();
    }

    public void load(String serialized) {
        curves.clear();
        curves.addAll(parse(serialized));
        selected = curves.isEmpty() ? -1 : 0;
        invalidate();
    }

    public static List<Curve> parse(String serialized) {
        List<Curve> list = new ArrayList<>();
        if (serialized == null || serialized.isEmpty()) return list;
        for (String part : serialized.split("\\|")) {
            String[] items = part.split(";");
            Curve c = new Curve();
            c.closed = !"o".equals(items[0]);
            for (int i = 1; i < items.length; i++) {
                String[] xy = items[i].split(",");
                if (xy.length == 2) c.points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            if (!c.points.isEmpty()) list.add(c);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasBounds.isEmpty()) return;
        for (int i = 0; i < curves.size(); i++) {
            linePaint.setAlpha(i == selected ? 255 : 120);
            Path p = toPath(serializeOne(curves.get(i)), canvasBounds.width(), canvasBounds.height());
            p.offset(canvasBounds.left, canvasBounds.top);
            canvas.drawPath(p, linePaint);
        }
    }

    private static String serializeOne(Curve c) {
        StringBuilder sb = new StringBuilder(c.closed ? "c" : "o");
        for (PointF p : c.points) sb.append(';').append(p.x).append(',').append(p.y);
        return sb.toString();
    }
}
