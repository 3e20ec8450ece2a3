package gd;

/** The cutting guide of a card: shape ("none", "rounded", "circle"), corner radius, SVG path. */
public class DieCutSpec {
    public final String shape;
    public final float cornerRadiusMm;
    public final String pathString;

    public DieCutSpec(String shape, float cornerRadiusMm, String pathString) {
        this.shape = shape == null ? "none" : shape;
        this.cornerRadiusMm = cornerRadiusMm;
        this.pathString = pathString;
    }

    public boolean isNone() {
        return shape.isEmpty() || "none".equals(shape);
    }
}
