package gradient;

import android.graphics.Paint;

/** Fill and stroke of an arrow. Types: 1 solid colour, 2 gradient. */
public class StrokeStyle {
    public int fillType;
    public int fillColor;
    public Gradient fillGradient;
    public int strokeType;
    public int strokeColor;
    public Gradient strokeGradient;
    public int strokeWidth;
    public Paint.Cap cap;
}
