/*
 * Handles two events for different owners, chosen by the index given at construction. Index 22
 * fills the background search field with the tapped tag, runs the search and hides the keyboard.
 * Index 2 pads the cropper dialog's root view by the system bar insets. For any other index the
 * tag tap does nothing, and the inset callback returns the insets without padding anything.
 */
package l5;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.utils.ImageCropperDialog;
import com.sk.businesscardmaker.networking.model.StickerTagAdapter;

/**
 * 2: the cropper dialog keeps its content clear of the system bars.
 * 22: a popular-tag chip on the background search page searches that tag.
 */
public class ActionClickListener implements StickerTagAdapter.OnTagClickListener, OnApplyWindowInsetsListener {
    private final Object owner;
    private final int index;

    public ActionClickListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onTagClick(int id, String name) {
        // The owner is cast to SearchBackgroundFragment only for index 22.
        if (index == 22) {
            SearchBackgroundFragment f = (SearchBackgroundFragment) owner;
            // The field is filled only if it exists, but the search runs either way.
            if (f.searchEdit != null) {
                f.searchEdit.setText(name);
                f.searchEdit.setSelection(name.length());
            }
            f.applySearch(name);
            f.hideKeyboard();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // For example, bars of 24 at the top and 48 at the bottom give the root a top padding of
        // 24 and a bottom padding of 48.
        if (index == 2) {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ((ImageCropperDialog) owner).rootView.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        // The insets are returned without being consumed, so child views still receive them.
        return insets;
    }
}
