/*
 * Forwards the cropper's zoom toggle to its zoom widget; only index 19 acts.
 */
package l1;

import com.sk.businesscardmaker.utils.ImageCropperDialog;

import pe.ZoomButtonListener;

/** 19: the cropper's zoom button switches its zoom widget. */
public class BlurValueListener implements ZoomButtonListener {
    private final Object owner;
    private final int index;

    public BlurValueListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onZoomToggle(boolean on) {
        // For index 19, owner must be an ImageCropperDialog; every other index ignores the toggle.
        if (index == 19) {
            ((ImageCropperDialog) owner).zoomWidget.setZoomed(on);
        }
    }
}
