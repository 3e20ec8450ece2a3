/*
 * Applies the arrow size or fill opacity slider, chosen by index, to the ArrowPanel and shows the
 * same value in its label.
 */
package com.sk.businesscardmaker.editor.fm;

import gradient.ProgressListener;

/** The arrow menu's sliders, by index: 0 arrow size, 1 fill opacity. */
public class SizeSliderListener implements ProgressListener {
    private final ArrowOptionFragment fragment;
    private final int index;

    public SizeSliderListener(ArrowOptionFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (index == 0) {
            // Both values are passed unscaled: value 40 sets a size of 40 and a label of 40.
            ArrowOptionFragment.getArrowPanel(fragment).setArrowSize(value);
            ArrowOptionFragment.getSizeLabel(fragment).setValue(value);
        } else if (index == 1) {
            // Any other index changes nothing.
            ArrowOptionFragment.getArrowPanel(fragment).setFillOpacity(value);
            ArrowOptionFragment.getFillOpacityLabel(fragment).setValue(value);
        }
    }
}
