package pe;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sk.businesscardmaker.view.BackgroundImageHolder;

/**
 * Decodes a background image on the holder's executor and hands it to the holder on the main
 * thread, unless the holder shows another background by then.
 */
public class BitmapLoadTask implements Runnable {

    private final BackgroundImageHolder holder;
    private final BackgroundImage image;
    private final int width;
    private final int height;
    private final String path;

    public BitmapLoadTask(BackgroundImageHolder holder, BackgroundImage image, int width, int height, String path) {
        this.holder = holder;
        this.image = image;
        this.width = width;
        this.height = height;
        this.path = path;
    }

    @Override
    public void run() {
        Bitmap bitmap = holder.loadBitmap(image, width, height);
        // the holder's own post would wait until it is attached
        new Handler(Looper.getMainLooper()).post(() -> {
            if (holder.usedImage == image) holder.bitmap = bitmap;
            holder.loading = false;
            holder.invalidate();
        });
    }
}
