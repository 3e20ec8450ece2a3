/*
 * Holds a sticker's bitmap, box and effect settings, and draws and saves them. For one draw,
 * drawContent swaps in a cached copy with the removed colours made transparent. drawLayers then
 * applies the tilt and emboss around drawImage, which paints shadow, extrusion and stroke first
 * and the image or its gradient/texture fill last, so each later layer covers the earlier ones.
 * Most setters only store values, and several set needsRedraw. toJson writes each setting under a
 * snake_case key; fromJson reads them back with the same defaults as the field initialisers and
 * builds an ImageElement when the "image" flag is set.
 */
package element;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.sk.businesscardmaker.editor.fm.ColorTolerance;

import gradient.Gradient;
import media.ImageSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sticker: a bitmap (picked sticker, photo, drawing, shape, arrow or bezier) drawn into its box
 * with its crop, flips, tint or gradient fill and colour filters; plus the effect settings the
 * option menus keep (stroke, shadows, emboss, 3D, texture, remove-colour). toJson / fromJson are
 * its saved form.
 */
public class StickerElement extends EditorElement {

    public String uid;
    public String sourceUri;
    /**
     * This is the source image; during a draw it is briefly replaced by the colour-removed copy
     * and restored afterwards.
     */
    public Bitmap bitmap;
    // crop in percent of the bitmap
    public RectF crop = new RectF(0, 0, 100, 100);

    public boolean tintEnabled;
    public int tintColor = Color.BLACK;
    // 1 solid (tint), 2 gradient
    public int fillType = 1;
    /**
     * Used only while fillType is 2; setGradient and setTint keep the two in step.
     */
    public Gradient gradient;
    /**
     * brightness, contrast and saturation are percent offsets where 0 means unchanged;
     * buildColorFilter turns them into a colour matrix.
     */
    public int brightness;
    public int contrast;
    public int saturation;
    /**
     * Degrees of rotation about each colour axis in buildColorFilter, applied only while
     * hueEnabled.
     */
    public float hue;
    public boolean hueEnabled;

    public boolean strokeEnabled;
    public int strokeColor = Color.BLACK;
    public int strokeWidth = 2;

    public boolean shadowEnabled;
    public int shadowColor = Color.BLACK;
    public int shadowOpacity = 50;
    /**
     * drawShadow reads shadowRadius, shadowDx and shadowDy; the shadow setters keep the int copies
     * below equal to them, rounded.
     */
    public float shadowRadius = 15f;
    public float shadowDx = 8f;
    public float shadowDy = 8f;
    // the same shadow under the names the shadow menus read
    public int shadowBlurRadius = 15;
    public int shadowOffsetX = 8;
    public int shadowOffsetY = 8;
    public int shadowBlur = 15;

    public boolean innerShadowEnabled;
    public int innerShadowColor = Color.BLACK;
    public float innerShadowBlur = 4f;
    public float innerShadowDx = 2f;
    public float innerShadowDy = 2f;

    public boolean embossEnabled;
    public int embossIntensity = 50;
    public int embossAmbient = 50;
    public int embossHardness = 50;
    public int embossBevel = 50;
    public int embossAngle = 90;

    /**
     * Tilt angles passed to Effects.tilt about the box centre; they affect the image and the
     * emboss.
     */
    public int rotateX;
    public int rotateY;
    // 3D extrusion (the 3D sticker menu's names)
    public boolean isThreeDEnabled;
    /**
     * Extrusion depth in px; drawExtrusion draws at most 80 copies however deep it is.
     */
    public int threeDDepth = 25;
    /**
     * A value of 3 makes drawExtrusion use the oblique angle; any other value uses the X/Y
     * rotation.
     */
    public int threeDViewType = 1;
    /**
     * Percent by which the extrusion is darkened: 30 scales its colour channels by 0.7.
     */
    public int threeDDepthDarken = 30;
    public int threeDDepthFillType = 1;
    public int threeDDepthColorFill = Color.BLUE;
    public Gradient threeDDepthGradientFill;
    public boolean isThreeDDepthColorAutomatic = true;
    public boolean isThreeDStrokeInclude;
    public int threeDRotationX;
    public int threeDRotationY;
    public int threeDObliqueAngle = 45;
    public boolean isThreeDLightingEnabled;
    public int threeDLightAngle = 90;
    public int threeDLightingIntensity = 80;
    public int threeDLightingShadow = 40;
    public int threeDLightingSpecularHardness = 50;
    public EditorElement transform = this;

    public ImageSource texture = new ImageSource();
    // x10 %, as the texture menu's scale slider (1..17)
    public int textureScale = 10;
    public boolean maintainAspect = true;

