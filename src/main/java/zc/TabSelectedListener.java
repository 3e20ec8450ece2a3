/*
 * On tab selection, finds the view that holds focus in the hosting activity and asks the
 * InputMethodManager to hide the soft keyboard for that view's window. Unselecting and reselecting
 * a tab do nothing.
 */
package zc;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.tabs.TabLayout;
import com.sk.businesscardmaker.background.BackgroundOptFragment;

/**
 * Background picker tabs: changing tab closes the search page's keyboard.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final BackgroundOptFragment fragment;

    public TabSelectedListener(BackgroundOptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Returns when the fragment has no activity, since both the focus lookup and the system
        // service need one.
        if (fragment.getActivity() == null) {
            return;
        }
        View focus = fragment.getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
