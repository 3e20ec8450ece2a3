package bezier;

import android.graphics.Paint;

import gradient.Gradient;

/** Fill and stroke of one bezier path, with its point count and the pending rotate/scale. */
public class BezierStyle {
    public int pointCount;
    public boolean closed;
    public int fillType = 1;
    public int fillColor = 0xFFFFFFFF;
    public Gradient fillGradient = new Gradient();
    public int fillAlpha = 255;
    public int strokeType = 1;
    public int strokeColor = 0xFF000000;
    public Gradient strokeGradient = new Gradient();
    public int strokeAlpha = 255;
    public int strokeWidth = 10;
    public Paint.Cap strokeCap = Paint.Cap.ROUND;
    public int scale = 100;
    public int rotation;
}
