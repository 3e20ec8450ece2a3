package gradient;

import android.graphics.Paint;

/**
 * Fill, stroke and blur of the shape being created. Types: 1 solid colour, 2 gradient; alphas
 * 0-255.
 */
public class ShapeProperties {
    public int fillType;
    public int fillColor;
    public int fillAlpha;
    public Gradient fillGradient;
    public int strokeType;
    public int strokeColor;
    public int strokeAlpha;
    public int strokeWidth;
    public Paint.Cap strokeCapStyle;
    public Gradient strokeGradient;
    public int shadowBlur;
}
