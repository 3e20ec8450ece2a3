package oe;

/**
 * A frame drawn from a plain shape (no image), offered when no frame list can be read.
 */
public class FrameTemplate {
    public final String shape;
    public final String name;
    public final int color;
    public final int size;
    public final boolean premium;

    public FrameTemplate(String shape, String name, int color, int size, boolean premium) {
        this.shape = shape;
        this.name = name;
        this.color = color;
        this.size = size;
        this.premium = premium;
    }
}
