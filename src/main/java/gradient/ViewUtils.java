package gradient;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public final class ViewUtils {

    public static final SecureRandom random = new SecureRandom();

    private ViewUtils() {
    }

    /** A file name that no earlier call gave: prefix, time and a random part. */
    public static String uniqueName(String prefix) {
        return prefix + "_" + System.currentTimeMillis() + "_" + Integer.toHexString(random.nextInt());
    }

    public static String createFileName(String prefix) {
        return uniqueName(prefix) + ".png";
    }

    /** A file for a finished image under the app's files, its folder made when missing. */
    public static File getOutputFile(android.content.Context context, String name) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The file a rendered shape is saved to; the sticker keeps its path, so it stays. */
    public static File getTempFile(android.content.Context context, String name) {
        return getOutputFile(context, name);
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        saveBitmap(bitmap, file);
    }

    /** The point at t along from-to, then past it by extra px in the same direction. */
    public static android.graphics.PointF pointOnLine(android.graphics.PointF from, float t, android.graphics.PointF to, float extra) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float len = (float) Math.hypot(dx, dy);
        float k = len == 0 ? 0 : extra / len;
        return new android.graphics.PointF(from.x + dx * (t + k), from.y + dy * (t + k));
    }

    /** p turned about centre by deg degrees. */
    public static android.graphics.PointF rotatePoint(android.graphics.PointF p, android.graphics.PointF centre, float deg) {
        double a = Math.toRadians(deg);
        float dx = p.x - centre.x;
        float dy = p.y - centre.y;
        return new android.graphics.PointF(centre.x + (float) (dx * Math.cos(a) - dy * Math.sin(a)),
                centre.y + (float) (dx * Math.sin(a) + dy * Math.cos(a)));
    }

    /** Moves p one px along a to b, so a shaft's end reaches under the head it meets. */
    public static void translateAlongLine(android.graphics.PointF p, android.graphics.PointF a, android.graphics.PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) return;
        p.offset(dx / len, dy / len);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
