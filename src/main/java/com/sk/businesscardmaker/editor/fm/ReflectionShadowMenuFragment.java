/*
 * Builds a toggle and a vertical-offset slider for the selected text's reflection and writes every
 * change straight to the text as a preview. Both controls share applyPreview, which reads the two
 * current control values and applies them together with setReflection. The slider lives in a
 * sub-container paired with the toggle, and the container's visibility follows the reflection
 * flag. Reset clears the reflection and then syncs the controls, and onDestroyView drops the view
 * references.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;

import element.TextElement;

/**
 * Reflection shadow fragment for text elements.
 * Provides a toggle to enable/disable reflection and offset slider.
 */
public class ReflectionShadowMenuFragment extends BaseOptionFragment {

    // UI components
    private OptionToggle reflectionToggle;
    private LinearLayout reflectionControlsContainer;
    private SliderControl reflectionOffsetSlider;

    public static ReflectionShadowMenuFragment newInstance() {
        return new ReflectionShadowMenuFragment();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        TextElement selectedText = getSelectedText();
        // With no selected text no controls are built, so the fields stay null and the refresh and
        // reset paths skip them.
        if (selectedText == null) return;

        // Reflection Toggle
        reflectionControlsContainer = createSubContainer(selectedText.isReflectionEnabled());
        reflectionToggle = addToggle(container, selectedText.isReflectionEnabled(), reflectionControlsContainer,
                () -> applyPreview(selectedText));

        // Reflection Offset
        int maxOffset = dpToPixels(30);
        reflectionOffsetSlider = addSlider(reflectionControlsContainer, R.string.option_label_offset_vertical,
                -maxOffset, maxOffset, selectedText.getReflectionOffset(),
                () -> applyPreview(selectedText));

        // Add container to main layout
        container.addView(reflectionControlsContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onRefreshUI() {
        TextElement selectedText = getSelectedText();
        if (selectedText == null) return;

        if (reflectionToggle != null) {
            reflectionToggle.setChecked(selectedText.isReflectionEnabled());
            // The container's visibility is synced together with the toggle so the slider shows
            // only while reflection is on.
            reflectionControlsContainer.setVisibility(selectedText.isReflectionEnabled() ? View.VISIBLE : View.GONE);
        }
        if (reflectionOffsetSlider != null) reflectionOffsetSlider.setValue(selectedText.getReflectionOffset());
    }

    @Override
    public void onResetAction() {
        TextElement selectedText = getSelectedText();
        if (selectedText == null) return;

        ensureTransaction();
        // Offset 0 and disabled are written in one call, and refresh runs before the editor is
        // invalidated.
        selectedText.setReflection(0, false);
        selectedText.refresh();

        // The controls are set back inside an isInitializing window, after the text itself has
        // already been reset.
        isInitializing = true;
        if (reflectionToggle != null) {
            reflectionToggle.setChecked(false);
            reflectionControlsContainer.setVisibility(View.GONE);
        }
        if (reflectionOffsetSlider != null) reflectionOffsetSlider.setValue(0);
        isInitializing = false;

        invalidateEditor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so onRefreshUI's null checks skip the controls once the view is gone.
        reflectionToggle = null;
        reflectionControlsContainer = null;
        reflectionOffsetSlider = null;
    }

    // ========== PRIVATE HELPERS ==========

    private void applyPreview(TextElement selectedText) {
        // Reads both controls on every change, so moving the slider also reapplies the toggle's
        // current state and vice versa. This relies on both fields having been built by
        // populateControls.
        boolean enabled = reflectionToggle.getState();
        selectedText.setReflection(reflectionOffsetSlider.getValue(), enabled);
        selectedText.refresh();
        invalidateEditor();
    }
}
