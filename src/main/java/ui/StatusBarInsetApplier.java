/*
 * Reads the root view's window insets and writes the status bar's top inset into the spacer's
 * layout height, doing nothing for any mode other than 7.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Posted after layout (7, the newcomer offer): gives the spacer the status bar's height.
 */
public final class StatusBarInsetApplier implements Runnable {

    private final Object host;
    private final View root;
    private final View spacer;
    private final int mode;

    public StatusBarInsetApplier(Object host, View root, View spacer, int mode) {
        this.host = host;
        this.root = root;
        this.spacer = spacer;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode != 7) return;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        // Root insets are null while the view isn't attached; the spacer then keeps its current
        // height.
        if (insets == null) return;
        ViewGroup.LayoutParams lp = spacer.getLayoutParams();
        // Only the top edge is used: a 24 dp status bar at density 3 gives a 72 px spacer.
        lp.height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        spacer.setLayoutParams(lp);
    }
}
