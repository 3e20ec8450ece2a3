package pe;

/**
 * Contrast multipliers for contrast 0..100: slow near 0, steep towards 100 (value 10 at 100).
 */
public final class ContrastTable {

    public static final double[] values = new double[102];

    static {
        for (int i = 0; i < values.length; i++) {
            double t = Math.min(i, 100) / 100.0;
            values[i] = t * t * 9.0 + t;
        }
    }

    private ContrastTable() {
    }
}
