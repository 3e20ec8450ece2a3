/*
 * Receives the decoded cut-out, hides the progress dialog and installs a copy of it as the erase
 * view's new bitmap.
 */
package erase;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.Response;
import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

import utils.ToastUtils;

/** The cut-out replaces the eraser's working image. */
public class RemoveBgSuccessListener implements Response.Listener<Bitmap> {
    public final EraseBitmapDialog dialog;
    public final ProgressDialog progress;

    public RemoveBgSuccessListener(EraseBitmapDialog dialog, ProgressDialog progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        progress.dismiss();
        // A dialog closed while the request ran gets no update; the progress dialog is still
        // dismissed above.
        if (!dialog.isAdded()) return;
        // A null bitmap is reported with the same toast as a network failure.
        if (bitmap == null) {
            ToastUtils.show(dialog.requireContext(), Toast.LENGTH_SHORT, "Background removal failed");
            return;
        }
        // ARGB_8888 and mutable like the bitmap the dialog was given
        dialog.eraseView.setNewBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
