/*
 * Offers two sliders, for X and Y rotation, each from -180 to 180, and applies them to the
 * selected text element and the selected sticker. populateControls seeds the sliders from the text
 * element, or else from the sticker, and gives each a DelayedAction on this fragment.
 * apply3dRotation reads both sliders and sets the rotation on whichever elements are selected.
 * onResetAction sets both sliders to 0 inside one transaction and applies the result at once.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import element.StickerElement;
import element.TextElement;

public class ThreeDRotationMenuFragment extends BaseOptionFragment {

    // Slider controls specific to this fragment
    private SliderControl xRotateSlider;
    private SliderControl yRotateSlider;

    public static ThreeDRotationMenuFragment newInstance() {
        return new ThreeDRotationMenuFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        xRotateSlider = null;
        yRotateSlider = null;
    }

    @Override
    public void onResetAction() {
        ensureTransaction();
        // Reset both sliders to 0 degrees
        if (xRotateSlider != null) xRotateSlider.setValue(0);
        if (yRotateSlider != null) yRotateSlider.setValue(0);

        // Apply the reset immediately to both elements
        apply3dRotation();
    }

    @Override
    public void onRefreshUI() {
        // Slider values follow the text element when one is selected, or else the sticker.
        TextElement textElement = getSelectedText();
        StickerElement logo = getSelectedSticker();
        if (textElement != null) {
            if (xRotateSlider != null) xRotateSlider.setValue(textElement.getRotateX());
            if (yRotateSlider != null) yRotateSlider.setValue(textElement.getRotateY());
        }else if(logo!=null){
            if (xRotateSlider != null) xRotateSlider.setValue(logo.rotateX);
            if (yRotateSlider != null) yRotateSlider.setValue(logo.rotateY);
        }
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        TextElement textElement = getSelectedText();
        StickerElement sticker = getSelectedSticker();
        // Both angles stay 0 when nothing is selected.
        float xRotation = 0, yRotation = 0;
        if(textElement!=null) {
            xRotation = textElement.getRotateX();
            yRotation = textElement.getRotateY();
        }else if(sticker !=null){
            xRotation = sticker.rotateX;
            yRotation = sticker.rotateY;
        }

        // 1. X-Rotation Slider
        xRotateSlider = addSlider(container, R.string.option_label_x_axis, -180, 180, (int) xRotation, new DelayedAction(this, 1));

        // 2. Y-Rotation Slider
        yRotateSlider = addSlider(container, R.string.option_label_y_axis, -180, 180, (int) yRotation, new DelayedAction(this, 1));

    }

    /**
     * Forwards to the private apply so code outside the class can trigger it.
     */
    public static void applyRotationFromMenu(ThreeDRotationMenuFragment fm){
        fm.apply3dRotation();
    }

    private void apply3dRotation() {
        LogoEditorView editorView = getEditorView();
        if(editorView==null) return;

        // Requires populateControls to have created both sliders.
        int x = xRotateSlider.getValue();
        int y = yRotateSlider.getValue();

        TextElement textElement = editorView.getSelectedText();
        if(textElement!=null){
            // Only the text element needs updateLayout after rotating; both it and the sticker get
            // the same angles when both are selected.
            textElement.setRotation(x,y);
            textElement.updateLayout();

        }
        StickerElement logo = editorView.getSelectedSticker();
        if(logo!=null){
            logo.setRotation(x,y);
        }

        editorView.invalidate();
    }
}
