/*
 * Passes two arrow menu controls on to the fragment's ArrowPanel. Slider moves set the start
 * head's size and its label. Colour picks replace the panel's fill settings and redraw it. Both
 * act on every call, whether or not the user made the change.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.view.ArrowPanel;

import gradient.Gradient;
import gradient.OnColorChangeListener;
import gradient.ProgressListener;

/** The arrow menu's start-head size slider and its fill colour. */
public class BeginSizeListener implements ProgressListener, OnColorChangeListener {
    private final ArrowOptionFragment fragment;

    public BeginSizeListener(ArrowOptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        // 10..60 is a head 1.0..6.0 times the arrow size, shown as 100..600 %
        ArrowOptionFragment.getArrowPanel(fragment).setBeginArrowMultiplier(value / 10f);
        ArrowOptionFragment.getBeginSizeLabel(fragment).setValue(value * 10);
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        ArrowPanel panel = ArrowOptionFragment.getArrowPanel(fragment);
        panel.arrowStyle.fillType = fillType;
        panel.arrowStyle.fillColor = color;
        // All three fill fields are set before invalidate, so the redraw uses the new fill.
        panel.arrowStyle.fillGradient = gradient;
        panel.invalidate();
    }
}
