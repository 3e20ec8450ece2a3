/*
 * Passes the arrow menu's end-head segment choice and stroke colour picks to the fragment's
 * ArrowPanel.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.view.ArrowPanel;

import gradient.DelayedAction;
import gradient.Gradient;
import gradient.OnColorChangeListener;

/** The arrow menu's end-head selector and its stroke colour. */
public class EndHeadListener implements DelayedAction, OnColorChangeListener {
    private final ArrowOptionFragment fragment;

    public EndHeadListener(ArrowOptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSegmentSelected(int index) {
        // The segment index is used directly as a position in ArrowPanel's head list, so the
        // segments must follow that list's order and length.
        ArrowOptionFragment.getArrowPanel(fragment).setEndArrowHead(ArrowPanel.getArrowInstances()[index]);
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        ArrowPanel panel = ArrowOptionFragment.getArrowPanel(fragment);
        // The picker's fill type, colour and gradient go into the stroke fields before the redraw.
        panel.arrowStyle.strokeType = fillType;
        panel.arrowStyle.strokeColor = color;
        panel.arrowStyle.strokeGradient = gradient;
        panel.invalidate();
    }
}
