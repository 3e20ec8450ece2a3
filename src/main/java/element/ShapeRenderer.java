/*
 * Keeps a chosen ShapeType, the handles it offers and the last outline built. buildPath turns the
 * type into a Path that fills a box, either as a fixed figure or as a polygon made by polygon.
 * Callers set shapeType, and rebuild or refresh copy it into type, which is what buildPath reads.
 * A changed shapeType therefore has no effect on the outline until one of those two runs.
 */
package element;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Builds the outline of a shape in a box; corner radius applies to rect. The handles a shape
 * offers are in edges (also named edgeAnchors).
 */
public class ShapeRenderer {

    public ShapeType shapeType;
    public ShapeType type;
    public int cornerRadius;
    public final EdgeAnchors edgeAnchors = new EdgeAnchors();
    /**
     * Same object as edgeAnchors, so a change made through either name shows through both.
     */
    public final EdgeAnchors edges = edgeAnchors;
    public final Path path = new Path();
    public final boolean preview;

    public ShapeRenderer(ShapeType type, boolean preview) {
        this.shapeType = type;
        this.type = type;
        this.preview = preview;
        rebuild();
    }

    /** Takes a changed shapeType and sets the handles it has. */
    public void rebuild() {
        type = shapeType;
        // Every handle is cleared first, so no corner handle is left over from an earlier rect or
        // oval.
        edgeAnchors.setAll(false);
        edgeAnchors.top = edgeAnchors.bottom = edgeAnchors.left = edgeAnchors.right = true;
        if (type == ShapeType.rect || type == ShapeType.oval) {
            edgeAnchors.topLeft = edgeAnchors.topRight = edgeAnchors.bottomLeft = edgeAnchors.bottomRight = true;
        }
        // The stored outline is emptied; only the next buildPath fills it again.
        path.reset();
    }

    public void refresh() {
        // Unlike rebuild, this leaves the handles and the stored path as they are.
        type = shapeType;
    }

    public Path buildPath(RectF r) {
        Path p = new Path();
        float cx = r.centerX();
        float cy = r.centerY();
        // A null type is drawn as a plain rect.
        switch (type != null ? type : ShapeType.rect) {
            case oval:
                p.addOval(r, Path.Direction.CW);
                break;
            case triangle:
                p.moveTo(cx, r.top);
                p.lineTo(r.right, r.bottom);
                p.lineTo(r.left, r.bottom);
                p.close();
                break;
            case diamond:
                p.moveTo(cx, r.top);
                p.lineTo(r.right, cy);
                p.lineTo(cx, r.bottom);
                p.lineTo(r.left, cy);
                p.close();
                break;
            case pentagon:
                polygon(p, r, 5, 1f);
                break;
            case hexagon:
                polygon(p, r, 6, 1f);
                break;
            case star:
                polygon(p, r, 5, 0.45f);
                break;
            case heart:
                float w = r.width();
                float h = r.height();
                p.moveTo(cx, r.top + h * 0.3f);
                // The heart starts at a notch 30% down the centre line, curves out to the left
                // edge and down to the bottom point, then mirrors up the right side back to the
                // notch.
                p.cubicTo(cx, r.top, r.left, r.top, r.left, r.top + h * 0.3f);
                p.cubicTo(r.left, r.top + h * 0.6f, cx, r.top + h * 0.8f, cx, r.bottom);
                p.cubicTo(cx, r.top + h * 0.8f, r.right, r.top + h * 0.6f, r.right, r.top + h * 0.3f);
                p.cubicTo(r.right, r.top, cx, r.top, cx, r.top + h * 0.3f);
                p.close();
                break;
            default:
                // Only this case uses cornerRadius; with 0 the corners are sharp.
                p.addRoundRect(r, cornerRadius, cornerRadius, Path.Direction.CW);
                break;
        }
        // A copy of the outline is kept in path for later reads, and the new Path is returned.
        path.set(p);
        return p;
    }

    /** A regular polygon, or a star when inner < 1 (every other point pulled in). */
    private static void polygon(Path p, RectF r, int n, float inner) {
        int points = inner < 1f ? n * 2 : n;
        for (int i = 0; i < points; i++) {
            // Angles start at -90 degrees, so the first point is top centre. For a star, n = 5
            // gives 10 points 36 degrees apart, with every odd point at 45% of the radius.
            double a = -Math.PI / 2 + i * 2 * Math.PI / points;
            float k = (inner < 1f && i % 2 == 1) ? inner : 1f;
            // Half width and half height are used separately, so a non-square box stretches the
            // figure.
            float px = r.centerX() + (float) Math.cos(a) * r.width() / 2f * k;
            float py = r.centerY() + (float) Math.sin(a) * r.height() / 2f * k;
            if (i == 0) p.moveTo(px, py);
            else p.lineTo(px, py);
        }
        p.close();
    }
}
