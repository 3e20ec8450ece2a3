/*
 * A custom view that draws an editor template background as one of three kinds, picked by the type
 * code of the assigned BackgroundImage: a solid color (1), a gradient (2) or a cropped, flipped
 * and rotated picture (4). Pictures are decoded off the UI thread by a BitmapLoadTask on a static
 * single-thread executor, and cached in `bitmap` until the image is marked dirty or the type
 * changes. The brightness, contrast, saturation and hue setters rebuild one ColorMatrix filter,
 * which is shared by all three drawing paints. getContrastColor picks a text color that stands out
 * on the current background.
 */
package com.sk.businesscardmaker.view;

import ak.ListUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import b.AnchorPoints;

import com.sk.businesscardmaker.editor.fm.BackgroundThreadFactory;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.ImageSource;
import pe.BackgroundImage;
import pe.BitmapLoadTask;
import pe.ContrastTable;
import gradient.Gradient;
import pe.ViewUtils;

/**
 * Template background view
 */
public class BackgroundImageHolder extends View {
    /**
     * Static, so every instance shares this one thread and picture loads from all holders run one
     * after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory(3));

    public BackgroundImage usedImage;
    /**
     * While true, onDraw queues no further load task, so repeated redraws during a decode don't
     * pile up duplicate tasks.
     */
    public boolean loading = false;
    /**
     * Until onSizeChanged runs, drawing uses a 100x100 area.
     */
    public final Rect bounds = new Rect(0, 0, 100, 100);
    /**
     * Cached decoded picture. onDraw clears it for the color and gradient types and when the image
     * is marked dirty.
     */
    public Bitmap bitmap = null;
    /**
     * The four adjustment values are clamped only when the filter is built: hue to ±180, the
     * others to ±100.
     */
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public int hue = 0;

    public final Paint paint;
    public final Paint ditherPaint;
    public final Paint bitmapPaint;
    public final Paint clearPaint;

    @SuppressWarnings("WeakerAccess")
    public BackgroundImageHolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Software rendering makes the CLEAR-mode corner mask in onDraw erase this view's pixels
        // to transparency instead of painting them over.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();

        ditherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ditherPaint.setDither(true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setFilterBitmap(true);
    }

    public BackgroundImage getUsedImage() {
        return usedImage;
    }

    public void setUsedImage(BackgroundImage usedImage) {
        this.usedImage = usedImage;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }


