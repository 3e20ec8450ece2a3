/*
 * Builds the inner shadow panel for the selected sticker: a toggle that shows or hides a
 * sub-container with a color selector, a blur slider from 0 to 25 and X and Y offset sliders. The
 * sticker's innerShadow fields are read directly, with float values cast to int for the sliders.
 * Every control's ShadowStickerListener, tagged 0 to 4, has its own preview method, and each ends
 * in applyPreview, which writes all five control values to the sticker through setShadow. Reset
 * and refresh copy values back into the controls, and onDestroyView drops the view references.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import element.StickerElement;

/**
 * Menu fragment for inner shadow settings of StickerElement.
 * Allows users to enable/disable inner shadow and configure its properties.
 */
public class InnerStickerShadowMenuFragment extends BaseOptionFragment {

    /**
     * Null when no sticker was selected or after onDestroyView; reset and refresh check them for
     * that reason.
     */
    private OptionToggle innerShadowToggle;
    private UnifiedColorSelector innerShadowColorSelector;
    private SliderControl blurRadiusSlider;
    private SliderControl offsetXSlider;
    private SliderControl offsetYSlider;

    public static InnerStickerShadowMenuFragment newInstance() {
        return new InnerStickerShadowMenuFragment();
    }

    private LinearLayout innerShadowControlsContainer;

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // Without a selected sticker, no controls are built.
        StickerElement stickerElement = getSelectedSticker();
        if (stickerElement == null)
            return;

        // Inner Shadow Section
        innerShadowControlsContainer = createSubContainer(stickerElement.innerShadowEnabled);

        // The toggle sits in the outer container and controls the sub-container, which starts
        // visible only when innerShadowEnabled is true.
        innerShadowToggle = addToggle(container, stickerElement.innerShadowEnabled, innerShadowControlsContainer, new ShadowStickerListener(this, stickerElement, 0));

        innerShadowColorSelector = addColorSelector(innerShadowControlsContainer, false,
                stickerElement.innerShadowColor, null, new ShadowStickerListener(this, stickerElement, 1));

        // The (int) casts drop any fraction, so a stored blur of 7.9 starts the slider at 7.
        blurRadiusSlider = addSlider(innerShadowControlsContainer, R.string.option_label_blur_radius, 0, 25,
                (int) stickerElement.innerShadowBlur, new ShadowStickerListener(this, stickerElement, 2));

        // Offsets span minus to plus 70dp, converted to pixels by dpToPixels.
        int offsetRange = dpToPixels(70);

        offsetXSlider = addSlider(innerShadowControlsContainer, R.string.option_label_offset_x, -offsetRange, offsetRange,
                (int) stickerElement.innerShadowDx, new ShadowStickerListener(this, stickerElement, 3));

        offsetYSlider = addSlider(innerShadowControlsContainer, R.string.option_label_offset_y, -offsetRange, offsetRange,
                (int) stickerElement.innerShadowDy, new ShadowStickerListener(this, stickerElement, 4));

        // Add container
        container.addView(innerShadowControlsContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * All preview methods do the same work; the names only give each listener its own entry point.
     */
    void previewToggleChange(StickerElement stickerElement) {
        applyPreview(stickerElement);
    }

    void previewColorChange(StickerElement stickerElement) {
        applyPreview(stickerElement);
    }

    void previewBlurRadiusChange(StickerElement stickerElement) {
        applyPreview(stickerElement);
    }

    void previewOffsetXChange(StickerElement stickerElement) {
        applyPreview(stickerElement);
    }

    void previewOffsetYChange(StickerElement stickerElement) {
        applyPreview(stickerElement);
    }

    /**
     * Needs every control built by populateControls. Sends all five current values, not just the
     * changed one, as blur, offset X, offset Y, color and enabled, then redraws; no separate apply
     * step follows setShadow here.
     */
    private void applyPreview(StickerElement stickerElement) {
        boolean enabled = innerShadowToggle.getState();
        stickerElement.setShadow(
                blurRadiusSlider.getValue(),
                offsetXSlider.getValue(),
                offsetYSlider.getValue(),
                innerShadowColorSelector.getCurrColor(),
                enabled
        );
        
        invalidateEditor();
    }

    @Override
    public void onResetAction() {
        StickerElement stickerElement = getSelectedSticker();
        if (stickerElement == null) return;

        // Starts a transaction before the sticker is changed.
        ensureTransaction();

        // Reset to default values (disabled)
        stickerElement.setShadow(10f, 0f, 0f, Color.BLACK, false);

        // Update UI
        isInitializing = true;
        // Hiding the sub-container keeps the panel in step with the disabled shadow.
        if (innerShadowToggle != null) {
            innerShadowToggle.setChecked(false);
            innerShadowControlsContainer.setVisibility(View.GONE);
        }
        if (innerShadowColorSelector != null) {
            innerShadowColorSelector.setSelection(1, Color.BLACK, null);
        }
        if (blurRadiusSlider != null) blurRadiusSlider.setValue(10);
        if (offsetXSlider != null) offsetXSlider.setValue(0);
        if (offsetYSlider != null) offsetYSlider.setValue(0);

        // Lowered only after every control shows the reset values.
        isInitializing = false;

        invalidateEditor();
    }

    @Override
    public void onRefreshUI() {
        // Copies the sticker's inner shadow fields into each existing control, truncating floats
        // to int; with no selection nothing changes.
        StickerElement stickerElement = getSelectedSticker();
        if (stickerElement != null) {
            if (innerShadowToggle != null) {
                innerShadowToggle.setChecked(stickerElement.innerShadowEnabled);
                innerShadowControlsContainer.setVisibility(stickerElement.innerShadowEnabled ? View.VISIBLE : View.GONE);
            }
            if (blurRadiusSlider != null) blurRadiusSlider.setValue((int) stickerElement.innerShadowBlur);
            if (offsetXSlider != null) offsetXSlider.setValue((int) stickerElement.innerShadowDx);
            if (offsetYSlider != null) offsetYSlider.setValue((int) stickerElement.innerShadowDy);
            if (innerShadowColorSelector != null) {
                innerShadowColorSelector.setSelection(1, stickerElement.innerShadowColor, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the references frees the destroyed views and makes reset and refresh skip their
        // control updates until populateControls runs again.
        super.onDestroyView();
        innerShadowToggle = null;
        innerShadowControlsContainer = null;
        innerShadowColorSelector = null;
        blurRadiusSlider = null;
        offsetXSlider = null;
        offsetYSlider = null;
    }
}
