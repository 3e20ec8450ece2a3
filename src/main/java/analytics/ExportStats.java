/*
 * logExportSize writes each export's size to logcat. recordExport increments a per-install counter
 * and stores the latest size in private shared preferences.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Counts exports per install and logs the size of each one. */
public final class ExportStats {
    private static final String PREFS = "export_stats";

    private ExportStats() {
    }

    public static void logExportSize(int width, int height, String tag) {
        Log.i("ExportStats", tag + " " + width + "x" + height);
    }

    public static void recordExport(Activity activity, int width, int height) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Reads and then writes, so a first export turns the missing count (default 0) into 1.
        // apply writes in the background.
        prefs.edit().putInt("export_count", prefs.getInt("export_count", 0) + 1)
                .putString("last_export_size", width + "x" + height).apply();
    }
}
