package pe;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Image size and sampled decoding for the background holder and the cropper; dp and percent-rect
 * helpers of the crop views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    public static int[] getAssetImageSize(Context context, String assetPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (Exception e) {
            return new int[]{0, 0};
        }
        return new int[]{o.outWidth, o.outHeight};
    }

    /** The largest power of two that keeps the image at least the requested size. */
    public static int calculateSampleSize(int w, int h, int reqW, int reqH) {
        int sample = 1;
        if (reqW <= 0 || reqH <= 0) return sample;
        while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH) sample *= 2;
        return sample;
    }

    public static Bitmap decodeFile(int sampleSize, String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (sampleSize >= 2) o.inSampleSize = sampleSize;
        return decode(path, o);
    }

    /** Reads the file as a stream; null when it can't be read. */
    private static Bitmap decode(String path, BitmapFactory.Options o) {
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (Exception e) {
            return null;
        }
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Mirrors a rect given in 0..100 percent space. */
    public static void flipRect(RectF rect, boolean horizontal, boolean vertical) {
        if (horizontal) {
            float left = rect.left;
            rect.left = 100f - rect.right;
            rect.right = 100f - left;
        }
        if (vertical) {
            float top = rect.top;
            rect.top = 100f - rect.bottom;
            rect.bottom = 100f - top;
        }
    }
}
