/*
 * Pads the eraser dialog's root view by the system bar insets so its content sits clear of the
 * status and navigation bars, then consumes the insets.
 */
package erase;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

/** Keeps the eraser's content clear of the system bars (it is also the banner's listener). */
public class InsetsListener implements OnApplyWindowInsetsListener {
    public final EraseBitmapDialog dialog;

    public InsetsListener(EraseBitmapDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // With no root view yet, the padding is skipped but the insets are still consumed.
        if (dialog.rootView != null) dialog.rootView.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
