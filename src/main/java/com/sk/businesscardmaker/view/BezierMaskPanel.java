/*
 * Keeps a list of curves whose points are fractions of canvasBounds, with selected as the index of
 * the active curve or -1. Each editing method works on that curve through current() and then calls
 * changed(), which reports the point count, closure and selection to up to two listeners and
 * redraws. Touches are mapped into the same 0..1 space before they add, drag or move points.
 * Rotate and scale rebuild the curve from a copy taken when the transform starts, until resetScale
 * ends it. The serialized string plus the style bundles from saveState form the saved state, and
 * parse, toPath and drawStyled turn them back into paths and paint.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bezier.BezierActionListener;
import bezier.BezierStyle;
import bezier.EditMode;
import element.StickerElement;
import gradient.Gradient;

/**
 * Editing of a bezier mask: closed or open curves of points in the element's box (0..1), one of
 * them selected. Saved as a string: curves split by '|', points by ';', "c" marks a closed curve.
 * The Bezier menu draws with it too: each curve then has its own fill and stroke (BezierStyle),
 * touches add, drag or move points, and renderBitmap draws the curves at twice the canvas size.
 */
public class BezierMaskPanel extends View {

    /**
     * One curve: its points as fractions of the canvas, whether it closes, its style, and the
     * index of its selected point, or -1 when no point is selected.
     */
    public static class Curve {
        public final List<PointF> points = new ArrayList<>();
        public boolean closed = true;
        public BezierStyle style = new BezierStyle();
        public int selectedPoint = -1;

        /**
         * The points are new objects, so moving the copy's points never moves the original's; the
         * style goes through copyStyle.
         */
        Curve copy() {
            Curve c = new Curve();
            for (PointF p : points) c.points.add(new PointF(p.x, p.y));
            c.closed = closed;
            c.style = copyStyle(style);
            c.selectedPoint = selectedPoint;
            return c;
        }
    }

    /**
     * Public and edited in place. selected indexes into this list and is -1 when no curve is
     * selected.
     */
    public final List<Curve> curves = new ArrayList<>();
    public int selected = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The canvas rectangle in this view's coordinates. While it is empty, touches are not handled
     * and nothing is drawn.
     */
    private RectF canvasBounds = new RectF();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerElement editShapeReference;
    private EditMode mode = EditMode.ADD_POINT;
    private BezierActionListener listener;
    private callbacks.DownloadManager additionalListener;
    // the selected curve before a rotate or scale, so the sliders' values stay absolute
    private Curve transformBase;
    /**
     * The index, in the selected curve, of the point the current gesture drags, or -1 when the
     * gesture drags no point.
     */
    private int touchedPoint = -1;
    /**
     * The previous touch position in 0..1 units, used for MOVE deltas.
     */
    private float lastX, lastY;

    public BezierMaskPanel(Context context) {
        this(context, null);
    }

