package oe;

import com.sk.businesscardmaker.utils.ImageCropperDialog;

/** Gives the cropper's preview a new box size once it is laid out. */
public class CanvasInitRunnable implements Runnable {
    private final ImageCropperDialog dialog;
    private final int width, height;

    public CanvasInitRunnable(ImageCropperDialog dialog, int width, int height) {
        this.dialog = dialog;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        dialog.preview.onImageSizeChanged(width, height);
    }
}
