package erase;

import android.graphics.Bitmap;

import utils.EraseResult;

/** Told when the eraser's OK gives back the erased bitmap and the masks it was made with. */
public interface EraseCallback {
    void onEraseComplete(Bitmap erased, EraseResult masks);
}
