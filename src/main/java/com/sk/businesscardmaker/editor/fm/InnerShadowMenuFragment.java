/*
 * Builds the shadow panel for the selected text element: a toggle that shows or hides a
 * sub-container holding a color selector, a blur slider from 0 to 25 and X and Y offset sliders.
 * Each control gets its own ShadowTextListener, tagged 0 to 4, and each preview method ends in
 * applyPreview, which reads all five controls and writes them to the element in one setShadow
 * call. onResetAction and onRefreshUI push values back into the controls, and onDestroyView drops
 * the view references.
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

import element.TextElement;

/**
 * Menu fragment for inner shadow settings of TextElement.
 * Allows users to enable/disable inner shadow and configure its properties.
 */
public class InnerShadowMenuFragment extends BaseOptionFragment {

    /**
     * These stay null when no text was selected or after onDestroyView, which is why reset and
     * refresh check them.
     */
    private OptionToggle innerShadowToggle;
    private UnifiedColorSelector innerShadowColorSelector;
    private SliderControl blurRadiusSlider;
    private SliderControl offsetXSlider;
    private SliderControl offsetYSlider;

    public static InnerShadowMenuFragment newInstance() {
        return new InnerShadowMenuFragment();
    }

    private LinearLayout innerShadowControlsContainer;

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // With no selected text no controls are built.
        TextElement textElement = getSelectedText();
        if (textElement == null)
            return;

        // Inner Shadow Section
        innerShadowControlsContainer = createSubContainer(textElement.isShadowEnabled());

        // The toggle goes in the outer container and is handed the sub-container, whose starting
        // visibility matches the element's enabled flag.
        innerShadowToggle = addToggle(container, textElement.isShadowEnabled(), innerShadowControlsContainer, new ShadowTextListener(this, textElement, 0));

        innerShadowColorSelector = addColorSelector(innerShadowControlsContainer, false,
                textElement.getShadowColor(), null, new ShadowTextListener(this, textElement, 1));

        blurRadiusSlider = addSlider(innerShadowControlsContainer, R.string.option_label_blur_radius, 0, 25,
                textElement.getShadowBlur(), new ShadowTextListener(this, textElement, 2));

        // 70dp converted by dpToPixels, so both offset sliders run symmetrically from minus this
        // value to plus it.
        int offsetRange = dpToPixels(70);

        offsetXSlider = addSlider(innerShadowControlsContainer, R.string.option_label_offset_x, -offsetRange, offsetRange,
                textElement.getShadowOffsetX(), new ShadowTextListener(this, textElement, 3));

        offsetYSlider = addSlider(innerShadowControlsContainer, R.string.option_label_offset_y, -offsetRange, offsetRange,
                textElement.getShadowOffsetY(), new ShadowTextListener(this, textElement, 4));

        // Add container after all controls are added
        container.addView(innerShadowControlsContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Each preview entry point does the same work; separate names let each control's listener call
     * its own.
     */
    void previewToggleChange(TextElement textElement) {
        applyPreview(textElement);
    }

    void previewColorChange(TextElement textElement) {
        applyPreview(textElement);
    }

    void previewBlurRadiusChange(TextElement textElement) {
        applyPreview(textElement);
    }

    void previewOffsetXChange(TextElement textElement) {
        applyPreview(textElement);
    }

    void previewOffsetYChange(TextElement textElement) {
        applyPreview(textElement);
    }

    /**
     * Must run only after populateControls built all five controls. Reads every control, not only
     * the one that changed, passing them as blur, offset X, offset Y, color and enabled, then
     * applies the change to the element and redraws.
     */
    private void applyPreview(TextElement textElement) {
        boolean enabled = innerShadowToggle.getState();
        textElement.setShadow(
                blurRadiusSlider.getValue(),
                offsetXSlider.getValue(),
                offsetYSlider.getValue(),
                innerShadowColorSelector.getCurrColor(),
                enabled
        );
        
        textElement.applyChanges();
        invalidateEditor();
    }

    @Override
    public void onResetAction() {
        TextElement textElement = getSelectedText();
        if (textElement == null) return;

        // Opens a transaction before the element is changed.
        ensureTransaction();

        // Reset to default values (disabled)
        textElement.setShadow(10f, 0f, 0f, Color.BLACK, false);
        textElement.applyChanges();

        // Update UI
        isInitializing = true;
        // The sub-container is hidden along with the toggle so the reset panel matches the
        // disabled shadow.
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

        // isInitializing is raised while the controls are set programmatically and lowered once
        // they all show the reset values.
        isInitializing = false;

        invalidateEditor();
    }

    @Override
    public void onRefreshUI() {
        // Reads the element's current shadow values into each control; with no selection the
        // controls are left as they are.
        TextElement textElement = getSelectedText();
        if (textElement != null) {
            if (innerShadowToggle != null) {
                innerShadowToggle.setChecked(textElement.isShadowEnabled());
                innerShadowControlsContainer.setVisibility(textElement.isShadowEnabled() ? View.VISIBLE : View.GONE);
            }
            if (blurRadiusSlider != null) blurRadiusSlider.setValue(textElement.getShadowBlur());
            if (offsetXSlider != null) offsetXSlider.setValue(textElement.getShadowOffsetX());
            if (offsetYSlider != null) offsetYSlider.setValue(textElement.getShadowOffsetY());
            if (innerShadowColorSelector != null) {
                innerShadowColorSelector.setSelection(1, textElement.getShadowColor(), null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the references lets the destroyed views be released and makes the null checks
        // in reset and refresh skip until populateControls runs again.
        super.onDestroyView();
        innerShadowToggle = null;
        innerShadowControlsContainer = null;
        innerShadowColorSelector = null;
        blurRadiusSlider = null;
        offsetXSlider = null;
        offsetYSlider = null;
    }
}
