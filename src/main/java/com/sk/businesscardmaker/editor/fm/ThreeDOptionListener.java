/*
 * Writes a colour pick into a 3D sticker's depth fill fields, then records an undo step and
 * redraws through the owning fragment.
 */
package com.sk.businesscardmaker.editor.fm;

import element.StickerElement;
import gradient.Gradient;
import gradient.OnColorChangeListener;

/** The 3D sticker menu's colour choices; 3: the depth colour, gradient or automatic colour. */
public class ThreeDOptionListener implements OnColorChangeListener {

    private final ThreeDStickerMenuFragment fragment;
    private final StickerElement sticker;
    private final int which;

    public ThreeDOptionListener(ThreeDStickerMenuFragment fragment, StickerElement sticker, int which) {
        this.fragment = fragment;
        this.sticker = sticker;
        this.which = which;
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        // Instances built with any other which value ignore every change.
        if (which != 3) return;
        sticker.threeDDepthFillType = fillType;
        sticker.threeDDepthColorFill = color;
        sticker.threeDDepthGradientFill = gradient;
        // The automatic flag is read from the fragment's depthColorSelector, not from the
        // callback's arguments, so it must already hold its new value when this fires.
        sticker.isThreeDDepthColorAutomatic = fragment.depthColorSelector.automatic;
        fragment.recordTransaction();
        fragment.invalidateEditor();
    }
}
