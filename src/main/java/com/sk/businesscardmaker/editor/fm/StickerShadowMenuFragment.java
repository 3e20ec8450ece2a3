/*
 * Edits the drop shadow of the selected sticker with an on/off toggle, a color selector and
 * sliders for blur radius and X and Y offset, all built from the sticker's current shadow values.
 * Every control's callback runs applyPreview, which copies the full control state onto the
 * sticker, applies it and redraws the editor. All controls but the toggle sit in a sub-container
 * shown only while the shadow is enabled. onRefreshUI pushes the sticker's values back into the
 * controls, and onResetAction writes fixed defaults to both the sticker and the controls.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import element.StickerElement;

/**
 * Shadow options for the selected sticker.
 */
public class StickerShadowMenuFragment extends BaseOptionFragment {
    
    /**
     * Null until populateControls runs with a sticker selected, and again after onDestroyView.
     */
    private OptionToggle shadowToggle;
    private LinearLayout shadowControlsContainer;
    private UnifiedColorSelector shadowColorSelector;
    private SliderControl blurRadiusSlider;
    private SliderControl offsetXSlider;
    private SliderControl offsetYSlider;
    
    public static StickerShadowMenuFragment newInstance() {
        return new StickerShadowMenuFragment();
    }

    /** Reads every shadow control and applies the values to the sticker. */
    private void applyPreview(StickerElement sticker) {
        boolean enabled = shadowToggle.getState();
        float blurRadius = blurRadiusSlider.getValue();
        float offsetX = offsetXSlider.getValue();
        float offsetY = offsetYSlider.getValue();
        int color = shadowColorSelector.getCurrColor();
        // All five values are written on every change, even when a single control moved, so the
        // sticker always matches every control.
        sticker.setShadowEnabled(enabled);
        sticker.setShadowColor(color);
        sticker.setShadowBlurRadius(blurRadius);
        sticker.setShadowOffsetX(offsetX);
        sticker.setShadowOffsetY(offsetY);
        // Changes take effect through applyChanges before the editor is asked to redraw.
        sticker.applyChanges();
        invalidateEditor();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shadowToggle = null;
        shadowControlsContainer = null;
        shadowColorSelector = null;
        blurRadiusSlider = null;
        offsetXSlider = null;
        offsetYSlider = null;
    }

    @Override
    public void onRefreshUI() {
        StickerElement sticker = getSelectedSticker();
        if (sticker == null) return;
        // The toggle and sub-container are created together, so checking one covers both.
        if (shadowToggle != null) {
            shadowToggle.setChecked(sticker.shadowEnabled);
            shadowControlsContainer.setVisibility(sticker.shadowEnabled ? View.VISIBLE : View.GONE);
        }
        if (blurRadiusSlider != null) blurRadiusSlider.setValue(sticker.shadowBlurRadius);
        if (offsetXSlider != null) offsetXSlider.setValue(sticker.shadowOffsetX);
        if (offsetYSlider != null) offsetYSlider.setValue(sticker.shadowOffsetY);
        if (shadowColorSelector != null) shadowColorSelector.setSelection(1, sticker.shadowColor, null);
    }
    
    @Override
    public void onResetAction() {
        StickerElement sticker = getSelectedSticker();
        if (sticker == null) return;
        // Opened before the defaults overwrite the sticker's shadow.
        ensureTransaction();
        sticker.setShadowEnabled(false);
        sticker.setShadowColor(Color.BLACK);
        sticker.setShadowBlurRadius(15f);
        sticker.setShadowOffsetX(8f);
        sticker.setShadowOffsetY(8f);
        sticker.applyChanges();
        
        // The sticker already holds the defaults; the controls are now brought in line while
        // isInitializing is raised, and it is lowered before the redraw.
        isInitializing = true;
        if (shadowToggle != null) {
            shadowToggle.setChecked(false);
            shadowControlsContainer.setVisibility(View.GONE);
        }
        if (shadowColorSelector != null) shadowColorSelector.setSelection(1, Color.BLACK, null);
        if (blurRadiusSlider != null) blurRadiusSlider.setValue(15);
        if (offsetXSlider != null) offsetXSlider.setValue(8);
        if (offsetYSlider != null) offsetYSlider.setValue(8);
        isInitializing = false;
        invalidateEditor();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        StickerElement sticker = getSelectedSticker();
        // Without a selected sticker no controls are built and every field stays null.
        if (sticker == null) return;

        // The sub-container starts visible only if the sticker's shadow is on; the toggle is given
        // it to show or hide.
        shadowControlsContainer = createSubContainer(sticker.shadowEnabled);
        shadowToggle = addToggle(container, sticker.shadowEnabled, shadowControlsContainer,
                () -> applyPreview(sticker));

        shadowColorSelector = addColorSelector(shadowControlsContainer, false, sticker.shadowColor, null,
                () -> applyPreview(sticker));

        // Blur radius runs from 0 to 25.
        blurRadiusSlider = addSlider(shadowControlsContainer, R.string.option_label_blur_radius, 0, 25, sticker.shadowBlurRadius,
                () -> applyPreview(sticker));

        // Both offset sliders share the symmetric range from -off to off.
        int off = dpToPixels(70);
        offsetXSlider = addSlider(shadowControlsContainer, R.string.option_label_offset_x, -off, off, sticker.shadowOffsetX,
                () -> applyPreview(sticker));

        offsetYSlider = addSlider(shadowControlsContainer, R.string.option_label_offset_y, -off, off, sticker.shadowOffsetY,
                () -> applyPreview(sticker));
        
        // The sub-container is added after the toggle, so it sits below it.
        container.addView(shadowControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
