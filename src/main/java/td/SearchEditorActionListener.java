/*
 * Runs the frame search on the field's current text for any editor action, hiding the keyboard
 * first.
 */
package td;

import android.view.KeyEvent;
import android.widget.TextView;

import com.sk.businesscardmaker.frames.FrameSearchFragment;

/**
 * The keyboard's search key on the frame search field runs the search.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final FrameSearchFragment fragment;

    public SearchEditorActionListener(FrameSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        fragment.hideKeyboard();
        FrameSearchFragment.runSearch(fragment, view.getText().toString());
        // Returning true marks the action as handled, so the keyboard does not apply its own
        // action.
        return true;
    }
}
