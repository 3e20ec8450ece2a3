package androidx.core.view.inputmethod;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The splash screen's insets listener (the app's own class, under the short name the splash uses).
 * 1: the spacer takes the status bar's height; the bars are hidden, so their size is read regardless.
 */
public final class a_2 implements OnApplyWindowInsetsListener {
    public final int type;
    public final View spacer;

    public a_2(int type, View spacer) {
        this.type = type;
        this.spacer = spacer;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (type == 1) {
            ViewGroup.LayoutParams params = spacer.getLayoutParams();
            params.height = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top;
            spacer.setLayoutParams(params);
            spacer.requestLayout();
        }
        return insets;
    }
}
