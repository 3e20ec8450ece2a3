/*
 * Relays image loader results to an EditorActivity.BitmapCallback by posting each call to the
 * activity's main handler, so the callback runs on that handler's thread whatever thread the
 * loader reports from.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

class ImageLoadCallback implements util.ImageLoadListener {
    final EditorActivity activity;
    final EditorActivity.BitmapCallback callback;

    ImageLoadCallback(EditorActivity activity, EditorActivity.BitmapCallback callback) { this.activity = activity; this.callback = callback; }

    @Override public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String resourceName) {
        activity.getMainHandler().post(() -> callback.onLoaded(bitmap, resourceName));
    }

    @Override public void onImageError(@NonNull Exception exception, @NonNull String resourceName) {
        // The resource name is not passed on for errors.
        activity.getMainHandler().post(() -> callback.onError(exception));
    }

}
