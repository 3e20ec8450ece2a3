/*
 * Restores one saved sticker from its decoded bitmap. On the main thread, it rebuilds the element
 * through the editor view, using the saved uid and id, and hands the result to the activity to
 * finish applying. An error leaves the sticker out and only decrements the pending load counter.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;

import element.ImageElement;

import element.StickerElement;

import util.ImageLoadListener;

/**
 * Restores a saved sticker once its bitmap has been decoded.
 */
class EditorActivity$16 implements ImageLoadListener {
    final EditorActivity activity;
    final StickerElement ss;

    public EditorActivity$16(EditorActivity activity, StickerElement ss) {
        this.activity = activity;
        this.ss = ss;
    }

    @Override
    public void onImageError(@NonNull Exception e, @NonNull String filePath) {
        int stickerId = ss.id;
        e.getMessage();
        EditorActivity.getPendingStickerLoads(activity).decrementAndGet();
    }

    @Override
    public void onImageLoaded(@NonNull Bitmap decodedBitmap, @NonNull String filePath) {
        // Switch back to main thread using Handler
        Handler mainHandler = EditorActivity.getMainHandler(activity);
        mainHandler.post(() -> {
            try {
                // If the activity has been destroyed or is finishing by the time the task runs,
                // nothing is restored, but the finally block still decrements the counter.
                if (!EditorActivity.isActivityDestroyed(activity) && !activity.isFinishing()) {
                    // The saved uid and id are passed along with the sticker data so that the
                    // restored element keeps them.
                    ImageElement image = EditorActivity.getLogoEditorView(activity)
                            .restoreStickerWithId(decodedBitmap, ss.uid, ss.id, ss);
                    EditorActivity.applyRestoredSticker(activity, image, ss);
                }
            } finally {
                EditorActivity.getPendingStickerLoads(activity).decrementAndGet();
            }
        });
    }
}
