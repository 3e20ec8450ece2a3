package pe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import gradient.Gradient;
import media.ImageSource;

/**
 * The page background and the canvas size: type 1 a colour, 2 a gradient, 4 an image (with its
 * crop in percent of the image, rotation, flips and circular clip).
 */
public class BackgroundImage {

    public static final int TYPE_COLOR = 1;
    public static final int TYPE_GRADIENT = 2;
    public static final int TYPE_IMAGE = 4;

    public int type = TYPE_COLOR;
    // the fill the background colour menu edits (1 colour, 2 gradient)
    public int fillType = TYPE_COLOR;
    public int color = Color.WHITE;
    public Gradient gradient = new Gradient();
    public ImageSource source;
    public RectF bounds = new RectF(0, 0, 100, 100);
    public int rotation;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public boolean clipToShape;
    public boolean dirty;

    // canvas size in px
    public int width;
    public int height;
    // size of the background image itself (1 when unknown)
    public int actualWidth = 1;
    public int actualHeight = 1;
    public boolean forcedDims;

    public BackgroundImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
        this.type = TYPE_COLOR;
        this.fillType = TYPE_COLOR;
        dirty = true;
    }

    public void setGradient(Gradient gradient) {
        this.gradient = gradient != null ? gradient : new Gradient();
        this.type = TYPE_GRADIENT;
        this.fillType = TYPE_GRADIENT;
        dirty = true;
    }

    /** An image file or asset; the crop starts as the centred part that covers the canvas. */
    public void setImage(String path, int imageWidth, int imageHeight) {
        source = ImageSource.of(path);
        type = TYPE_IMAGE;
        actualWidth = Math.max(1, imageWidth);
        actualHeight = Math.max(1, imageHeight);
        bounds = coverCrop(actualWidth, actualHeight, width, height);
        dirty = true;
    }

    public String getImagePath() {
        return source != null ? source.path : null;
    }

    /** Changes the canvas size; an image keeps covering it (its crop is centred again). */
    public void resize(Context context, int newWidth, int newHeight, boolean precise) {
        width = Math.max(1, newWidth);
        height = Math.max(1, newHeight);
        forcedDims = precise;
        if (type == TYPE_IMAGE && actualWidth > 1 && actualHeight > 1) {
            bounds = coverCrop(actualWidth, actualHeight, width, height);
        }
        dirty = true;
    }

    /** The centred crop (percent of the image) with the canvas's aspect. */
    public static RectF coverCrop(int imageW, int imageH, int canvasW, int canvasH) {
        float imageAspect = imageW / (float) imageH;
        float canvasAspect = canvasW / (float) Math.max(1, canvasH);
        if (imageAspect > canvasAspect) {
            float w = canvasAspect / imageAspect * 100f;
            return new RectF(50f - w / 2f, 0f, 50f + w / 2f, 100f);
        }
        float h = imageAspect / canvasAspect * 100f;
        return new RectF(0f, 50f - h / 2f, 100f, 50f + h / 2f);
    }
}
