/*
 * Applies the 3D sticker menu's view-type toggle: it writes the sticker's threeDViewType, shows
 * the matching rotation controls and hides the others, then records an undo step and redraws.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sk.businesscardmaker.R;

import element.StickerElement;

/** The 3D sticker menu's view type: Perspective (1) shows the X/Y rotation, Oblique (3) the angle. */
public class ViewTypeCheckListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    private final ThreeDStickerMenuFragment fragment;
    private final StickerElement sticker;

    public ViewTypeCheckListener(ThreeDStickerMenuFragment fragment, StickerElement sticker) {
        this.fragment = fragment;
        this.sticker = sticker;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The toggle group also reports the button that got unchecked, so only the newly checked
        // one is handled and each switch acts once.
        if (!isChecked) return;
        boolean perspective = checkedId == R.id.perspective_button;
        // Any checked button other than perspective_button counts as Oblique.
        sticker.threeDViewType = perspective ? 1 : 3;
        fragment.perspectiveRotationContainer.setVisibility(perspective ? View.VISIBLE : View.GONE);
        fragment.obliqueRotationContainer.setVisibility(perspective ? View.GONE : View.VISIBLE);
        fragment.recordTransaction();
        fragment.invalidateEditor();
    }
}
