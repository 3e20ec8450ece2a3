package com.sk.businesscardmaker.editor;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import utils.ToastUtils;

/**
 * Saves a loaded sticker bitmap to app storage and places it on the canvas.
 */
class EditorActivity$26 extends SimpleTarget<Bitmap> {
    final EditorActivity activity;

    public EditorActivity$26(EditorActivity activity) {
        this.activity = activity;
    }

    /**
     * The bitmap is cached under its target path right away and written to disk on the executor.
     * The save result is then handled back on the main thread.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // Tạo thư mục lưu trữ nếu chưa tồn tại
        File storageDir = new File(activity.getFilesDir(), "imported_images");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Tạo file đích
        String filePath = storageDir.getAbsolutePath() + "/sticker_" + System.currentTimeMillis() + ".png";

        // Lưu bitmap ra file - chạy trên thread xử lý
        EditorActivity.getImageLoadHelper(activity).cacheBitmap(resource, filePath);
        EditorActivity.getExecutor(activity).execute(() -> saveStickerAndPlaceBody(resource, filePath));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Reset selection khi có lỗi
        EditorActivity.clearSelectedFrameForContent(activity);
        EditorActivity.clearSelectedSlotForContent(activity);

        ToastUtils.show(activity, 0, "Failed to load sticker");
    }

    private void saveStickerAndPlaceBody(Bitmap bitmap, String filePath) {
        boolean success = EditorActivity.saveImage(activity, bitmap, filePath);
        EditorActivity.getMainHandler(activity).post(() -> handleSaveResult(success, bitmap, filePath));
    }

    private void handleSaveResult(boolean success, Bitmap bitmap, String filePath) {
        // A failed write clears the same targets as a load failure. The sticker is placed on the
        // canvas only after a successful write.
        if (!success) {
            ToastUtils.show(activity, 0, "Failed to save sticker image");

            // Reset selection khi có lỗi
            EditorActivity.clearSelectedFrameForContent(activity);
            EditorActivity.clearSelectedSlotForContent(activity);
            return;
        }
        EditorActivity.addStickerFromBitmap(activity, bitmap, filePath);
    }
}
