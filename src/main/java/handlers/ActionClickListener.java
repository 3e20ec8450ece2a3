/*
 * Serves two font-dialog jobs. As an insets listener it pads a view for any index. As a Runnable
 * it acts only for index 7, where it updates a FontListFragment's empty-list warnings; for any
 * other index run does nothing.
 */
package handlers;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.sk.businesscardmaker.fontselection.FontListFragment;

/**
 * Font dialog steps: 6 pads the dialog by the status bar and the keyboard or navigation bar;
 * 7 a font tab's list was refilled: its empty-list warning follows.
 */
public class ActionClickListener implements OnApplyWindowInsetsListener, Runnable {
    private final Object owner;
    private final int index;

    public ActionClickListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets status = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The top padding becomes the status bar height. The bottom padding becomes the larger of
        // the keyboard and navigation bar insets, so an open keyboard pushes the content above it.
        // Left and right paddings are kept.
        v.setPadding(v.getPaddingLeft(), status.top, v.getPaddingRight(), Math.max(ime.bottom, nav.bottom));
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public void run() {
        if (index == 7) {
            FontListFragment f = (FontListFragment) owner;
            // Returns quietly while the adapter or the warning view is not yet created.
            if (f.adapter == null || f.noFontsWarning == null) return;
            boolean empty = f.adapter.isEmpty();
            // section_number picks which warning follows the list: 0 the font list's, 1 the user
            // fonts'. Any other section changes neither.
            int section = f.getArguments().getInt("section_number");
            if (section == 0) f.noFontsWarning.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (section == 1) f.noUserFontsWarning.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
