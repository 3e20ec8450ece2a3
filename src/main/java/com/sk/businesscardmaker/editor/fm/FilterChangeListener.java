/*
 * A Runnable that, when run, sends one filter change for a given sticker to the
 * FiltersMenuFragment handler chosen by which. The sticker is fixed at construction, so the change
 * goes to that sticker even if the selection changes before the runnable runs.
 */
package com.sk.businesscardmaker.editor.fm;

import element.StickerElement;

/** The filters menu's sliders: 0 hue, 1 saturation, 2 brightness, 3 contrast. */
public class FilterChangeListener implements Runnable {

    private final FiltersMenuFragment fragment;
    private final StickerElement sticker;
    private final int which;

    public FilterChangeListener(FiltersMenuFragment fragment, StickerElement sticker, int which) {
        this.fragment = fragment;
        this.sticker = sticker;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 0:
                FiltersMenuFragment.onHueChanged(fragment, sticker);
                break;
            case 1:
                FiltersMenuFragment.onSaturationChanged(fragment, sticker);
                break;
            case 2:
                FiltersMenuFragment.onBrightnessChanged(fragment, sticker);
                break;
            // Any value other than 0..2 is treated as contrast.
            default:
                FiltersMenuFragment.onContrastChanged(fragment, sticker);
                break;
        }
    }
}
