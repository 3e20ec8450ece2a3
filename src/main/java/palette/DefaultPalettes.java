/*
 * Holds the fixed swatch lists as shared static constants: colour strings in #RRGGBB form, and
 * gradients built from ARGB colour arrays. Both lists come from Arrays.asList, so they are
 * fixed-size: set can replace an entry, but add or remove throws UnsupportedOperationException.
 */
package palette;

import java.util.Arrays;
import java.util.List;

import gradient.Gradient;

/** The colour and gradient swatches every colour selector offers. */
public final class DefaultPalettes {

    private DefaultPalettes() {
    }

    public static final List<String> colors = Arrays.asList(
            "#000000", "#FFFFFF", "#9E9E9E", "#424242", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B", "#B71C1C", "#0D47A1",
            "#1B5E20", "#F57F17", "#4A148C", "#006064");

    /**
     * Each gradient passes null as its second argument. The first eight are linear and the last
     * two radial, and the eighth is the only one with four colours instead of two.
     */
    public static final List<Gradient> gradients = Arrays.asList(
            new Gradient(new int[]{0xFFFF5F6D, 0xFFFFC371}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFF2193B0, 0xFF6DD5ED}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFFCC2B5E, 0xFF753A88}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFF42275A, 0xFF734B6D}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFF11998E, 0xFF38EF7D}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFFFC4A1A, 0xFFF7B733}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFF000000, 0xFFFFFFFF}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF}, null, Gradient.TYPE_LINEAR),
            new Gradient(new int[]{0xFFFFFFFF, 0xFF2196F3}, null, Gradient.TYPE_RADIAL),
            new Gradient(new int[]{0xFFFFEB3B, 0xFFFF5722}, null, Gradient.TYPE_RADIAL));
}
