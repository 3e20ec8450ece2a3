/*
 * Loads the image for one frame slot. When the bitmap arrives, it builds an image element from the
 * saved sticker content, copies that content's properties onto it and installs it as the slot's
 * image. Success and error both decrement the activity's pending sticker load counter once per
 * callback.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;

import element.EditorElement;
import element.FrameElement;
import element.FrameSlot;
import element.ImageElement;

import element.StickerElement;

import util.ElementUtils;
import util.ImageLoadListener;

/**
 * Applies a loaded image to a frame slot on the main thread.
 */
class EditorActivity$14 implements ImageLoadListener {
    final EditorActivity activity;
    final StickerElement content;
    final FrameElement frame;
    final FrameSlot slot;

    public EditorActivity$14(EditorActivity activity, StickerElement content, FrameElement frame, FrameSlot slot) {
        this.activity = activity;
        this.content = content;
        this.frame = frame;
        this.slot = slot;
    }

    @Override
    public void onImageError(@NonNull Exception e, @NonNull String filePath) {
        // On error the slot keeps whatever image it had; only the counter changes.
        EditorActivity.getPendingStickerLoads(activity).decrementAndGet();
    }

    @Override
    public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String filePath) {
        Handler mainHandler = EditorActivity.getMainHandler(activity);
        // The slot and the view are changed inside a task posted to the activity's main handler,
        // not in the callback itself.
        mainHandler.post(() -> {
            try {
                EditorElement element = frame.element;
                ImageElement image = ElementUtils.createImageElement(content);
                image.setBitmap(bitmap, false);
                ElementUtils.applyContentProperties(image, content);
                // The view is invalidated before slot.refresh, so a redraw is already requested by
                // the time the slot updates.
                slot.imageElement = image;
                EditorActivity.getLogoEditorView(activity).invalidate();
                slot.refresh();
            } finally {
                EditorActivity.getPendingStickerLoads(activity).decrementAndGet();
            }
        });
    }
}
