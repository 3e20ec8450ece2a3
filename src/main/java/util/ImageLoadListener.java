package util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Result of a background image load; called off the main thread.
 */
public interface ImageLoadListener {

    void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String path);

    void onImageError(@NonNull Exception e, @NonNull String path);
}
