/*
 * Sets a view's bottom padding to the navigation bar inset and keeps its other paddings, so the
 * bottom strip sits above the bar.
 */
package helpers;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a picker's bottom strip (banner anchor) above the navigation bar.
 */
public class InsetsListener implements OnApplyWindowInsetsListener {
    private final int index;

    public InsetsListener(int index) {
        this.index = index;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Each pass replaces the bottom padding instead of adding to it, so repeated insets passes
        // never make it grow.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        // The insets are returned unconsumed, so other listeners and child views still see them.
        return insets;
    }
}
