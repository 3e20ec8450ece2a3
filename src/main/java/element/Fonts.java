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

    private Fonts() {
    }

    public static void init(Context context) {
        if (assets == null) assets = context.getApplicationContext().getAssets();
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
            } else if (assets != null) {
                tf = Typeface.createFromAsset(assets, path.startsWith("fonts/") ? path : "fonts/" + path);
            }
        } catch (Exception e) {
            tf = null;
        }
        if (tf == null) tf = Typeface.DEFAULT;
        cache.put(path, tf);
        return tf;
    }
}
