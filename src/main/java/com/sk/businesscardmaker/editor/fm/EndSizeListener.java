/*
 * Applies one of two arrow menu sliders, chosen by index, to the ArrowPanel and shows the value in
 * that slider's label.
 */
package com.sk.businesscardmaker.editor.fm;

import gradient.ProgressListener;

/** The arrow menu's sliders, by index: 0 end-head size, 1 stroke width. */
public class EndSizeListener implements ProgressListener {
    private final ArrowOptionFragment fragment;
    private final int index;

    public EndSizeListener(ArrowOptionFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (index == 0) {
            // Uses the same scale as the start head: value 30 gives a multiplier of 3.0 and a
            // label of 300.
            ArrowOptionFragment.getArrowPanel(fragment).setEndArrowMultiplier(value / 10f);
            ArrowOptionFragment.getEndSizeLabel(fragment).setValue(value * 10);
        } else if (index == 1) {
            // Stroke width is passed unscaled; the label shows the same number.
            ArrowOptionFragment.getArrowPanel(fragment).setStrokeWidth(value);
            ArrowOptionFragment.getStrokeWidthLabel(fragment).setValue(value);
        }
    }
}
