/*
 * A plain AlertDialog: the alert type draws no icon, and dismissWithAnimation dismisses without
 * the library's animation.
 */
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the SweetAlert dialog library (not served here): a plain alert dialog. */
public class SweetAlertDialog {
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public SweetAlertDialog(Context context, int alertType) {
        builder = new AlertDialog.Builder(context);
    }

    public SweetAlertDialog setTitleText(String text) {
        builder.setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        builder.setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmButton(String text, OnSweetClickListener listener) {
        builder.setPositiveButton(text, (d, which) -> {
            if (listener != null) listener.onClick(this);
        });
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismissWithAnimation() {
        if (dialog != null) dialog.dismiss();
    }
}
