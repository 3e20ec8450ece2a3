package oe;

import android.graphics.RectF;

import com.sk.businesscardmaker.utils.ImageCropPreview;
import com.sk.businesscardmaker.utils.ImageCropperDialog;

import java.io.IOException;

import pe.ViewUtils;
import utils.ToastUtils;

/**
 * Cropper dialog steps that wait for the preview's layout: 1 loads the image into it with the
 * starting rotation, flips and crop; 0 applies a size asked for before the preview existed.
 */
public class PreviewRunnable implements Runnable {
    private final ImageCropperDialog dialog;
    private final int index;

    public PreviewRunnable(ImageCropperDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        ImageCropPreview preview = dialog.preview;
        if (index == 0) {
            preview.onImageSizeChanged(dialog.pendingWidth, dialog.pendingHeight);
            ImageCropperDialog.setToggleButtonState(dialog.lockButton, true);
            dialog.pendingWidth = -1;
            dialog.pendingHeight = -1;
            return;
        }
        // a dialog recreated by the system has lost its source
        if (dialog.cropListener == null) {
            dialog.dismiss();
            return;
        }
        try {
            dialog.loadSampledBitmap(dialog.cropListener, preview.getWidth(), preview.getHeight());
        } catch (IOException e) {
            ToastUtils.show(dialog.requireContext(), 0, "Could not open the image");
            dialog.dismiss();
            return;
        }
        if (dialog.bitmap == null) {
            dialog.dismiss();
            return;
        }
        preview.bitmap = dialog.bitmap;
        boolean turned = (dialog.rotation / 90) % 2 != 0;
        preview.baseWidth = turned ? dialog.bitmap.getHeight() : dialog.bitmap.getWidth();
        preview.baseHeight = turned ? dialog.bitmap.getWidth() : dialog.bitmap.getHeight();
        preview.imageRotation = dialog.rotation;
        preview.flipHorizontal = dialog.flipHorizontal;
        preview.flipVertical = dialog.flipVertical;
        preview.cropCircle = dialog.circularCrop;
        if (dialog.bounds != null) {
            // bounds come in the source's orientation; the preview keeps them as shown
            RectF r = new RectF(dialog.bounds);
            ImageCropPreview.rotateRect(r, dialog.rotation);
            ViewUtils.flipRect(r, dialog.flipHorizontal, dialog.flipVertical);
            preview.cropLeftPercent = r.left;
            preview.cropTopPercent = r.top;
            preview.cropRightPercent = r.right;
            preview.cropBottomPercent = r.bottom;
        }
        preview.updateCropRect();
    }
}
