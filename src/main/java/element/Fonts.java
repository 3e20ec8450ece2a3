package element;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of the elements by font path: an asset path ("fonts/...") or a downloaded file.
 * A font that can't be read falls back to the default typeface.
 */
public final class Fonts {

    private static final Map<String, Typeface> cache = new HashMap<>();
    private static AssetManager assets;
    private static final java.util.List<File> directories = new java.util.ArrayList<>();

    private Fonts() {
    }

    public static void init(Context context) {
        if (assets == null) assets = context.getApplicationContext().getAssets();
        addDirectory(new File(context.getFilesDir(), "fonts"));
    }

    /** A folder of downloaded fonts; a font named by its file name is looked up there first. */
    public static synchronized void addDirectory(File dir) {
        if (!directories.contains(dir)) directories.add(dir);
    }

    private static File downloaded(String name) {
        for (File dir : directories) {
            File f = new File(dir, new File(name).getName());
            if (f.isFile()) return f;
        }
        return null;
    }

    public static synchronized Typeface get(String path) {
        if (path == null || path.isEmpty() || "default".equals(path)) return Typeface.DEFAULT;
        Typeface cached = cache.get(path);
        if (cached != null) return cached;
        Typeface tf = null;
        try {
            File file = new File(path);
            if (file.isAbsolute()) {
                if (file.exists()) tf = Typeface.createFromFile(file);
            } else if (downloaded(path) != null) {
                tf = Typeface.createFromFile(downloaded(path));
            } else if (assets != null) {
                tf = Typeface.createFromAsset(assets, path.startsWith("fonts/") ? path : "fonts/" + path);
            }
        } catch (Exception e) {
            tf = null;
        }
        // a font not there yet (still downloading) is looked up again next time
        if (tf == null) return Typeface.DEFAULT;
        cache.put(path, tf);
        return tf;
    }
}