    public BezierMaskPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setColor(Color.MAGENTA);
        pointPaint.setColor(Color.MAGENTA);
    }

    public void setCanvasBounds(RectF bounds) {
        // Copied, so that later changes to the caller's rectangle do not shift the curves.
        canvasBounds = new RectF(bounds);
        invalidate();
    }

    public int getSelectedBezierIndex() {
        return selected;
    }

    private Curve current() {
        // Null both for -1 and for an index past the end of the list.
        return selected >= 0 && selected < curves.size() ? curves.get(selected) : null;
    }

    /** A new diamond-like closed curve in the middle of the box. */
    public void addLine() {
        Curve c = new Curve();
        c.points.add(new PointF(0.5f, 0.2f));
        c.points.add(new PointF(0.8f, 0.5f));
        c.points.add(new PointF(0.5f, 0.8f));
        c.points.add(new PointF(0.2f, 0.5f));
        // The last point is selected, so changed reports "last" as true for the new curve.
        c.selectedPoint = 3;
        curves.add(c);
        selected = curves.size() - 1;
        changed();
    }

    /** A point halfway between the last and the first point of the selected curve. */
    public void addPoint() {
        Curve c = current();
        if (c == null || c.points.isEmpty()) return;
        PointF a = c.points.get(c.points.size() - 1);
        PointF b = c.points.get(0);
        // Appended after the last point, closing the gap; for the diamond from addLine, the points
        // (0.2,0.5) and (0.5,0.2) give (0.35,0.35). The selected point does not change.
        c.points.add(new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f));
        changed();
    }

    public void selectNext() {
        // Wraps around: with 3 curves, 2 goes to 0, and -1 also goes to 0.
        if (!curves.isEmpty()) selected = (selected + 1) % curves.size();
        changed();
    }

    public void selectPrevious() {
        // Wraps backwards: with 3 curves, 0 goes to 2, and -1 goes to 1.
        if (!curves.isEmpty()) selected = (selected - 1 + curves.size()) % curves.size();
        changed();
    }

    public void removeSelected() {
        if (current() == null) return;
        curves.remove(selected);
        // Keeps the same index, or falls back to the new last curve; removing index 2 of 3 leaves
        // selected at 1.
        selected = curves.isEmpty() ? -1 : Math.min(selected, curves.size() - 1);
        changed();
    }

    public void duplicateSelected() {
        Curve c = current();
        if (c == null) return;
        Curve copy = c.copy();
        // The copy is shifted by 0.05 of the canvas each way so that it does not sit exactly on
        // the original, and the copy becomes the selected curve.
        for (PointF p : copy.points) p.offset(0.05f, 0.05f);
        curves.add(copy);
        selected = curves.size() - 1;
        changed();
    }

    public void deletePoint() {
        Curve c = current();
        // A curve never loses its last remaining point. An unset or out-of-range selected point
        // removes the last point instead; with 4 points and selection 3, point 3 goes and the
        // selection becomes 2.
        if (c != null && c.points.size() > 1) {
            int i = c.selectedPoint >= 0 && c.selectedPoint < c.points.size() ? c.selectedPoint : c.points.size() - 1;
            c.points.remove(i);
            c.selectedPoint = Math.min(i, c.points.size() - 1);
        }
        changed();
    }

    /** A new point halfway between the selected point and the next one. */
    public void subdivideSelected() {
        Curve c = current();
        if (c == null || c.points.size() < 2) return;
        // With no selected point, the segment after the last point is split.
        int i = c.selectedPoint >= 0 ? c.selectedPoint : c.points.size() - 1;
        // An open curve has no segment after its last point. A closed one wraps around, so with 4
        // points and i=3 the midpoint of points 3 and 0 is inserted at index 4.
        if (i == c.points.size() - 1 && !c.closed) return;
        PointF a = c.points.get(i);
        PointF b = c.points.get((i + 1) % c.points.size());
        c.points.add(i + 1, new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f));
        c.selectedPoint = i + 1;
        changed();
    }

    public void openContour() {
        if (current() != null) current().closed = false;
        changed();
    }

    public void closeContour() {
        if (current() != null) current().closed = true;
        changed();
    }

    public void rotateSelected(int degrees) {
        // The angle is kept in the style for the slider. It is absolute, because transformSelected
        // always starts again from the base copy.
        if (current() != null) current().style.rotation = degrees;
        transformSelected(m -> m.postRotate(degrees, 0f, 0f));
    }

    public void scaleSelected(float factor) {
        // Kept as a percentage, so a factor of 1.5 is stored as 150.
        if (current() != null) current().style.scale = Math.round(factor * 100);
        transformSelected(m -> m.postScale(factor, factor));
    }

    /** Ends a rotate or scale: reset puts the curve back as it was before it. */
    public void resetScale(boolean reset) {
        Curve c = current();
        // With reset, the points taken before the transform return; without it the transformed
        // points stay. Either way the style's rotation and scale go back to 0 and 100, and the
        // next transform takes a fresh base.
        if (reset && c != null && transformBase != null) {
            c.points.clear();
            for (PointF p : transformBase.points) c.points.add(new PointF(p.x, p.y));
        }
        if (c != null) {
            c.style.rotation = 0;
            c.style.scale = 100;
        }
        transformBase = null;
        changed();
    }

    private interface MatrixOp {
        void apply(Matrix m);
    }

    /** Rotates or scales the selected curve about its centre, from where it was before the transform began. */
    private void transformSelected(MatrixOp op) {
        Curve c = current();
        if (c == null || c.points.isEmpty()) return;
        // The base is taken only on the first call. Later calls start again from it, so rotating
        // to 10 and then to 30 gives 30 degrees, not 40.
        if (transformBase == null) transformBase = c.copy();
        c.points.clear();
        for (PointF p : transformBase.points) c.points.add(new PointF(p.x, p.y));
        // The pivot is the mean of the points, not the centre of their bounding box.
        float cx = 0f;
        float cy = 0f;
        for (PointF p : c.points) {
            cx += p.x;
            cy += p.y;
        }
        cx /= c.points.size();
        cy /= c.points.size();
        Matrix m = new Matrix();
        // in canvas units, so a rotation keeps its shape on a wide canvas
        float w = Math.max(1f, canvasBounds.width());
        float h = Math.max(1f, canvasBounds.height());
        m.postTranslate(-cx, -cy);
        m.postScale(w, h);
        op.apply(m);
        m.postScale(1f / w, 1f / h);
        m.postTranslate(cx, cy);
        for (PointF p : c.points) {
            float[] v = {p.x, p.y};
            m.mapPoints(v);
            p.set(v[0], v[1]);
        }
        changed();
    }

    public void clear() {
        curves.clear();
        selected = -1;
        // Dropping the base as well means a transform after clearing never restores the old
        // points.
        transformBase = null;
        changed();
    }

    public void reset() {
        clear();
        // Besides the curves, the touch mode goes back to adding points.
        mode = EditMode.ADD_POINT;
    }

    public StickerElement getEditShapeReference() {
        return editShapeReference;
    }

    public void setEditShapeReference(StickerElement sticker) {
        editShapeReference = sticker;
    }

    /** The edited shape's saved curves; a new shape starts with none. */
    public void loadFromEditShape() {
        // restoreState replaces the curves and reports the change itself.
        if (editShapeReference != null && editShapeReference.bezierState != null) {
            restoreState(editShapeReference.bezierState);
        } else {
            clear();
            changed();
        }
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public EditMode getMode() {
        return mode;
    }

    public void setListener(BezierActionListener listener) {
        this.listener = listener;
    }

    public void setAdditionalListener(callbacks.DownloadManager listener) {
        additionalListener = listener;
    }

    /**
     * Writes each curve's current point count and closure into its style first. The list holds the
     * curves' live style objects, so changing them changes the curves.
     */
    public ArrayList<BezierStyle> getCustomBeziers() {
        ArrayList<BezierStyle> list = new ArrayList<>();
        for (Curve c : curves) {
            c.style.pointCount = c.points.size();
            c.style.closed = c.closed;
            list.add(c.style);
        }
        return list;
    }

    public void setFillStyle(int fillType, int color, Gradient gradient) {
        Curve c = current();
        if (c == null) return;
        c.style.fillType = fillType;
        c.style.fillColor = color;
        // A null gradient keeps the previous one, while the type and colour are always
        // overwritten.
        if (gradient != null) c.style.fillGradient = gradient;
        changed();
    }

    public void setFillOpacity(int percent) {
        // Percent becomes 0..255: 50 gives 127.5, which rounds to 128.
        if (current() != null) current().style.fillAlpha = Math.round(percent * 2.55f);
        changed();
    }

    public void setStrokeStyle(int strokeType, int color, Gradient gradient) {
        Curve c = current();
        if (c == null) return;
        c.style.strokeType = strokeType;
        c.style.strokeColor = color;
        if (gradient != null) c.style.strokeGradient = gradient;
        changed();
    }

    public void setStrokeCap(Paint.Cap cap) {
        if (current() != null) current().style.strokeCap = cap;
        changed();
    }

    public void setStrokeOpacity(int percent) {
        if (current() != null) current().style.strokeAlpha = Math.round(percent * 2.55f);
        changed();
    }

    public void setStrokeWidth(int width) {
        if (current() != null) current().style.strokeWidth = width;
        changed();
    }

    /** Tells the tools what the selected curve now allows (BezierTools.updateButtonVisibility's order). */
    private void changed() {
        Curve c = current();
        if (listener != null) {
            // With no curve the report is (0, false, false, true). The last argument is true
            // whenever there is no curve or it has fewer than 2 points.
            int points = c == null ? 0 : c.points.size();
            boolean last = c != null && c.selectedPoint == points - 1;
            listener.onBezierPathChanged(points, last, c != null && c.closed, c == null || points < 2);
            listener.onBezierSelectionChanged(selected);
        }
        if (additionalListener != null) {
            int points = c == null ? 0 : c.points.size();
            additionalListener.onBezierPathChanged(points, c != null && c.selectedPoint == points - 1, c != null && c.closed, c == null || points < 2);
            additionalListener.onBezierSelectionChanged(selected);
        }
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // saved state: the curves' string and each curve's style, in canvas bounds

    public Bundle saveState() {
        // Holds the curves string, the selection and one style bundle per curve in curve order.
        // Rotation, scale and point count are not stored; the points are already in the string.
        Bundle b = new Bundle();
        b.putString("curves", serialize());
        b.putInt("selected", selected);
        ArrayList<Bundle> styles = new ArrayList<>();
        for (Curve c : curves) {
            Bundle s = new Bundle();
            s.putInt("fillType", c.style.fillType);
            s.putInt("fillColor", c.style.fillColor);
            s.putString("fillGradient", c.style.fillGradient.serialize());
            s.putInt("fillAlpha", c.style.fillAlpha);
            s.putInt("strokeType", c.style.strokeType);
            s.putInt("strokeColor", c.style.strokeColor);
            s.putString("strokeGradient", c.style.strokeGradient.serialize());
            s.putInt("strokeAlpha", c.style.strokeAlpha);
            s.putInt("strokeWidth", c.style.strokeWidth);
            s.putString("strokeCap", c.style.strokeCap.name());
            styles.add(s);
        }
        b.putParcelableArrayList("styles", styles);
        return b;
    }

    public void restoreState(Bundle b) {
        // Starts empty, so a null bundle leaves no curves and no selection.
        curves.clear();
        selected = -1;
        if (b != null) {
            curves.addAll(parse(b.getString("curves")));
            ArrayList<Bundle> styles = b.getParcelableArrayList("styles");
            // Styles are matched to curves by position. Extra entries on either side are ignored,
            // and a curve without a bundle keeps the default style.
            for (int i = 0; styles != null && i < styles.size() && i < curves.size(); i++) {
                Bundle s = styles.get(i);
                BezierStyle st = curves.get(i).style;
                st.fillType = s.getInt("fillType", st.fillType);
                st.fillColor = s.getInt("fillColor", st.fillColor);
                st.fillGradient = new Gradient(s.getString("fillGradient"));
                st.fillAlpha = s.getInt("fillAlpha", st.fillAlpha);
                st.strokeType = s.getInt("strokeType", st.strokeType);
                st.strokeColor = s.getInt("strokeColor", st.strokeColor);
                st.strokeGradient = new Gradient(s.getString("strokeGradient"));
                st.strokeAlpha = s.getInt("strokeAlpha", st.strokeAlpha);
                st.strokeWidth = s.getInt("strokeWidth", st.strokeWidth);
                // A bundle without a cap gives ROUND.
                st.strokeCap = Paint.Cap.valueOf(s.getString("strokeCap", "ROUND"));
            }
            // The selection is clamped to the curves: a saved 5 with 3 curves gives 2, a missing
            // key gives 0, and no curves gives -1.
            selected = Math.min(b.getInt("selected", 0), curves.size() - 1);
        }
        changed();
    }

    public void restoreWithBounds(RectF bounds, Bundle state) {
        setCanvasBounds(bounds);
        restoreState(state);
    }

    /** The curves with their fill and stroke, at twice the canvas size; null with no canvas. */
    public Bitmap renderBitmap() {
        // A 300x180 canvas gives a 600x360 bitmap; empty bounds give 0 and return null.
        int w = Math.round(canvasBounds.width() * 2);
        int h = Math.round(canvasBounds.height() * 2);
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Curves are painted in list order, so later curves cover earlier ones.
        for (Curve c : curves) drawStyled(canvas, c, w, h, 2f);
        return bitmap;
    }

    private static void drawStyled(Canvas canvas, Curve c, float w, float h, float scale) {
        // The path goes through serializeOne and toPath, and its bounds become the area that a
        // gradient shader spans.
        Path path = toPath(serializeOne(c), w, h);
        RectF box = new RectF();
        path.computeBounds(box, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BezierStyle st = c.style;
        // Only closed curves are filled; an open curve is only stroked.
        if (c.closed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(st.fillColor);
            // Fill type 2 uses the gradient; any other type uses the plain colour.
            if (st.fillType == 2 && st.fillGradient != null) paint.setShader(st.fillGradient.createShader(box));
            // Set after setColor because setColor also sets alpha, so this call decides the final
            // opacity.
            paint.setAlpha(st.fillAlpha);
            canvas.drawPath(path, paint);
        }
        if (st.strokeWidth > 0) {
            // Removes the fill's shader, since the same Paint object is reused for the stroke.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            // On screen the scale is 1, and in renderBitmap it is 2, so a width of 4 becomes 8 px
            // to match the doubled size.
            paint.setStrokeWidth(st.strokeWidth * scale);
            paint.setStrokeCap(st.strokeCap);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(st.strokeColor);
            if (st.strokeType == 2 && st.strokeGradient != null) paint.setShader(st.strokeGradient.createShader(box));
            paint.setAlpha(st.strokeAlpha);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Field by field for fill and stroke. Gradient objects are shared, not cloned, and rotation,
     * scale, pointCount and closed keep BezierStyle's defaults.
     */
    private static BezierStyle copyStyle(BezierStyle s) {
        BezierStyle c = new BezierStyle();
        c.fillType = s.fillType;
        c.fillColor = s.fillColor;
        c.fillGradient = s.fillGradient;
        c.fillAlpha = s.fillAlpha;
        c.strokeType = s.strokeType;
        c.strokeColor = s.strokeColor;
        c.strokeGradient = s.strokeGradient;
        c.strokeAlpha = s.strokeAlpha;
        c.strokeWidth = s.strokeWidth;
        c.strokeCap = s.strokeCap;
        return c;
    }

    // ---------------------------------------------------------------------------------------
    // touch: add a point, drag the nearest point, or move the selected curve

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only when there are bounds and a listener, which the Bezier menu
        // sets; otherwise the default View handling applies.
        if (canvasBounds.isEmpty() || listener == null) return super.onTouchEvent(event);
        return handleTouch(event);
    }

    /** The Mask menu's touches, handed on by the editor view: mode 0 add, 1 drag, 2 move. */
    public boolean editTouch(MotionEvent event, int bezierMode) {
        if (canvasBounds.isEmpty()) return false;
        // Any mode value other than 0 or 1 means MOVE.
        mode = bezierMode == 0 ? EditMode.ADD_POINT : bezierMode == 1 ? EditMode.DRAG_POINT : EditMode.MOVE;
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent event) {
        // Maps the touch into 0..1 units: with bounds at left 100 and width 400, x = 300 gives
        // 0.5.
        float x = (event.getX() - canvasBounds.left) / canvasBounds.width();
        float y = (event.getY() - canvasBounds.top) / canvasBounds.height();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedPoint = -1;
                if (mode == EditMode.ADD_POINT) {
                    // Adding with no selected curve starts a new open curve. Each down then
                    // appends a point and marks it as touched, so the same finger drags it until
                    // up.
                    if (current() == null) {
                        Curve c = new Curve();
                        c.closed = false;
                        curves.add(c);
                        selected = curves.size() - 1;
                    }
                    Curve c = current();
                    c.points.add(new PointF(x, y));
                    c.selectedPoint = c.points.size() - 1;
                    touchedPoint = c.selectedPoint;
                } else if (mode == EditMode.DRAG_POINT) {
                    // The nearest point is searched across all curves, so a drag can change which
                    // curve is selected.
                    touchedPoint = nearestPoint(x, y);
                }
                lastX = x;
                lastY = y;
                changed();
                return true;
            case MotionEvent.ACTION_MOVE:
                Curve c = current();
                // A touched point follows the finger. Otherwise, in MOVE mode, the whole selected
                // curve shifts by the change since the last event.
                if (c != null && touchedPoint >= 0 && touchedPoint < c.points.size()) {
                    c.points.get(touchedPoint).set(x, y);
                } else if (c != null && mode == EditMode.MOVE) {
                    for (PointF p : c.points) p.offset(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                // While moving, only a redraw happens; the listeners are told on down and on up.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedPoint = -1;
                changed();
                return true;
        }
        // Any other action, such as a second finger, gets the default handling.
        return super.onTouchEvent(event);
    }

    /** Selects the curve and point nearest to the touch, within 30 canvas units; -1 when none is. */
    private int nearestPoint(float x, float y) {
        // The limit is a 30 px radius, squared. Distances are scaled by width and height so the
        // hit area is round on screen; a point 0.1 away on a 400 px wide canvas is 40 px away and
        // is missed.
        float best = 30f * 30f;
        int found = -1;
        for (int i = 0; i < curves.size(); i++) {
            List<PointF> pts = curves.get(i).points;
            for (int j = 0; j < pts.size(); j++) {
                float dx = (pts.get(j).x - x) * canvasBounds.width();
                float dy = (pts.get(j).y - y) * canvasBounds.height();
                // Strict less-than keeps the first point found when two are at the same distance.
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    selected = i;
                    found = j;
                }
            }
        }
        if (found >= 0) curves.get(selected).selectedPoint = found;
        return found;
    }

    /** The curves as a path in a box of the given size. */
    public static Path toPath(String serialized, float width, float height) {
        // Each curve becomes its own subpath of straight segments from point to point, scaled from
        // 0..1 into the box.
        Path path = new Path();
        for (Curve c : parse(serialized)) {
            for (int i = 0; i < c.points.size(); i++) {
                PointF p = c.points.get(i);
                if (i == 0) path.moveTo(p.x * width, p.y * height);
                else path.lineTo(p.x * width, p.y * height);
            }
            // For a closed curve, closing adds the segment from the last point back to the first.
            if (c.closed) path.close();
        }
        return path;
    }

    /**
     * Gives text such as "c;0.5,0.2;0.8,0.5|o;0.1,0.1", with each value written by Float's
     * toString.
     */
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
        // Selects the first curve, but unlike restoreState it does not call changed, so the
        // listeners are not told.
        selected = curves.isEmpty() ? -1 : 0;
        invalidate();
    }

    public static List<Curve> parse(String serialized) {
        List<Curve> list = new ArrayList<>();
        if (serialized == null || serialized.isEmpty()) return list;
        for (String part : serialized.split("\\|")) {
            String[] items = part.split(";");
            Curve c = new Curve();
            // Any first item other than "o" counts as closed.
            c.closed = !"o".equals(items[0]);
            for (int i = 1; i < items.length; i++) {
                String[] xy = items[i].split(",");
                // Entries that are not exactly two comma-separated values are skipped; a value
                // that is not a number makes parseFloat throw NumberFormatException.
                if (xy.length == 2) c.points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            // Curves with no points are dropped, so the parsed list can be shorter than the number
            // of '|' parts.
            if (!c.points.isEmpty()) list.add(c);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until there are bounds.
        if (canvasBounds.isEmpty()) return;
        for (int i = 0; i < curves.size(); i++) {
            // the Bezier menu shows each curve as it will be rendered
            if (listener != null) {
                canvas.save();
                canvas.translate(canvasBounds.left, canvasBounds.top);
                drawStyled(canvas, curves.get(i), canvasBounds.width(), canvasBounds.height(), 1f);
                canvas.restore();
            }
            // The selected curve's outline is fully opaque, and the others are drawn at alpha 120
            // of 255.
            linePaint.setAlpha(i == selected ? 255 : 120);
            Path p = toPath(serializeOne(curves.get(i)), canvasBounds.width(), canvasBounds.height());
            p.offset(canvasBounds.left, canvasBounds.top);
            canvas.drawPath(p, linePaint);
            if (i == selected) {
                // Handles with an 8 px radius are drawn only for the selected curve's points.
                for (PointF pt : curves.get(i).points) {
                    canvas.drawCircle(canvasBounds.left + pt.x * canvasBounds.width(),
                            canvasBounds.top + pt.y * canvasBounds.height(), 8f, pointPaint);
                }
            }
        }
    }

    /**
     * One curve in the same format as serialize, so that drawing can go through toPath and parse.
     */
    private static String serializeOne(Curve c) {
        StringBuilder sb = new StringBuilder(c.closed ? "c" : "o");
        for (PointF p : c.points) sb.append(';').append(p.x).append(',').append(p.y);
        return sb.toString();
    }
}
