package gradient;

import android.graphics.Path;

/** One freehand stroke of the drawing panel, with the pen settings it was drawn with. */
public class Stroke {
    public boolean inProgress;
    public int blur;
    public int color;
    public boolean dashed;
    public boolean fill;
    public boolean neon;
    public Path path;
    public int strokeWidth;
    public PenType penType;
}
