/*
 * Restores the content image of a whole frame, not a single slot, once its bitmap has loaded. The
 * frame is rebuilt through the editor view, then the saved content's properties are copied onto
 * the frame's image. The pending sticker load counter is decremented on error and on success.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;

import element.FrameElement;
import element.ImageElement;

import element.StickerElement;

import util.ElementUtils;
import util.ImageLoadListener;

class EditorActivity$15 implements ImageLoadListener {
    final EditorActivity activity;
    final FrameElement frame;
    final StickerElement content;

    public EditorActivity$15(EditorActivity activity, FrameElement frame, StickerElement content) {
        this.activity = activity;
        this.frame = frame;
        this.content = content;
    }

    @Override
    public void onImageError(@NonNull Exception e, @NonNull String path) {
        EditorActivity.getPendingStickerLoads(activity).decrementAndGet(); // Still need to decrement counter on error
    }

    @Override
    public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String path) {
        // Switch back to main thread using Handler
        Handler mainHandler = EditorActivity.getMainHandler(activity);
        // The restore runs in a task posted to the main handler, and the counter is decremented
        // inside that task, not when the callback fires.
        mainHandler.post(() -> {
            try {
                EditorActivity.getLogoEditorView(activity).restoreFrameContentWithId(frame, bitmap, content);
                ImageElement image = frame.getImage();
                // If the frame has no image after restoring, copying properties is skipped, but
                // the view is still redrawn and the counter still decremented.
                if (image != null) {
                    ElementUtils.applyContentProperties(image, content);
                }
                EditorActivity.getLogoEditorView(activity).invalidate();
            } finally {
                EditorActivity.getPendingStickerLoads(activity).decrementAndGet();
            }
        });
    }
}
