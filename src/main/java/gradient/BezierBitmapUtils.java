package gradient;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** The drawn part of a transparent image: its bounds and the image cropped to them. */
public final class BezierBitmapUtils {

    private BezierBitmapUtils() {
    }

    /** Bounds of the pixels that are not fully transparent; every side -1 when there are none. */
    public static Rect getContentBounds(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        int left = w, top = -1, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if ((row[x] >>> 24) == 0) continue;
                if (top == -1) top = y;
                bottom = y;
                if (x < left) left = x;
                if (x > right) right = x;
            }
        }
        if (top == -1) return new Rect(-1, -1, -1, -1);
        return new Rect(left, top, right + 1, bottom + 1);
    }

    public static Bitmap cropToBounds(Bitmap bitmap, Rect bounds) {
        if (bounds.width() <= 0 || bounds.height() <= 0) return null;
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
    }
}
