package b;

/**
 * Small number helpers of the canvas views.
 */
public final class AnchorPoints {

    private AnchorPoints() {
    }

    /** value of -range..range mapped onto offset +- scale. */
    public static float remap(int value, int range, int scale, int offset) {
        return offset + value * scale / (float) range;
    }
}
