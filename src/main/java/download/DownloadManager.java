package download;

import android.graphics.Typeface;

/**
 * A font reference: the font's path (asset "fonts/..." or a file) and its typeface, loaded lazily.
 */
public class DownloadManager {

    public String path;
    public Typeface typeface;
    public boolean flag;

    public DownloadManager(String path, Typeface typeface, boolean flag) {
        this.path = path;
        this.typeface = typeface;
        this.flag = flag;
    }
}
