/*
 * On each page change, hides the soft keyboard and clears focus from whichever view of the owner's
 * activity holds it. A listener made with the no-arg constructor does nothing.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Picker pager: leaving a page closes the soft keyboard the search page may have opened.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final Fragment owner;

    public PageChangeListener(Fragment owner) {
        this.owner = owner;
    }

    public PageChangeListener() {
        this(null);
    }

    @Override
    public void onPageSelected(int position) {
        // With no owner, or once the fragment has no activity, there is no window to hide the
        // keyboard from.
        if (owner == null || owner.getActivity() == null) {
            return;
        }
        View focus = owner.getActivity().getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }
}
