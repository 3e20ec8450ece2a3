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

    public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        saveBitmap(bitmap, file);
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