    /**
     * Decodes the picture at a reduced sample size chosen from its real size and the target size.
     * It returns null when the image is null, its source is invalid or of neither the file kind
     * nor the asset kind, or when any step throws.
     */
    public final Bitmap loadBitmap(BackgroundImage backgroundImage, int targetWidth, int targetHeight) {
        Bitmap result = null;
        try {
            if (backgroundImage != null) {

                if (backgroundImage.source.resolve().isValid()) {


                    // image stored as a file
                    if (backgroundImage.source.resolve().kind == ImageSource.KIND_FILE) {
                        String path = backgroundImage.source.resolve().path;
                        int[] bmpSize = ViewUtils.getImageSize(backgroundImage.source.resolve().path);
                        int imageWidth = (int) (bmpSize[0] * 1.0f);
                        int imageHeight = (int) (bmpSize[1] * 1.0f);
                        int sampleSize = ViewUtils.calculateSampleSize(imageWidth,
                                imageHeight,
                                targetWidth,
                                targetHeight);

                        result = ViewUtils.decodeFile(sampleSize, path);
                    } else {
                        // image bundled in the app assets
                        if (backgroundImage.source.resolve().kind == ImageSource.KIND_ASSET) {
                            String path = backgroundImage.source.resolve().path;
                            int[] bmpSize = ViewUtils.getAssetImageSize(getContext(), path);
                            int imageWidth = (int) (bmpSize[0] * 1.0f);
                            int imageHeight = (int) (bmpSize[1] * 1.0f);

                            int sampleSize = ViewUtils.calculateSampleSize(imageWidth,
                                    imageHeight,
                                    targetWidth,
                                    targetHeight);
                            InputStream stream = getContext().getAssets().open(backgroundImage.source.resolve().path);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 1 is the decoder default, so the option is only set
                            // when it actually shrinks the picture.
                            if (sampleSize >= 2) {
                                options.inSampleSize = sampleSize;
                            }
                            result = BitmapFactory.decodeStream(stream, null, options);
                            stream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Uses weighted luma with weights 0.299, 0.587 and 0.114, and a threshold of 186. Pure yellow
     * (255,255,0) gives about 225.9, so it is light; mid gray 128 gives 128, so it is dark. A
     * fully transparent color counts as black.
     */
    public static boolean isLightColor(int color) {
        if (Color.alpha(color) == 0) {
            color = Color.rgb(0, 0, 0);
        }
        return (Color.red(color) * 0.299f +
                Color.green(color) * 0.587f +
                Color.blue(color) * 0.114f)
                >
                186.0f;
    }


    /**
     * Requires usedImage to be non-null. Light backgrounds get dark gray 0xFF444444 and everything
     * else gets white. For a gradient, it samples one pixel of a 2x2 rendering. For a picture, it
     * samples the top-left pixel. Other types use the stored color.
     */
    public int getContrastColor() {
        boolean isLight;
        // gradient background
        if (usedImage.type == 2) {
            // Stays opaque black when the gradient can't be rendered, which leads to the white
            // result.
            int color = 0xFF000000;
            try {
                Gradient gradient = usedImage.gradient.toGradient();
                try {
                    Bitmap tmpBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
                    Canvas tmpCanvas = new Canvas(tmpBitmap);
                    Paint paint = new Paint();
                    paint.setShader(gradient.createShader(new Rect(0, 0, 2, 2)));
                    tmpCanvas.drawRect(0, 0, 2, 2, paint);
                    color = tmpBitmap.getPixel(0, 0);
                    tmpBitmap.recycle();
                } catch (Exception e) {
                    e.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLight = isLightColor(color);
        } else {
            // image background
            if (usedImage.type == 4) {
                if (bitmap == null) {
                    try {
                        // May decode synchronously on the calling thread when nothing is cached
                        // yet. The result is stored in the shared cache, so onDraw can reuse it.
                        bitmap = loadBitmap(usedImage, (int) (getWidth() * getRenderScaleF()), (int) (getHeight() * getRenderScaleF()));
                    } catch (Exception e) {
                        bitmap = null;
                        e.printStackTrace();
                    }
                }
                isLight = false;
                if (bitmap != null) {
                    try {
                        isLight = isLightColor(bitmap.getPixel(0, 0));
                    } catch (Exception e) {
                        // unreadable pixel: keep the white contrast color
                    }
                }
            } else {
                isLight = isLightColor(usedImage.color);
            }
        }

        if (isLight) {
            return 0xFF444444;
        } else {
            return 0xFFFFFFFF;
        }

    }

    /**
     * Returns a bitmap only for the picture type with a cached, non-empty picture; any other state
     * gives null.
     */
    public Bitmap getCurrentBitmap() {
        return (usedImage.type == 4
                && bitmap != null
                && bitmap.getWidth() > 0
                && bitmap.getHeight() > 0)
                ?
                bitmap
                :
                null;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getHue() {

        return hue;
    }

    /**
     * This method to calculate background's render quality.
     * <p>
     * Should be overrode if necessary
     */
    public float getRenderScaleF() {
        return 1.0f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor preview, it fills the view with a fixed red and draws nothing else.
        boolean hasR = isInEditMode();
        if (hasR) {
            canvas.drawColor(Color.parseColor("#f44336"));
            return;
        }
        BackgroundImage backgroundImage = usedImage;

        if (backgroundImage != null) {
            // Dropping the cache here makes the picture branch below start a fresh load on this
            // same pass.
            if (backgroundImage.dirty) {
                bitmap = null;
                backgroundImage.dirty = false;
            }
            // solid color background
            if (backgroundImage.type == 1) {
                bitmap = null;
                int color = backgroundImage.color;
                @SuppressWarnings("UnnecessaryLocalVariable")
                Paint p = paint;
                p.setColor(color);
                canvas.drawRect(bounds, p);
                return;
            } else if (backgroundImage.type == 2) {
                bitmap = null;
                Gradient g = backgroundImage.gradient.toGradient();
                // The shader is rebuilt on every draw so that it matches the current bounds.
                Shader shader = g.createShader(bounds);
                Paint p = ditherPaint;
                p.setShader(shader);
                canvas.drawRect(bounds, p);
                return;
            } else if (backgroundImage.type == 4) {
                // A load starts only when nothing is cached and no load is pending. Until a bitmap
                // is present, this pass draws nothing for the picture.
                if (bitmap == null
                        &&
                        (!loading)
                        ) {
                    String path = null;
                    // loading is skipped when the image source can't be resolved
                    boolean hasPath = true;
                    // If resolving the source throws, no task is queued and loading stays false,
                    // so the next draw tries again.
                    try {
                        path = backgroundImage.source.resolve().path;
                    } catch (Exception e) {
                        hasPath = false;
                    }

                    if (hasPath) {
                        // The target decode size is the view size times the render scale. A
                        // 400x200 view at scale 2.0 asks for 800x400.
                        int ww = (int) (getWidth() * getRenderScaleF());
                        int hh = (int) (getHeight() * getRenderScaleF());
                        loading = true;

                        BitmapLoadTask task = new BitmapLoadTask(this, backgroundImage, ww, hh, path);

                        executor.execute(task);
                    }
                }
                if (bitmap != null) {

                    canvas.save();

                    float sx = 1.0f;
                    float sy = 1.0f;

                    if ((usedImage.flipHorizontal)) {
                        sx *= -1;
                    }
                    if (usedImage.flipVertical) {
                        sy *= -1;
                    }
                    // Mirroring is done by scaling by -1 about the center, then the canvas is
                    // rotated about that same center. restore() below undoes both.
                    canvas.scale(sx, sy, bounds.exactCenterX(), bounds.exactCenterY());
                    canvas.rotate(usedImage.rotation, bounds.exactCenterX(), bounds.exactCenterY());

                    final Bitmap bitmap = this.bitmap;

                    RectF cropBounds = usedImage.bounds;

                    boolean flipX = usedImage.flipHorizontal;
                    boolean flipY = usedImage.flipVertical;


                    // Crop bounds are percentages from 0 to 100. Because the canvas flip mirrors
                    // the drawn picture, the crop is mirrored too, so the same part of the source
                    // stays visible. For example, left 10 and right 40 with a horizontal flip
                    // become 60 and 90.
                    RectF flippedCrop = new RectF(flipX ? 100 - cropBounds.right : cropBounds.left
                            ,
                            flipY ? 100 - cropBounds.bottom : cropBounds.top
                            ,
                            flipX ? 100 - cropBounds.left : cropBounds.right
                            ,
                            flipY ? 100 - cropBounds.top : cropBounds.bottom);


                    float bw = this.bitmap.getWidth();
                    float bh = this.bitmap.getHeight();


                    // Converts the percentages to source pixels. With an 800-pixel-wide bitmap, 60
                    // and 90 become 480 and 720.
                    Rect img = new Rect((int) ((flippedCrop.left / 100.0f) * bw)
                            ,
                            (int) ((flippedCrop.top / 100.0f) * bh)
                            ,
                            (int) ((flippedCrop.right / 100.0f) * bw)
                            ,
                            (int) ((flippedCrop.bottom / 100.0f) * bh));

                    int rotation = usedImage.rotation;

                    RectF canvasRect = new RectF(bounds);

                    // The destination is the axis-aligned box around the view rect after rotation.
                    // For a 200x100 view and a rotation of 90, the box runs from 50 to 150
                    // horizontally and from -50 to 150 vertically.
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.setRotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
                    rotateMatrix.mapRect(canvasRect);

                    canvas.drawBitmap(bitmap, img, canvasRect, bitmapPaint);

                    PorterDuffXfermode clear = new PorterDuffXfermode(
                            PorterDuff.Mode.CLEAR);
                    clearPaint.setXfermode(clear);
                    // The rectangle is traced clockwise and the inset oval counter-clockwise. With
                    // the default winding fill, their windings cancel inside the oval, so only the
                    // four corners outside it are filled. Clearing those corners leaves the
                    // picture in an elliptical shape.
                    if (usedImage.clipToShape) {
                        rotation = usedImage.rotation;
                        canvasRect = new RectF(bounds);
                        rotateMatrix = new Matrix();
                        rotateMatrix.setRotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
                        rotateMatrix.mapRect(canvasRect);
                        Path cornerMask = new Path();

                        cornerMask.addRect(canvasRect, Path.Direction.CW);
                        // ceil and floor pull the oval inward to whole pixels, so it never extends
                        // past the rectangle.
                        RectF ovalRect = new RectF((int) Math.ceil(canvasRect.left),
                                (int) Math.ceil(canvasRect.top),
                                (int) Math.floor(canvasRect.right),
                                (int) Math.floor(canvasRect.bottom));
                        cornerMask.addOval(ovalRect, Path.Direction.CCW);
                        canvas.drawPath(cornerMask, clearPaint);
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Rebuilds the whole filter from the four stored values. Each stage is post-concatenated, so
     * it acts after the earlier stages: hue, then contrast, then brightness, then saturation. When
     * all four values are zero, the filter is removed.
     */
    public final void updateColorFilter() {
        ColorMatrixColorFilter colorMatrixColorFilter;
        if ((brightness == 0)
                && (contrast == 0)
                && (saturation == 0)
                && (hue == 0)
                ) {
            colorMatrixColorFilter = null;
        } else {
            int contrast = this.contrast;
            final int saturation = this.saturation;
            final int hue = this.hue;

            ColorMatrix cm = new ColorMatrix();

            {
                float hueF;
                {
                    // The value is read as degrees and turned into radians: a hue of 90 gives π/2.
                    hueF = (float) (Math.min(180, Math.max(-180, hue)));
                    hueF /= 180;
                    hueF *= (float) Math.PI;
                }
                // Rotates colors around the gray axis using luminance weights 0.213, 0.715 and
                // 0.072, so a zero angle would leave colors unchanged. That case is skipped.
                if (hueF != 0) {
                    float hueCos = (float) Math.cos(hueF);
                    float hueSin = (float) Math.sin(hueF);

                    float lumR = 0.213f;
                    float lumG = 0.715f;
                    float lumB = 0.072f;

                    float[] mat = new float[]
                            {lumR + hueCos * (1 - lumR) + hueSin * (-lumR), lumG + hueCos * (-lumG) + hueSin * (-lumG), lumB + hueCos * (-lumB) + hueSin * (1 - lumB), 0, 0,
                                    lumR + hueCos * (-lumR) + hueSin * (0.143f), lumG + hueCos * (1 - lumG) + hueSin * (0.140f), lumB + hueCos * (-lumB) + hueSin * (-0.283f), 0, 0,
                                    lumR + hueCos * (-lumR) + hueSin * (-(1 - lumR)), lumG + hueCos * (-lumG) + hueSin * (lumG), lumB + hueCos * (1 - lumB) + hueSin * (lumB), 0, 0,
                                    0f, 0f, 0f, 1f, 0f,
                                    0f, 0f, 0f, 0f, 1f};
                    cm.postConcat(new ColorMatrix(mat));
                }
            }

            {
                contrast = Math.min(100, Math.max(-100, contrast));

                if (contrast != 0) {
                    float v;

                    if (contrast < 0) {
                        v = AnchorPoints.remap(contrast, 100, 127, 127);
                    } else {
                        float a = contrast % 1;
                        if (a == 0) {
                            v = (float) ContrastTable.values[contrast];
                        } else {
                            float v1 = (float) ContrastTable.values[contrast];
                            float v2 = (float) ContrastTable.values[contrast + 1] * a;
                            v = ListUtils.interpolate(1.0f, a, v1, v2);
                        }
                        // Maps the table value to a level around 127. A table entry of 0.5 gives v
                        // = 190.5.
                        v *= 127;
                        v += 127;
                    }

                    // Output equals input times scale plus offset on each color channel. With v =
                    // 190.5, scale is 1.5 and offset is -31.75.
                    float scale = v / 127.0f;

                    float offset = (127.0f - v) * 0.5f;
                    float[] mat = new float[]
                            {scale, 0, 0, 0, offset,
                                    0, scale, 0, 0, offset,
                                    0, 0, scale, 0, offset,
                                    0f, 0f, 0f, 1f, 0f,
                                    0f, 0f, 0f, 0f, 1f};
                    cm.postConcat(new ColorMatrix(mat));
                }
            }

            {
                // The clamped value is added directly to each of R, G and B on the 0 to 255 scale,
                // so +100 brightens every channel by 100.
                float brightnessValue = Math.min(100, Math.max(-100, brightness));
                if (brightnessValue != 0) {
                    float[] mat = new float[]
                            {
                                    1, 0, 0, 0, brightnessValue,
                                    0, 1, 0, 0, brightnessValue,
                                    0, 0, 1, 0, brightnessValue,
                                    0f, 0f, 0f, 1f, 0f,
                                    0f, 0f, 0f, 0f, 1f
                            };
                    cm.postConcat(new ColorMatrix(mat));
                }
            }

            {
                float saturationValue = Math.min(100, Math.max(-100, saturation));
                if (saturationValue != 0) {

                    // Positive values are tripled, so +100 reaches a factor of 4. At -100 the
                    // factor is 0, and every row becomes the luminance weights, which gives
                    // grayscale.
                    if (saturationValue > 0) {
                        saturationValue *= 3;
                    }
                    float vVal = 1 + (saturationValue / 100.0f);
                    float value = 1.0f - vVal;

                    float rLum = 0.3086f;
                    float gLum = 0.6094f;
                    float bLum = 0.0820f;

                    // A standard saturation matrix: vVal keeps the original color and value blends
                    // toward luminance with weights 0.3086, 0.6094 and 0.0820.
                    float[] colormatrix = {(rLum * value) + vVal, (gLum * value), (bLum * value), 0, 0,
                            (rLum * value), (gLum * value) + vVal, (bLum * value), 0, 0,
                            (rLum * value), (gLum * value), vVal + (bLum * value), 0, 0,
                            0, 0, 0, 1f, 0f,
                            0f, 0f, 0f, 0f, 1f};
                    cm.postConcat(new ColorMatrix(colormatrix));
                }
            }
            colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
        }
        // All three paints get the same filter, so color, gradient and picture backgrounds are
        // adjusted alike. invalidate() then redraws the view with it.
        paint.setColorFilter(colorMatrixColorFilter);
        ditherPaint.setColorFilter(colorMatrixColorFilter);
        bitmapPaint.setColorFilter(colorMatrixColorFilter);
        invalidate();
    }

    /**
     * Each setter stores its value and rebuilds the complete filter, including the other three
     * adjustments.
     */
    public void setHue(int hue) {
        this.hue = hue;
        updateColorFilter();
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        updateColorFilter();
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        updateColorFilter();
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
        updateColorFilter();
    }


}
