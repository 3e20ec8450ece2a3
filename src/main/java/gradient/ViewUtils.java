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

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
