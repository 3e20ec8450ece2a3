package gradient;

/** The colour a picker has selected. */
public class ColorSelection {
    public int color;
}