    public boolean removeColorEnabled;
    public int removeColorBlur;
    public ArrayList<ColorTolerance> removeColorsTolerances = new ArrayList<>();

    public boolean isShape;
    public boolean isRestorArray;
    public boolean editing;
    public boolean placed;
    public boolean widget;
    public boolean needsRedraw;
    public Bundle savedState;
    public Bundle bezierState;
    public Bundle shapeStateOrig;
    public Bundle extras = new Bundle();
    public EditorElement anchor = this;

    public StickerElement() {
        super("sticker");
    }

    public StickerElement(String type) {
        super(type);
    }

    public boolean isImage() {
        return false;
    }

    public Bitmap getBitmap() { return bitmap; }

    public void setBitmap(Bitmap bitmap, boolean keepSize) {
        this.bitmap = bitmap;
        if (!keepSize && bitmap != null && width > 0) {
            // keep the width, take the bitmap's aspect
            float cy = getCenterY();
            // With keepSize false and a known width, height follows the bitmap's aspect and the
            // vertical centre stays put: width 200 with a 400x300 bitmap gives height 150.
            // Math.max(1, ...) avoids dividing by zero for a zero-wide bitmap.
            height = width * bitmap.getHeight() / (float) Math.max(1, bitmap.getWidth());
            y = cy - height / 2f;
        }
        needsRedraw = true;
    }

    /** A reloaded copy of the same image: the sticker keeps its box. */
    public void applyBitmap(Bitmap bitmap, boolean keepSize) {
        setBitmap(bitmap, true);
    }

    /** Loads the bitmap from a file and takes the given size (0 keeps the current one). */
    public void setImage(String path, boolean keepSize, float w, float h) {
        sourceUri = path;
        // With no path, or when decoding gives null, the old bitmap stays and only sourceUri
        // changes.
        Bitmap b = path != null ? pe.ViewUtils.decodeFile(1, path) : null;
        if (b != null) bitmap = b;
        // Size changes only with keepSize false and both w and h above 0. The centre is kept, so
        // the box grows or shrinks around it.
        if (!keepSize && w > 0 && h > 0) {
            float cx = getCenterX();
            float cy = getCenterY();
            width = w;
            height = h;
            x = cx - w / 2f;
            y = cy - h / 2f;
        }
        needsRedraw = true;
    }

    public void updateImage(String path, boolean keepSize, int w, int h) {
        setImage(path, keepSize, w, h);
    }

    public void setSourceFile(String path) { sourceUri = path; }

    /** A re-rendered image (an edited shape): the new file and size, the centre kept. */
    public void setSourceFile(String path, boolean keepCentre, int w, int h) {
        float cx = getCenterX();
        float cy = getCenterY();
        // keepSize is true here, so setImage leaves the box alone and the new size is set below.
        // With keepCentre false, x and y are not touched, so the top-left corner holds instead of
        // the centre.
        setImage(path, true, 0, 0);
        if (w > 0 && h > 0) {
            width = w;
            height = h;
        }
        if (keepCentre) {
            setCenterX(cx);
            setCenterY(cy);
        }
    }

    public RectF s() { return crop; }

    /**
     * The rect is copied, so later changes to the caller's rect do not move the crop.
     */
    public void setCrop(RectF rect) { crop = new RectF(rect); }

    public void markDirty() { needsRedraw = true; }

    public void saveBezierState(Bundle state) { bezierState = state; }

    public void restoreState(Bundle state) { savedState = state; }

    public Gradient getGradient() { return gradient; }

    public void setGradient(Gradient g) {
        gradient = g;
        // A null gradient returns the fill to solid (1).
        fillType = g != null ? 2 : 1;
    }

    /**
     * Anything that is not a Gradient, null included, clears the gradient.
     */
    public void setGradient(Object g) { setGradient(g instanceof Gradient ? (Gradient) g : null); }

    public void setTint(boolean enabled, int color) {
        tintEnabled = enabled;
        tintColor = color;
        // The stored gradient stays, but fillType goes back to solid, so drawImage skips the
        // gradient fill unless a texture is set.
        fillType = 1;
    }

    /**
     * These setters round to whole percents, so 12.5f becomes 13.
     */
    public void setBrightness(float v) { brightness = Math.round(v); }
    public void setContrast(float v) { contrast = Math.round(v); }
    public void setSaturation(float v) { saturation = Math.round(v); }
    public void setRotation(int rx, int ry) { rotateX = rx; rotateY = ry; }

