/*
 * A Runnable that passes one floor shadow control change to the matching FloorShadowMenuFragment
 * handler, for the text element captured when it was built.
 */
package com.sk.businesscardmaker.editor.fm;

import element.TextElement;

/** The floor shadow menu's controls: 0 toggle, 1 colour, 2 opacity, 3 blur, 4 expand. */
public class ShadowChangeListener implements Runnable {
    private final FloorShadowMenuFragment fragment;
    /**
     * Each handler receives the text given here, not whatever is selected when the runnable runs.
     */
    private final TextElement text;
    private final int index;

    public ShadowChangeListener(FloorShadowMenuFragment fragment, TextElement text, int index) {
        this.fragment = fragment;
        this.text = text;
        this.index = index;
    }

    @Override
    public void run() {
        // An index outside 0..4 has no default branch, so the run does nothing.
        switch (index) {
            case 0:
                FloorShadowMenuFragment.onShadowToggleChanged(fragment, text);
                break;
            case 1:
                FloorShadowMenuFragment.onShadowColorChanged(fragment, text);
                break;
            case 2:
                FloorShadowMenuFragment.onShadowOpacityChanged(fragment, text);
                break;
            case 3:
                FloorShadowMenuFragment.onShadowBlurChanged(fragment, text);
                break;
            case 4:
                FloorShadowMenuFragment.onShadowExpandChanged(fragment, text);
                break;
        }
    }
}
