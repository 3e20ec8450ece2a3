/*
 * Counts the results of one batch of image reloads for a logo view and redraws the view once the
 * batch is done. Each task gets its own callback, but all callbacks of a batch share the same
 * one-element success and completion arrays, so every increment is seen by the rest. Each callback
 * compares the shared completion count with the batch total, and a loaded bitmap is applied to its
 * task's sticker on the view's thread.
 */
package com.sk.businesscardmaker.editor.stickerview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;

import util.ImageLoadListener;

/**
 * Callback for image reload operations.
 * Tracks success/completion counts and updates UI accordingly.
 */
class ImageReloadCallback implements ImageLoadListener {

    final LogoEditorView logoView;
    final LogoEditorView.ImageReloadTask task;
    final int[] successCount;
    final int[] completedCount;
    final int totalTasks;

    static void invalidateIfActive(ImageReloadCallback callback) {
        callback.invalidateLogoIfActive();
    }

    public ImageReloadCallback(LogoEditorView logoView,
                               LogoEditorView.ImageReloadTask task,
                               int[] successCount,
                               int[] completedCount,
                               int totalTasks) {
        this.logoView = logoView;
        this.task = task;
        this.successCount = successCount;
        this.completedCount = completedCount;
        this.totalTasks = totalTasks;
    }

    @Override
    public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String uri) {
        logoView.post(() -> {
            // If the view has been cancelled, the bitmap is not applied and the task is not
            // counted, so this path then never reaches the completion total.
            if (!LogoEditorView.getCancelledFlag(logoView).get()) {
                task.targetSticker.applyBitmap(bitmap, false);
                successCount[0]++;
                completedCount[0]++;

                if (completedCount[0] >= totalTasks) {
                    logoView.invalidate();
                }
            }
        });
    }

    @Override
    public void onImageError(@NonNull Exception e, @NonNull String id) {
        completedCount[0]++;
        String type = task.type;
        String path = new File(id).getName();

        // Errors count as completed too, so a batch where some loads fail still gets its final
        // redraw, e.g. 2 successes and 1 error in a batch of 3 reach the total of 3 here.
        if (completedCount[0] >= totalTasks) {
            logoView.post(() -> invalidateIfActive(ImageReloadCallback.this));

            int successes = successCount[0];
        }
    }

    private void invalidateLogoIfActive() {
        if (!LogoEditorView.getCancelledFlag(logoView).get()) {
            logoView.invalidate();
        }
    }
}
