package oe;

import android.graphics.RectF;

/** Result of the image cropper. */
public interface CropCallback {
    /**
     * bounds in percent of the source (0..100, flips and rotation undone); newSize the cropped
     * size in pixels when the user asked for the new dimensions, else null.
     */
    void onCropped(RectF bounds, int rotation, boolean flipH, boolean flipV, boolean circle, int[] newSize);
}
