package util;

/**
 * Canvas sizes of templates: a template's size shaped to its "w:h" ratio.
 */
public final class CanvasSizeCalculator {

    private CanvasSizeCalculator() {
    }

    /**
     * Keeps the width and takes the height from the ratio ("3.5:2", "16:9", "1:1"); an empty or
     * unreadable ratio leaves the size as it is.
     */
    public static int[] calculateSize(int width, int height, String ratio) {
        if (ratio == null || width <= 0) return new int[]{width, height};
        String[] parts = ratio.trim().split("[:x/]");
        if (parts.length != 2) return new int[]{width, height};
        try {
            float rw = Float.parseFloat(parts[0].trim());
            float rh = Float.parseFloat(parts[1].trim());
            if (rw <= 0 || rh <= 0) return new int[]{width, height};
            return new int[]{width, Math.max(1, Math.round(width * rh / rw))};
        } catch (NumberFormatException e) {
            return new int[]{width, height};
        }
    }
}
