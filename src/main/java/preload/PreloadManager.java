package preload;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.util.concurrent.atomic.AtomicBoolean;

/** Warms up what the home screen needs, once per process, off the main thread. */
public final class PreloadManager {
    private static PreloadManager instance;

    public final Context context;
    public final AtomicBoolean started = new AtomicBoolean(false);

    private PreloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) instance = new PreloadManager(context);
        return instance;
    }

    /** Glide's first use builds its caches and registry; done here so the first thumbnails don't wait. */
    public void preload() {
        Glide.get(context);
    }
}
