/*
 * Wraps a non-cancelable Dialog built in code, a message above a horizontal bar with maximum 100,
 * so setProgress takes a percentage; callers update it between show and dismiss.
 */
package export;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Modal dialog with a stage message and a 0-100 progress bar, shown while a design is exported. */
public class ProgressDialog2 {
    private final Dialog dialog;
    private final TextView message;
    private final ProgressBar bar;

    public ProgressDialog2(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24dp converted to pixels and rounded; at density 2.0 the padding is 48px.
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        layout.addView(message);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Back presses and outside taps cannot close it, so only dismiss removes it.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Checked so dismiss may be called more than once or before show.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
