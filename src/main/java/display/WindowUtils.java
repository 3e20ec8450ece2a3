package display;

import android.os.Build;
import android.view.WindowManager;

/** Window attributes for edge-to-edge screens. */
public final class WindowUtils {
    private WindowUtils() {
    }

    /** Content may extend into the display cutout on the short edges. */
    public static void updateAttributes(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
