package element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.sk.businesscardmaker.MainApplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import media.ImageSource;

/**
 * Drawing of the effects the option menus set on texts and stickers: the 3D tilt, light and shade
 * inside the shape's edge (inner shadow, emboss) and the texture fill. The shape comes as an
 * ALPHA_8 mask of the element's box; drawn with a paint, a mask takes the paint's colour.
 */
final class Effects {

    private static final Map<String, Bitmap> textures = new HashMap<>();

    private Effects() {
    }

    /** Tilts what is drawn next about the X and Y axes through (cx, cy). */
    static void tilt(Canvas canvas, float rx, float ry, float cx, float cy) {
        if (rx == 0f && ry == 0f) return;
        Camera camera = new Camera();
        camera.rotateX(rx);
        camera.rotateY(ry);
        Matrix m = new Matrix();
        camera.getMatrix(m);
        m.preTranslate(-cx, -cy);
        m.postTranslate(cx, cy);
        canvas.concat(m);
    }

    static Bitmap newMask(int w, int h) {
        return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ALPHA_8);
    }

    static void drawMask(Canvas canvas, Bitmap mask, int color, float blur) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        if (blur > 0f) p.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(mask, 0, 0, p);
    }

    /** A band of colour inside the shape's edge, on the side the offset (dx, dy) points away from. */
    static void innerEdge(Canvas canvas, Bitmap mask, int color, float blur, float dx, float dy) {
        int layer = canvas.saveLayer(null, null);
        drawMask(canvas, mask, color, 0f);
        Paint cut = new Paint(Paint.ANTI_ALIAS_FLAG);
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (blur > 0f) cut.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(mask, dx, dy, cut);
        canvas.restoreToCount(layer);
    }

    /**
     * Bevel lit from the angle (degrees): a highlight on the lit edges, shade on the others.
     * Intensity and ambient light are 0..100; hardness sharpens the edge, bevel widens it.
     */
    static void emboss(Canvas canvas, Bitmap mask, int angle, int intensity, int ambient, int hardness, int bevel) {
        double a = Math.toRadians(angle);
        float d = 1f + bevel / 10f;
        float lx = (float) Math.cos(a) * d;
        float ly = (float) -Math.sin(a) * d;
        float blur = 0.5f + d * (100 - hardness) / 100f;
        int light = Math.round(2.55f * intensity);
        int shade = Math.round(2.55f * intensity * (100 - ambient) / 100f);
        innerEdge(canvas, mask, Color.argb(light, 255, 255, 255), blur, -lx, -ly);
        innerEdge(canvas, mask, Color.argb(shade, 0, 0, 0), blur, lx, ly);
    }

    /** The texture image (its portion, in % of the image, when given) as a repeating fill of a w x h box, at scale x10 %. */
    static Shader textureShader(ImageSource source, RectF portion, int scale, boolean maintainAspect, float w, float h) {
        Bitmap b = texture(source);
        if (b == null || w <= 0 || h <= 0) return null;
        if (portion != null && (portion.left > 0 || portion.top > 0 || portion.right < 100 || portion.bottom < 100)) {
            int l = Math.round(portion.left / 100f * b.getWidth());
            int t = Math.round(portion.top / 100f * b.getHeight());
            int r = Math.max(l + 1, Math.round(portion.right / 100f * b.getWidth()));
            int btm = Math.max(t + 1, Math.round(portion.bottom / 100f * b.getHeight()));
            b = Bitmap.createBitmap(b, l, t, Math.min(r, b.getWidth()) - l, Math.min(btm, b.getHeight()) - t);
        }
        float f = Math.max(1, scale) / 10f;
        float sx = w / b.getWidth();
        float sy = h / b.getHeight();
        if (maintainAspect) sx = sy = Math.max(sx, sy);
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix m = new Matrix();
        m.setScale(sx * f, sy * f);
        shader.setLocalMatrix(m);
        return shader;
    }

    static synchronized Bitmap texture(ImageSource source) {
        if (source == null || !source.isValid()) return null;
        String key = source.kind + ":" + source.path;
        Bitmap b = textures.get(key);
        if (b != null && !b.isRecycled()) return b;
        try {
            if (source.kind == ImageSource.KIND_FILE) {
                b = pe.ViewUtils.decodeFile(1, source.path);
            } else {
                try (InputStream in = MainApplication.getInstance().getAssets().open(source.path)) {
                    b = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            b = null;
        }
        if (b != null) textures.put(key, b);
        return b;
    }
}