    public void setStrokeEnabled(boolean e) { strokeEnabled = e; }
    public void setStrokeColor(int c) { strokeColor = c; }
    public void setStrokeWidth(float w) { strokeWidth = Math.round(w); }

    public void setShadowEnabled(boolean e) { shadowEnabled = e; }
    public void setShadowColor(int c) { shadowColor = c; }

    public void setShadowBlurRadius(float r) {
        shadowRadius = r;
        // Keeps all three names of the blur equal: 12.6 gives shadowRadius 12.6 and 13 for both
        // int names.
        shadowBlurRadius = Math.round(r);
        shadowBlur = shadowBlurRadius;
    }

    public void setShadowOffsetX(float dx) { shadowDx = dx; shadowOffsetX = Math.round(dx); }
    public void setShadowOffsetY(float dy) { shadowDy = dy; shadowOffsetY = Math.round(dy); }

    // inner shadow
    // the inner shadow menu passes its slider values in this order
    public void setShadow(int blur, int dx, int dy, int color, boolean enabled) {
        // Forwards to the float form; only the inner shadow fields change.
        setShadow((float) blur, (float) dx, (float) dy, color, enabled);
    }

    public void setShadow(float blur, float dx, float dy, int color, boolean enabled) {
        innerShadowBlur = blur;
        innerShadowDx = dx;
        innerShadowDy = dy;
        innerShadowColor = color;
        innerShadowEnabled = enabled;
    }

    public void applyChanges() { needsRedraw = true; }

    public void applyEmboss(int angle, int intensity, boolean enabled, int ambient, int hardness, int bevel) {
        embossEnabled = enabled;
        embossIntensity = intensity;
        embossAmbient = ambient;
        embossHardness = hardness;
        embossBevel = bevel;
        embossAngle = angle;
    }

    public ImageSource getTexture() { return texture; }

    public void setTexture(ImageSource source, int scale, RectF portion, boolean maintainAspect, boolean isGradients) {
        texture = source;
        textureScale = scale;
        this.maintainAspect = maintainAspect;
    }

    public void refreshTexture() { needsRedraw = true; }

    public void offsetMask(float dx, float dy) {
        // Offsets are added, so repeated drags accumulate.
        maskOffsetX += dx;
        maskOffsetY += dy;
    }

    public void resetColorMask() { needsRedraw = true; }

    // the image without the removed colours is made again from the list on the next draw
    public void resetColorTolerance() { needsRedraw = true; }

    public void resetRemoveColorState() {
        removeColorEnabled = false;
        removeColorBlur = 0;
        // A fresh list is made instead of clearing the old one, so a list handed out earlier keeps
        // its entries.
        removeColorsTolerances = new ArrayList<>();
    }

    public void restoreRemoveColor(ArrayList<ColorTolerance> tolerances, int blur, boolean enabled) {
        // The given list is copied, so the caller's later edits do not reach this sticker; null
        // gives an empty list.
        removeColorsTolerances = tolerances != null ? new ArrayList<>(tolerances) : new ArrayList<>();
        removeColorBlur = blur;
        removeColorEnabled = enabled;
    }

    @Override
    public void refresh() { needsRedraw = true; }

    public ColorMatrixColorFilter buildColorFilter() {
        // When every setting is neutral this returns null, and the paint draws the bitmap
        // unfiltered.
        if (brightness == 0 && contrast == 0 && saturation == 0 && (!hueEnabled || hue == 0)) return null;
        ColorMatrix m = new ColorMatrix();
        // Rotates by the same angle about the red, green and blue axes, one after another.
        if (hueEnabled && hue != 0) {
            ColorMatrix h = new ColorMatrix();
            h.setRotate(0, hue);
            h.setRotate(1, hue);
            h.setRotate(2, hue);
            m.postConcat(h);
        }
        // Example: contrast 50 and brightness 20 give c = 1.5 and t = (1 - 1.5) * 128 + 20 * 2.55
        // = -64 + 51 = -13, so each channel becomes 1.5 * v - 13. Scaling about 128 leaves
        // mid-grey fixed when brightness is 0.
        float c = 1f + contrast / 100f;
        float t = (1f - c) * 128f + brightness * 2.55f;
        m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
        ColorMatrix s = new ColorMatrix();
        // Saturation 0 gives setSaturation(1), which leaves colours unchanged; -100 gives 0, which
        // is greyscale.
        s.setSaturation(1f + saturation / 100f);
        m.postConcat(s);
        return new ColorMatrixColorFilter(m);
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        // Nothing is drawn for a missing or recycled bitmap.
        if (bitmap == null || bitmap.isRecycled()) return;
        Bitmap source = bitmap;
        // the removed colours are transparent wherever the image is drawn (shadows and 3D too)
        if (removeColorEnabled && !removeColorsTolerances.isEmpty()) bitmap = colorRemoved();
        try {
            drawLayers(canvas, paint);
        } finally {
            bitmap = source;
        }
    }

