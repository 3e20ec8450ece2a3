/*
 * Passes the arrow menu's start-head segment choice and stroke opacity slider to the fragment's
 * ArrowPanel.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.view.ArrowPanel;

import gradient.DelayedAction;
import gradient.ProgressListener;

/** The arrow menu's start-head selector and its stroke opacity slider. */
public class StartHeadListener implements DelayedAction, ProgressListener {
    private final ArrowOptionFragment fragment;

    public StartHeadListener(ArrowOptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSegmentSelected(int index) {
        // The segment index is a direct position in ArrowPanel's head list, so the segment order
        // must match that list.
        ArrowOptionFragment.getArrowPanel(fragment).setStartArrowHead(ArrowPanel.getArrowInstances()[index]);
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        // Opacity is applied on every change, whether or not the user made it, and the label shows
        // the same raw value.
        ArrowOptionFragment.getArrowPanel(fragment).setStrokeOpacity(value);
        ArrowOptionFragment.getStrokeOpacityLabel(fragment).setValue(value);
    }
}
