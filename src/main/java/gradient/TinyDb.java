/*
 * Keeps small values in the app's default SharedPreferences, and each put is written with apply().
 * String lists are stored as one joined string through getStringList and putStringList. addRecent
 * builds on both to keep a short list with the newest entry first, and getLastColors reads the
 * "last_colors" list back as ints. saveBitmap is a static PNG writer and needs no instance.
 */
package gradient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Small SharedPreferences wrapper; lists are kept as one string joined with "‚‗‚". */
public final class TinyDb {
    /**
     * Every stored list is joined and split on this text, so an entry that contains it would come
     * back as several entries.
     */
    private static final String LIST_SEPARATOR = "‚‗‚";

    public final Context context;
    public final SharedPreferences preferences;

    public TinyDb(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public ArrayList<String> getStringList(String key) {
        String joined = preferences.getString(key, "");
        // A missing key reads as empty and gives an empty list, not a list holding one empty
        // string.
        if (TextUtils.isEmpty(joined)) return new ArrayList<>();
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and addRecent removes
        // and inserts on the result.
        return new ArrayList<>(Arrays.asList(TextUtils.split(joined, LIST_SEPARATOR)));
    }

    public void putStringList(String key, ArrayList<String> list) {
        putString(key, TextUtils.join(LIST_SEPARATOR, list));
    }

    /** Puts a value first in a list of at most five, without repeats (recent colours, gradients). */
    public void addRecent(String key, String value) {
        ArrayList<String> list = getStringList(key);
        // Removing the value first keeps only one copy of it. For example, [a, b, c] with value b
        // becomes [b, a, c], and a sixth entry is dropped from the end.
        list.remove(value);
        list.add(0, value);
        while (list.size() > 5) list.remove(list.size() - 1);
        putStringList(key, list);
    }

    /** The colours last picked, newest first. */
    public ArrayList<Integer> getLastColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        for (String s : getStringList("last_colors")) {
            try {
                // Entries that are not integers are skipped, so one bad entry does not fail the
                // whole read.
                colors.add(Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
            }
        }
        return colors;
    }

    /** Writes the bitmap as PNG; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // Parent folders are made first; if that fails, opening the stream throws and the method
        // returns false.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports whether it succeeded; PNG is lossless, so the quality value is
            // ignored.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
