/*
 * Adds the bottom inset of the navigation bar or keyboard to a content view's own bottom padding,
 * and redoes it each time the window insets change.
 */
package ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a full-screen dialog's content above the navigation bar and the keyboard.
 */
public final class EdgeToEdgeUtils {

    private EdgeToEdgeUtils() {
    }

    public static void applyEdgeToEdge(View decorView, View content) {
        if (decorView == null || content == null) return;
        // Captured once so each pass adds to the original padding instead of stacking: 16 px plus
        // a 48 px bar gives 64 on every pass.
        final int bottom = content.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            // The union of both types takes the larger bottom inset per edge, so an open keyboard
            // replaces the bar's inset rather than adding to it.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()
                    | WindowInsetsCompat.Type.ime());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + bars.bottom);
            return insets;
        });
        // Asks for an insets pass now, so the padding applies without waiting for the next change.
        ViewCompat.requestApplyInsets(content);
    }
}
