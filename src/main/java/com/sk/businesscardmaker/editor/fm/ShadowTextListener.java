/*
 * A Runnable that sends one inner shadow control change for a captured text element to the
 * InnerShadowMenuFragment preview method chosen by index.
 */
package com.sk.businesscardmaker.editor.fm;

import element.TextElement;

/** The inner shadow menu's controls: 0 toggle, 1 colour, 2 blur, 3 offset X, 4 offset Y. */
public class ShadowTextListener implements Runnable {
    private final InnerShadowMenuFragment fragment;
    /**
     * The preview goes to this captured element, not to whatever text is selected when the
     * runnable runs.
     */
    private final TextElement text;
    private final int index;

    public ShadowTextListener(InnerShadowMenuFragment fragment, TextElement text, int index) {
        this.fragment = fragment;
        this.text = text;
        this.index = index;
    }

    @Override
    public void run() {
        // Only 0..4 are handled, and any other index does nothing, whereas the sticker version
        // sends every other value to the Y offset.
        switch (index) {
            case 0:
                fragment.previewToggleChange(text);
                break;
            case 1:
                fragment.previewColorChange(text);
                break;
            case 2:
                fragment.previewBlurRadiusChange(text);
                break;
            case 3:
                fragment.previewOffsetXChange(text);
                break;
            case 4:
                fragment.previewOffsetYChange(text);
                break;
        }
    }
}
