/*
 * Shows Android toasts, skipping the call when the context is null; showToast forwards to show.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user; nothing is shown without a context. */
public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * Duration comes before the message, e.g. show(ctx, Toast.LENGTH_LONG, text).
     */
    public static void show(Context context, int duration, String message) {
        if (context != null) Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int messageRes) {
        if (context != null) Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int duration, String message) {
        show(context, duration, message);
    }
}
