/*
 * A Runnable that sends one inner shadow control change for a captured sticker to the
 * InnerStickerShadowMenuFragment preview method chosen by which.
 */
package com.sk.businesscardmaker.editor.fm;

import element.StickerElement;

/** The sticker inner shadow menu's controls: 0 toggle, 1 colour, 2 blur, 3 offset X, 4 offset Y. */
public class ShadowStickerListener implements Runnable {

    private final InnerStickerShadowMenuFragment fragment;
    /**
     * The sticker is captured at construction, so the preview applies to it even if the selection
     * moves before the runnable runs.
     */
    private final StickerElement sticker;
    private final int which;

    public ShadowStickerListener(InnerStickerShadowMenuFragment fragment, StickerElement sticker, int which) {
        this.fragment = fragment;
        this.sticker = sticker;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 0:
                fragment.previewToggleChange(sticker);
                break;
            case 1:
                fragment.previewColorChange(sticker);
                break;
            case 2:
                fragment.previewBlurRadiusChange(sticker);
                break;
            case 3:
                fragment.previewOffsetXChange(sticker);
                break;
            // Any value other than 0..3, including 4, falls through to the Y offset preview.
            default:
                fragment.previewOffsetYChange(sticker);
                break;
        }
    }
}
