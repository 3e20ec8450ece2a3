/*
 * Performs one cropper dialog action per button, chosen by the index given at construction, on the
 * dialog's preview. Each toggle button's state is kept in step with the preview flag it flips. OK
 * delivers the crop through the dialog's listener and then dismisses. Crop-all resets the crop to
 * the whole image and clears the aspect choice and the lock.
 */
package oe;

import android.view.View;

import com.sk.businesscardmaker.utils.ImageCropPreview;
import com.sk.businesscardmaker.utils.ImageCropperDialog;

/**
 * The cropper dialog's buttons: 0 OK, 1/2 rotate cw/ccw, 3/4 flip h/v, 5 cancel, 6 lock,
 * 7 circle, 8 crop all.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final ImageCropperDialog dialog;
    private final int index;

    public ButtonClickListener(ImageCropperDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        ImageCropPreview preview = dialog.preview;
        switch (index) {
            case 0:
                // Without a listener or crop bounds, the dialog still closes, just without a
                // result.
                if (dialog.listener != null && preview.getCropBounds() != null) {
                    // New dimensions are sent only when the options are shown and the box is
                    // checked. The array is cloned, so the listener receives its own copy rather
                    // than the dialog's.
                    boolean newDims = dialog.showDimensionOptions && dialog.useNewDimsCheckBox.isChecked();
                    dialog.listener.onCropped(preview.getCropBounds(), preview.getImageRotation(),
                            preview.flipHorizontal, preview.flipVertical, preview.cropCircle,
                            newDims ? dialog.dimensions.clone() : null);
                }
                dialog.dismiss();
                break;
            case 1:
                preview.rotateImage(true);
                break;
            case 2:
                preview.rotateImage(false);
                break;
            case 3:
                // Each toggle flips the preview flag, sets its button to match and redraws the
                // preview.
                preview.flipHorizontal = !preview.flipHorizontal;
                ImageCropperDialog.setToggleButtonState(dialog.flipHorizontalButton, preview.flipHorizontal);
                preview.invalidate();
                break;
            case 4:
                preview.flipVertical = !preview.flipVertical;
                ImageCropperDialog.setToggleButtonState(dialog.flipVerticalButton, preview.flipVertical);
                preview.invalidate();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                // hidden edge handles keep the box's aspect
                preview.setHandlesHidden(!preview.handlesHidden);
                // The lock button shows as on while the handles are hidden.
                ImageCropperDialog.setToggleButtonState(dialog.lockButton, preview.handlesHidden);
                break;
            case 7:
                preview.cropCircle = !preview.cropCircle;
                ImageCropperDialog.setToggleButtonState(dialog.circleButton, preview.cropCircle);
                preview.invalidate();
                break;
            case 8:
                // Percent values from 0 to 100 on both axes cover the whole image.
                preview.cropLeftPercent = 0f;
                preview.cropTopPercent = 0f;
                preview.cropRightPercent = 100f;
                preview.cropBottomPercent = 100f;
                // Showing the handles again and clearing the selected aspect button undo any
                // aspect lock before the crop rectangle is recomputed.
                preview.setHandlesHidden(false);
                if (dialog.selectedAspectButton != null) {
                    dialog.selectedAspectButton.setSelected(false);
                    dialog.selectedAspectButton = null;
                }
                // updateCropRect runs after the percentages change, so the rectangle matches them.
                preview.updateCropRect();
                ImageCropperDialog.setToggleButtonState(dialog.lockButton, false);
                break;
        }
    }
}