    /**
     * Cache of the last colour-removed copy, paired with the key it was built for.
     */
    private Bitmap removedBitmap;
    private String removedKey;

    /**
     * The image with each listed colour made transparent: pixels within the colour's tolerance
     * (stored 0..1000 of the largest RGB distance) go, the smooth edge fades those just outside.
     */
    private Bitmap colorRemoved() {
        // The key joins the source bitmap's identity, the blur and each colour:tolerance pair in
        // list order. A change to any of these, or a different bitmap object, builds a fresh copy.
        StringBuilder key = new StringBuilder().append(System.identityHashCode(bitmap)).append('/').append(removeColorBlur);
        for (ColorTolerance t : removeColorsTolerances) key.append('/').append(t.color).append(':').append(t.tolerance);
        if (removedBitmap != null && key.toString().equals(removedKey)) return removedBitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // About the distance from black to white, sqrt(3 * 255^2).
        float maxDistance = 441.7f;
        // The blur sets the width of the fade band: blur 20 gives 20 / 20 * 441.7 / 4 ≈ 110.4.
        float edge = removeColorBlur / 20f * maxDistance / 4f;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float keep = 1f;
            for (ColorTolerance t : removeColorsTolerances) {
                float dr = Color.red(c) - Color.red(t.color);
                float dg = Color.green(c) - Color.green(t.color);
                float db = Color.blue(c) - Color.blue(t.color);
                float d = (float) Math.sqrt(dr * dr + dg * dg + db * db);
                float limit = t.tolerance / 1000f * maxDistance;
                // Example: tolerance 100 gives limit 44.17. With edge 110.4, a pixel at distance
                // 100 gets k = (100 - 44.17) / 110.4 ≈ 0.51; at 44 it gets 0, and past 154.6 it
                // gets 1. Blur 0 makes edge 0, so the cut is hard.
                float k = d <= limit ? 0f : (edge > 0 && d < limit + edge ? (d - limit) / edge : 1f);
                // With several colours the pixel keeps the smallest factor, so the closest match
                // decides.
                keep = Math.min(keep, k);
            }
            // Only the alpha is scaled and the RGB bits stay; pixels kept in full are not
            // rewritten.
            if (keep < 1f) px[i] = (Math.round(Color.alpha(c) * keep) << 24) | (c & 0xFFFFFF);
        }
        removedBitmap = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        removedKey = key.toString();
        return removedBitmap;
    }

    private void drawLayers(Canvas canvas, Paint paint) {
        // restoreToCount undoes the tilt, so it applies only to the image and emboss and does not
        // carry over to later drawing on the canvas.
        int tilt = canvas.save();
        Effects.tilt(canvas, rotateX, rotateY, width / 2f, height / 2f);
        drawImage(canvas, paint);
        if (embossEnabled) {
            // The emboss works from the cropped image redrawn at box size into a mask, after the
            // image itself is drawn.
            Bitmap mask = Effects.newMask(Math.round(width), Math.round(height));
            new Canvas(mask).drawBitmap(bitmap, cropRect(), new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            Effects.emboss(canvas, mask, embossAngle, embossIntensity, embossAmbient, embossHardness, embossBevel);
        }
        canvas.restoreToCount(tilt);
    }

    private Rect cropRect() {
        // Turns the crop percentages into pixels: crop 10,0,90,100 on a 400x300 bitmap gives
        // 40,0,360,300.
        return new Rect(Math.round(crop.left / 100f * bitmap.getWidth()), Math.round(crop.top / 100f * bitmap.getHeight()),
                Math.round(crop.right / 100f * bitmap.getWidth()), Math.round(crop.bottom / 100f * bitmap.getHeight()));
    }

    private void drawImage(Canvas canvas, Paint paint) {
        Rect src = cropRect();
        RectF dst = new RectF(0, 0, width, height);
        // Draw order sets the stacking: shadow lowest, then extrusion, then stroke, then the image
        // on top.
        if (shadowEnabled) drawShadow(canvas, src, dst);
        if (isThreeDEnabled && threeDDepth > 0) drawExtrusion(canvas, src, dst);
        if (strokeEnabled && strokeWidth > 0) drawStroke(canvas, src, dst);
        android.graphics.Shader textureFill = Effects.textureShader(texture, null, textureScale, maintainAspect, width, height);
        // && binds before ||, so a non-null texture shader fills whatever fillType is, and a
        // gradient fills only with fillType 2. When both are present the texture is used.
        if (fillType == 2 && gradient != null || textureFill != null) {
            // gradient or texture in the sticker's own shape
            int layer = canvas.saveLayer(dst, null);
            canvas.drawBitmap(bitmap, src, dst, paint);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setShader(textureFill != null ? textureFill : gradient.createShader(dst));
            // SRC_IN keeps the fill only where the bitmap has alpha, replacing the bitmap's
            // colours with the shader's.
            fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawRect(dst, fill);
            // Drawn inside the layer because drawInnerShadow's SRC_ATOP needs the sticker's pixels
            // beneath it.
            if (innerShadowEnabled) drawInnerShadow(canvas, src, dst);
            canvas.restoreToCount(layer);
            return;
        }
        if (tintEnabled) {
            // SRC_IN paints every visible pixel in the tint colour with that pixel's own alpha;
            // the tint takes the place of buildColorFilter.
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        } else {
            paint.setColorFilter(buildColorFilter());
        }
        if (innerShadowEnabled) {
            // A layer here too, so that SRC_ATOP limits the inner shadow to the sticker.
            int layer = canvas.saveLayer(dst, null);
            canvas.drawBitmap(bitmap, src, dst, paint);
            drawInnerShadow(canvas, src, dst);
            canvas.restoreToCount(layer);
        } else {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /**
     * 3D extrusion: the shape repeated behind the sticker out to the depth, toward the X/Y
     * rotation (perspective view) or the oblique angle (0 right, counter-clockwise), in the depth
     * colour or gradient (automatic: the sticker's own colours), darkened; lighting shades it.
     */
    private void drawExtrusion(Canvas canvas, Rect src, RectF dst) {
        double dirX;
        double dirY;
        // Oblique view: angle 45 gives dirX 0.71 and dirY -0.71, which points up and to the right
        // because canvas y grows downward.
        if (threeDViewType == 3) {
            dirX = Math.cos(Math.toRadians(threeDObliqueAngle));
            dirY = -Math.sin(Math.toRadians(threeDObliqueAngle));
        } else {
            // Perspective view: rotation Y of 30 gives dirX -0.5, and rotation X of 30 gives dirY
            // 0.5.
            dirX = -Math.sin(Math.toRadians(threeDRotationY));
            dirY = Math.sin(Math.toRadians(threeDRotationX));
        }
        float darken = 1f - threeDDepthDarken / 100f;
        if (isThreeDLightingEnabled) {
            // the side facing away from the light gets the light's shadow share
            double facing = dirX * Math.cos(Math.toRadians(threeDLightAngle)) - dirY * Math.sin(Math.toRadians(threeDLightAngle));
            // When facing < 0 the factor is multiplied by 1 - shadow/100 (0.7 * 0.6 = 0.42 for
            // shadow 40). Otherwise it is multiplied by 1 + intensity/400 (0.7 * 1.2 = 0.84 for
            // intensity 80). The result is then clamped to 0..1.
            darken *= 1f - (facing < 0 ? threeDLightingShadow : -threeDLightingIntensity / 4f) / 100f;
        }
        darken = Math.max(0f, Math.min(1f, darken));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap shape = null;
        // Automatic colour keeps the sticker's own colours, scaled by the factor, with alpha
        // untouched.
        if (isThreeDDepthColorAutomatic) {
            ColorMatrix m = new ColorMatrix();
            m.setScale(darken, darken, darken, 1f);
            p.setColorFilter(new ColorMatrixColorFilter(m));
        } else {
            // Otherwise only the shape is used, as an alpha mask painted with the paint's colour
            // or shader.
            shape = bitmap.extractAlpha();
            if (threeDDepthFillType == 2 && threeDDepthGradientFill != null) {
                p.setShader(threeDDepthGradientFill.createShader(dst));
            }
            int c = threeDDepthColorFill;
            // The depth colour's channels are darkened and its alpha is kept.
            p.setColor(Color.argb(Color.alpha(c), Math.round(Color.red(c) * darken), Math.round(Color.green(c) * darken), Math.round(Color.blue(c) * darken)));
        }
        // Between 1 and 80 copies: depth 25 draws 25 copies 1 px apart, and depth 200 draws 80
        // copies 2.5 px apart.
        int steps = Math.max(1, Math.min(threeDDepth, 80));
        // The farthest copy is drawn first so each nearer one covers it, and the image drawn
        // afterwards covers them all.
        for (int i = steps; i >= 1; i--) {
            float d = threeDDepth * i / (float) steps;
            RectF r = new RectF(dst);
            r.offset((float) dirX * d, (float) dirY * d);
            canvas.drawBitmap(shape != null ? shape : bitmap, src, r, p);
        }
        // Only the extracted mask is recycled; the sticker's own bitmap is kept.
        if (shape != null) shape.recycle();
    }

    /** Drop shadow: the sticker's shape in the shadow colour, blurred, under it at the offset. */
    private void drawShadow(Canvas canvas, Rect src, RectF dst) {
        // extractAlpha gives only the shape, so the paint colour is what shows; the mask is
        // recycled after its single draw.
        Bitmap shape = bitmap.extractAlpha();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColor(shadowColor);
        // A radius of 0 draws a sharp, unblurred shadow.
        if (shadowRadius > 0) p.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        RectF d = new RectF(dst);
        d.offset(shadowDx, shadowDy);
        canvas.drawBitmap(shape, src, d, p);
        shape.recycle();
    }

    /**
     * The outline under the image, centred on the shape's edge as a text's stroke is: the shape's
     * alpha in the stroke colour, moved around out to half the width, on one layer for the alpha.
     */
    private void drawStroke(Canvas canvas, Rect src, RectF dst) {
        Bitmap shape = bitmap.extractAlpha();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Copies are drawn opaque and the layer applies the colour's alpha once, so overlapping
        // copies do not build up a darker rim.
        p.setColor(strokeColor | 0xFF000000);
        float r = strokeWidth / 2f;
        RectF bounds = new RectF(dst);
        // The layer is grown by half the width plus 1 px so the outermost copies are not clipped.
        bounds.inset(-r - 1, -r - 1);
        int layer = canvas.saveLayerAlpha(bounds, Color.alpha(strokeColor));
        // Rings are drawn every 2 px from half the width inward, each in 18 directions. Width 8
        // gives rings at 4 and 2 (36 draws); width 3 gives only the ring at 1.5.
        for (float d = r; d > 0; d -= 2) {
            for (int a = 0; a < 360; a += 20) {
                RectF o = new RectF(dst);
                o.offset(d * (float) Math.cos(Math.toRadians(a)), d * (float) Math.sin(Math.toRadians(a)));
                canvas.drawBitmap(shape, src, o, p);
            }
        }
        canvas.restoreToCount(layer);
        shape.recycle();
    }

    /**
     * Inner shadow: the outside of the shape, moved by the offset and blurred, kept only where the
     * sticker is (drawn onto the sticker's own layer).
     */
    private void drawInnerShadow(Canvas canvas, Rect src, RectF dst) {
        // At least 1 px each way, because createBitmap rejects a zero size.
        int w = Math.max(1, Math.round(dst.width()));
        int h = Math.max(1, Math.round(dst.height()));
        Bitmap outside = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(outside);
        // Fills everything with black, then cuts the sticker's shape out at the inner-shadow
        // offset, leaving only the outside.
        c.drawColor(Color.BLACK);
        Paint cut = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(bitmap, src, new RectF(innerShadowDx, innerShadowDy, w + innerShadowDx, h + innerShadowDy), cut);
        Bitmap shape = outside.extractAlpha();
        outside.recycle();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColor(innerShadowColor);
        if (innerShadowBlur > 0) p.setMaskFilter(new BlurMaskFilter(innerShadowBlur, BlurMaskFilter.Blur.NORMAL));
        // SRC_ATOP draws only where the layer already holds the sticker, so the blurred outside
        // shows just inside its edge.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // A null src maps the whole offscreen bitmap onto the box.
        canvas.drawBitmap(shape, null, dst, p);
        shape.recycle();
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            writeBase(o);
            o.put("image", isImage());
            o.put("uid", uid);
            o.put("source_uri", sourceUri);
            // The crop is saved as one "l,t,r,b" string of floats, which fromJson splits back
            // apart.
            o.put("crop", crop.left + "," + crop.top + "," + crop.right + "," + crop.bottom);
            o.put("tint_enabled", tintEnabled);
            o.put("tint_color", tintColor);
            o.put("fill_type", fillType);
            // The gradient and texture are written only when set; fromJson reads a missing one as
            // no gradient or a new empty ImageSource.
            if (gradient != null) o.put("gradient", gradient.serialize());
            o.put("brightness", brightness);
            o.put("contrast", contrast);
            o.put("saturation", saturation);
            o.put("hue", hue);
            o.put("hue_enabled", hueEnabled);
            o.put("stroke_enabled", strokeEnabled);
            o.put("stroke_color", strokeColor);
            o.put("stroke_width", strokeWidth);
            o.put("shadow_enabled", shadowEnabled);
            o.put("shadow_color", shadowColor);
            o.put("shadow_opacity", shadowOpacity);
            o.put("shadow_radius", shadowRadius);
            o.put("shadow_dx", shadowDx);
            o.put("shadow_dy", shadowDy);
            o.put("inner_shadow_enabled", innerShadowEnabled);
            o.put("inner_shadow_color", innerShadowColor);
            o.put("inner_shadow_blur", innerShadowBlur);
            o.put("inner_shadow_dx", innerShadowDx);
            o.put("inner_shadow_dy", innerShadowDy);
            o.put("emboss_enabled", embossEnabled);
            o.put("emboss_intensity", embossIntensity);
            o.put("emboss_ambient", embossAmbient);
            o.put("emboss_hardness", embossHardness);
            o.put("emboss_bevel", embossBevel);
            o.put("emboss_angle", embossAngle);
            o.put("rotate_x", rotateX);
            o.put("rotate_y", rotateY);
            o.put("three_d_enabled", isThreeDEnabled);
            o.put("three_d_depth", threeDDepth);
            o.put("three_d_view_type", threeDViewType);
            o.put("three_d_depth_darken", threeDDepthDarken);
            o.put("three_d_depth_fill_type", threeDDepthFillType);
            o.put("three_d_depth_color_fill", threeDDepthColorFill);
            if (threeDDepthGradientFill != null) o.put("three_d_depth_gradient", threeDDepthGradientFill.serialize());
            o.put("three_d_depth_color_automatic", isThreeDDepthColorAutomatic);
            o.put("three_d_stroke_include", isThreeDStrokeInclude);
            o.put("three_d_rotation_x", threeDRotationX);
            o.put("three_d_rotation_y", threeDRotationY);
            o.put("three_d_oblique_angle", threeDObliqueAngle);
            o.put("three_d_lighting_enabled", isThreeDLightingEnabled);
            o.put("three_d_light_angle", threeDLightAngle);
            o.put("three_d_lighting_intensity", threeDLightingIntensity);
            o.put("three_d_lighting_shadow", threeDLightingShadow);
            o.put("three_d_lighting_specular_hardness", threeDLightingSpecularHardness);
            if (texture != null) o.put("texture", texture.toJson());
            o.put("texture_scale", textureScale);
            o.put("texture_maintain_aspect", maintainAspect);
            o.put("remove_color_enabled", removeColorEnabled);
            o.put("remove_color_blur", removeColorBlur);
            JSONArray tol = new JSONArray();
            // Each tolerance is saved as "color:tolerance". The colour int may be negative, and
            // fromJson's split on ':' still yields two parts.
            for (ColorTolerance t : removeColorsTolerances) tol.put(t.color + ":" + t.tolerance);
            o.put("remove_colors", tol);
            o.put("is_shape", isShape);
            // An ImageElement's content placement is saved in the same object.
            if (this instanceof ImageElement) {
                ImageElement image = (ImageElement) this;
                o.put("content_offset_x", image.contentOffsetX);
                o.put("content_offset_y", image.contentOffsetY);
                o.put("content_scale", image.contentScale);
            }
        } catch (JSONException e) {
            // only plain values are written
        }
        return o;
    }

    public static StickerElement fromJson(JSONObject o) {
        // The "image" flag picks the class, so the content placement can be read back below.
        StickerElement s = o.optBoolean("image", false) ? new ImageElement() : new StickerElement();
        s.readBase(o);
        if (s.type == null) s.type = "sticker";
        // The has check gives null when the key is missing.
        s.uid = o.has("uid") ? o.optString("uid", null) : null;
        s.sourceUri = o.has("source_uri") ? o.optString("source_uri", null) : null;
        String[] c = o.optString("crop", "0,0,100,100").split(",");
        // Any other number of parts keeps the full default crop; a part that is not a number makes
        // parseFloat throw NumberFormatException.
        if (c.length == 4) {
            s.crop = new RectF(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]));
        }
        s.tintEnabled = o.optBoolean("tint_enabled");
        s.tintColor = o.optInt("tint_color", Color.BLACK);
        s.fillType = o.optInt("fill_type", 1);
        s.gradient = TextElement.gradientOf(o, "gradient");
        s.brightness = o.optInt("brightness");
        s.contrast = o.optInt("contrast");
        s.saturation = o.optInt("saturation");
        s.hue = (float) o.optDouble("hue", 0);
        s.hueEnabled = o.optBoolean("hue_enabled");
        s.strokeEnabled = o.optBoolean("stroke_enabled");
        s.strokeColor = o.optInt("stroke_color", Color.BLACK);
        s.strokeWidth = o.optInt("stroke_width", 2);
        s.shadowEnabled = o.optBoolean("shadow_enabled");
        s.shadowColor = o.optInt("shadow_color", Color.BLACK);
        s.shadowOpacity = o.optInt("shadow_opacity", 50);
        // Loaded through the setters so the float and int names of the shadow agree afterwards.
        s.setShadowBlurRadius((float) o.optDouble("shadow_radius", 15));
        s.setShadowOffsetX((float) o.optDouble("shadow_dx", 8));
        s.setShadowOffsetY((float) o.optDouble("shadow_dy", 8));
        s.innerShadowEnabled = o.optBoolean("inner_shadow_enabled");
        s.innerShadowColor = o.optInt("inner_shadow_color", Color.BLACK);
        s.innerShadowBlur = (float) o.optDouble("inner_shadow_blur", 4);
        s.innerShadowDx = (float) o.optDouble("inner_shadow_dx", 2);
        s.innerShadowDy = (float) o.optDouble("inner_shadow_dy", 2);
        s.embossEnabled = o.optBoolean("emboss_enabled");
        s.embossIntensity = o.optInt("emboss_intensity", 50);
        s.embossAmbient = o.optInt("emboss_ambient", 50);
        s.embossHardness = o.optInt("emboss_hardness", 50);
        s.embossBevel = o.optInt("emboss_bevel", 50);
        s.embossAngle = o.optInt("emboss_angle", 90);
        s.rotateX = o.optInt("rotate_x");
        s.rotateY = o.optInt("rotate_y");
        s.isThreeDEnabled = o.optBoolean("three_d_enabled");
        s.threeDDepth = o.optInt("three_d_depth", 25);
        s.threeDViewType = o.optInt("three_d_view_type", 1);
        s.threeDDepthDarken = o.optInt("three_d_depth_darken", 30);
        s.threeDDepthFillType = o.optInt("three_d_depth_fill_type", 1);
        s.threeDDepthColorFill = o.optInt("three_d_depth_color_fill", Color.BLUE);
        s.threeDDepthGradientFill = TextElement.gradientOf(o, "three_d_depth_gradient");
        s.isThreeDDepthColorAutomatic = o.optBoolean("three_d_depth_color_automatic", true);
        s.isThreeDStrokeInclude = o.optBoolean("three_d_stroke_include");
        s.threeDRotationX = o.optInt("three_d_rotation_x");
        s.threeDRotationY = o.optInt("three_d_rotation_y");
        s.threeDObliqueAngle = o.optInt("three_d_oblique_angle", 45);
        s.isThreeDLightingEnabled = o.optBoolean("three_d_lighting_enabled");
        s.threeDLightAngle = o.optInt("three_d_light_angle", 90);
        s.threeDLightingIntensity = o.optInt("three_d_lighting_intensity", 80);
        s.threeDLightingShadow = o.optInt("three_d_lighting_shadow", 40);
        s.threeDLightingSpecularHardness = o.optInt("three_d_lighting_specular_hardness", 50);
        ImageSource texture = ImageSource.fromJson(o.optString("texture", null));
        // A null from ImageSource.fromJson becomes a new empty ImageSource, so texture is not left
        // null.
        s.texture = texture != null ? texture : new ImageSource();
        s.textureScale = o.optInt("texture_scale", 10);
        s.maintainAspect = o.optBoolean("texture_maintain_aspect", true);
        s.removeColorEnabled = o.optBoolean("remove_color_enabled");
        s.removeColorBlur = o.optInt("remove_color_blur");
        JSONArray tol = o.optJSONArray("remove_colors");
        if (tol != null) {
            for (int i = 0; i < tol.length(); i++) {
                String[] v = tol.optString(i).split(":");
                // Entries without exactly one ':' are skipped; loaded entries are appended to the
                // empty list the new sticker starts with.
                if (v.length == 2) s.removeColorsTolerances.add(new ColorTolerance(Integer.parseInt(v[0]), Integer.parseInt(v[1])));
            }
        }
        s.isShape = o.optBoolean("is_shape");
        if (s instanceof ImageElement) {
            ImageElement image = (ImageElement) s;
            image.contentOffsetX = (float) o.optDouble("content_offset_x", 0);
            image.contentOffsetY = (float) o.optDouble("content_offset_y", 0);
            image.contentScale = (float) o.optDouble("content_scale", 1);
        }
        return s;
    }
}
