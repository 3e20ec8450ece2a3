package z;

import crop.CropListener;

/**
 * 17: the cropper dialog's preview listener; the preview reads the dialog from target.
 */
public class ActionRunnable extends callbacks.ActionRunnable implements CropListener {
    public final int index;

    public ActionRunnable(Object target, int index) {
        super(target);
        this.index = index;
    }
}
