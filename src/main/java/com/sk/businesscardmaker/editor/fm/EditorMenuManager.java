/*
 * Controls the editor's option menu, which lives in a FrameLayout and is managed through a
 * FragmentManager. hideMenu and clearAll close the menu and hide the container, and isMenuVisible
 * reports whether it is open. When the currentFragment field is null, these methods look the
 * fragment up in the container instead.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class EditorMenuManager {

    public enum MenuType {
        CONTROL,
        COLOR,
        SIZE,
        FONT,
        ALIGNMENT,
        OPACITY,
        STROKE,
        ROTATION,
        SHADOW,
        CURVE,
        LINE_SPACING,
        LETTER_SPACING,
        BEZIER_MASK
    }

    private final FragmentManager fragmentManager;
    private final FrameLayout menuContainer;
    private final BaseEditorFragment.EditorFragmentCallback callback;
    /**
     * Can be null even while a fragment sits in the container, which is why the other methods fall
     * back to findFragmentById.
     */
    private BaseEditorFragment currentFragment;

    public EditorMenuManager(FragmentManager fragmentManager,
                             FrameLayout menuContainer,
                             BaseEditorFragment.EditorFragmentCallback callback) {
        this.fragmentManager = fragmentManager;
        this.menuContainer = menuContainer;
        this.callback = callback;
    }

    /**
     * If the back stack has entries, only the top one is popped. Otherwise the shown fragment is
     * removed with a slide-out exit animation and no enter animation. The container is hidden at
     * once in both cases, before the asynchronous fragment change runs.
     */
    public void hideMenu() {
        Fragment shown = currentFragment != null
                ? currentFragment : fragmentManager.findFragmentById(menuContainer.getId());
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (shown != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(0, com.sk.businesscardmaker.R.anim.slide_out_bottom)
                    .remove(shown)
                    .commit();
        }
        menuContainer.setVisibility(View.GONE);
        currentFragment = null;
    }

    /**
     * Pops every back stack entry, including the first. Only transactions that were added to the
     * back stack are reversed by this pop.
     */
    public void clearAll() {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        menuContainer.setVisibility(View.GONE);
        currentFragment = null;
    }

    public boolean isMenuVisible() {
        // The menu only counts as visible when a fragment is in the container and the container is showing.
        return menuContainer.getVisibility() == View.VISIBLE
                && (currentFragment != null
                || fragmentManager.findFragmentById(menuContainer.getId()) != null);
    }

    /**
     * Returns null after hideMenu or clearAll.
     */
    public BaseEditorFragment getCurrentFragment() {
        return currentFragment;
    }
}
