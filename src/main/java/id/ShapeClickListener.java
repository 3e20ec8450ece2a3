/*
 * Acts on a tap on a category chip: it puts the chip's name into the fragment's search field, runs
 * the search and hides the keyboard.
 */
package id;

import android.view.View;

import com.sk.businesscardmaker.frames.FrameSearchFragment;

/**
 * 2: a category chip on the frame search page searches that category.
 */
public class ShapeClickListener implements View.OnClickListener {
    private final int index;
    private final FrameSearchFragment fragment;
    private final String name;

    public ShapeClickListener(int index, FrameSearchFragment fragment, String name) {
        this.index = index;
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // Only index 2 acts; if the fragment's view is gone, searchInput is null and the tap is
        // ignored.
        if (index == 2 && fragment.searchInput != null) {
            fragment.searchInput.setText(name);
            // Places the caret after the inserted name, for example at position 5 for "Round".
            fragment.searchInput.setSelection(name.length());
            FrameSearchFragment.runSearch(fragment, name);
            fragment.hideKeyboard();
        }
    }
}
