/*
 * Handles a failed background-removal request: hides the progress dialog and, if the eraser is
 * still attached, shows a failure toast.
 */
package erase;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

import utils.ToastUtils;

/** The server failed: the working image stays as it was. */
public class RemoveBgErrorListener implements Response.ErrorListener {
    public final EraseBitmapDialog dialog;
    public final ProgressDialog progress;

    public RemoveBgErrorListener(EraseBitmapDialog dialog, ProgressDialog progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progress.dismiss();
        // The progress dialog is dismissed first in every case; the toast needs requireContext,
        // which only works while the fragment is added.
        if (!dialog.isAdded()) return;
        ToastUtils.show(dialog.requireContext(), Toast.LENGTH_SHORT, "Background removal failed");
    }
}
