/*
 * Edits the 3D shadow of the selected text element: an on/off toggle, plus a color selector and
 * opacity, blur and expand sliders inside a sub-container. populateControls builds these from the
 * element's current shadow values and gives each a ShadowChangeListener with an index from 0 to 4.
 * Every change calls applyPreview, which reads all five controls and applies them together.
 * onRefreshUI copies element values back into the controls, and onResetAction writes one fixed
 * default set to both.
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

import element.TextElement;

public class FloorShadowMenuFragment extends BaseOptionFragment {
    private OptionToggle shadow3dToggle;
    private LinearLayout shadow3dControlsContainer;
    private UnifiedColorSelector shadowColorSelector;
    private BaseOptionFragment.SliderControl opacitySlider;
    private BaseOptionFragment.SliderControl blurRadiusSlider;
    private BaseOptionFragment.SliderControl expandSlider;

    public FloorShadowMenuFragment() {
    }

    public static FloorShadowMenuFragment newInstance() {
        return new FloorShadowMenuFragment();
    }

    /**
     * The five wrappers all run the same full apply, so any single change resends the toggle,
     * color and all three slider values.
     */
    private void applyShadowToggle(TextElement e) { applyPreview(e); }
    private void applyShadowColor(TextElement e) { applyPreview(e); }
    private void applyShadowOpacity(TextElement e) { applyPreview(e); }
    private void applyShadowBlur(TextElement e) { applyPreview(e); }
    private void applyShadowExpand(TextElement e) { applyPreview(e); }

    // Entry points for the listeners created in populateControls.
    public static void onShadowToggleChanged(FloorShadowMenuFragment fragment, TextElement e) {
        fragment.applyShadowToggle(e);
    }

    public static void onShadowBlurChanged(FloorShadowMenuFragment fragment, TextElement e) {
        fragment.applyShadowBlur(e);
    }

    public static void onShadowOpacityChanged(FloorShadowMenuFragment fragment, TextElement e) {
        fragment.applyShadowOpacity(e);
    }

    public static void onShadowExpandChanged(FloorShadowMenuFragment fragment, TextElement e) {
        fragment.applyShadowExpand(e);
    }

    public static void onShadowColorChanged(FloorShadowMenuFragment fragment, TextElement e) {
        fragment.applyShadowColor(e);
    }

    /**
     * Needs every control built by populateControls, because all five values come from the
     * controls. The argument order is enabled, color, opacity, blur, expand.
     */
    private void applyPreview(TextElement e) {
        e.applyShadow(shadow3dToggle.getState(), shadowColorSelector.getCurrColor(), opacitySlider.getValue(), blurRadiusSlider.getValue(), expandSlider.getValue());
        e.refresh();
        invalidateEditor();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout parent) {
        TextElement e = getSelectedText();
        if (e == null) return;

        // The slider ranges are opacity 0 to 100, blur 0 to 25 and expand 0 to 40. The container
        // is created first because the toggle takes it, and it is attached to parent after all its
        // controls are added.
        shadow3dControlsContainer = createSubContainer(e.isShadow3DEnabled());
        shadow3dToggle = addToggle(parent, e.isShadow3DEnabled(), shadow3dControlsContainer, new ShadowChangeListener(this, e, 0));
        shadowColorSelector = addColorSelector(shadow3dControlsContainer, false, e.getShadow3DColor(), null, new ShadowChangeListener(this, e, 1));
        opacitySlider = addSlider(shadow3dControlsContainer, R.string.action_opacity, 0, 100, e.getShadowOpacity(), new ShadowChangeListener(this, e, 2));
        blurRadiusSlider = addSlider(shadow3dControlsContainer, R.string.option_label_blur_radius, 0, 25, e.getShadow3DBlur(), new ShadowChangeListener(this, e, 3));
        expandSlider = addSlider(shadow3dControlsContainer, R.string.controls_label_expand, 0, 40, e.getShadowExpand(), new ShadowChangeListener(this, e, 4));
        parent.addView(shadow3dControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null checks cover the case where populateControls returned early because no text was
     * selected, or where onDestroyView has cleared the fields.
     */
    @Override
    public void onRefreshUI() {
        TextElement e = getSelectedText();
        if (e != null) {
            if (shadow3dToggle != null) {
                shadow3dToggle.setChecked(e.isShadow3DEnabled());
                shadow3dControlsContainer.setVisibility(e.isShadow3DEnabled() ? View.VISIBLE : View.GONE);
            }
            if (opacitySlider != null) opacitySlider.setValue(e.getShadowOpacity());
            if (blurRadiusSlider != null) blurRadiusSlider.setValue(e.getShadow3DBlur());
            if (expandSlider != null) expandSlider.setValue(e.getShadowExpand());
            if (shadowColorSelector != null) shadowColorSelector.setSelection(1, e.getShadow3DColor(), null);
        }
    }

    /**
     * The defaults are disabled, black, opacity 80, blur 10 and expand 5. They are written to the
     * element first, then mirrored into the controls while isInitializing is held true.
     */
    @Override
    public void onResetAction() {
        TextElement e = getSelectedText();
        if (e == null) return;
        ensureTransaction();
        e.applyShadow(false, Color.BLACK, 80, 10, 5);
        e.refresh();
        isInitializing = true;
        if (shadow3dToggle != null) {
            shadow3dToggle.setChecked(false);
            shadow3dControlsContainer.setVisibility(View.GONE);
        }
        if (shadowColorSelector != null) shadowColorSelector.setSelection(1, Color.BLACK, null);
        if (opacitySlider != null) opacitySlider.setValue(80);
        if (blurRadiusSlider != null) blurRadiusSlider.setValue(10);
        if (expandSlider != null) expandSlider.setValue(5);
        isInitializing = false;
        invalidateEditor();
    }

    /**
     * Drops every control reference, so a later refresh or reset skips them through its null
     * checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shadow3dToggle = null;
        shadow3dControlsContainer = null;
        shadowColorSelector = null;
        opacitySlider = null;
        blurRadiusSlider = null;
        expandSlider = null;
    }
}
