package gradient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One fill to pick a colour from: a solid colour (fillType 1) or a gradient (fillType 2). It is
 * drawn into rect; area is where the colour picker shows it, and shaderBitmap caches the rendered
 * gradient for sampling.
 */
public class ImageItem {
    public final int fillType;
    public final int solidColor;
    public final Gradient shaderSource;
    public Bitmap shaderBitmap;
    public boolean selected;
    public RectF rect = new RectF();
    public Rect area;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageItem(int solidColor) {
        this(1, solidColor, null);
    }

    public ImageItem(Gradient shaderSource) {
        this(2, Color.TRANSPARENT, shaderSource);
    }

    private ImageItem(int fillType, int solidColor, Gradient shaderSource) {
        this.fillType = fillType;
        this.solidColor = solidColor;
        this.shaderSource = shaderSource;
    }

    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(fillType == 2 ? shaderSource.createShader(rect) : null);
        paint.setColor(fillType == 2 ? Color.BLACK : solidColor);
        canvas.drawRect(rect, paint);
        if (selected) {
            // the selected cell gets a white ring over a dark one, visible on any fill
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(rect, paint);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
        }
    }
}
