package ak;

/**
 * Interpolation helper of the background filters.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** Linear interpolation from v1 to v2 by a (of total). */
    public static float interpolate(float total, float a, float v1, float v2) {
        return v1 + (v2 - v1) * (a / total);
    }
}
