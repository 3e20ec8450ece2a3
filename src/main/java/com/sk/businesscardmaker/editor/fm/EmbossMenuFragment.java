/*
 * Shows emboss controls for the selected text element and/or sticker and pushes every edit
 * straight onto them. populateControls reads the current emboss values from the selection, builds
 * an on/off toggle, a light-direction label with a circular angle control, and four sliders inside
 * a sub-container, and records which kinds of element were selected. Listener objects call
 * requestPreview or updatePreview, which read all six control values and write them to the
 * recorded selection. onRefreshUI copies element values back into the controls, and onResetAction
 * writes one fixed default set to both the elements and the controls.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.widgets.seekArc_ui;

import actions.SelectorListener;
import element.StickerElement;
import element.TextElement;
import handlers.ItemClickHandler;

public class EmbossMenuFragment extends BaseOptionFragment {
    private OptionToggle embossToggle;
    private LinearLayout embossControlsContainer;
    private com.sk.businesscardmaker.view.OptionLabel lightAngleLabel;
    private seekArc_ui embossAngleSlider;
    private BaseOptionFragment.SliderControl intensitySlider;
    private BaseOptionFragment.SliderControl ambientSlider;
    private BaseOptionFragment.SliderControl hardnessSlider;
    private BaseOptionFragment.SliderControl bevelSlider;

    /**
     * These two flags record which kinds of element were selected when the controls were built or
     * last refreshed. applyEmbossPreview and onResetAction write only to those kinds, and both
     * flags can be true at once.
     */
    private boolean isTextSelected = false;
    private boolean isStickerSelected = false;

    public EmbossMenuFragment() {
    }

    public static EmbossMenuFragment newInstance() {
        return new EmbossMenuFragment();
    }

    // Entry points for the listener objects created in populateControls.
    public static void requestPreview(EmbossMenuFragment fragment) {
        fragment.applyEmbossPreview();
    }

    public static OptionLabel getLightAngleLabel(EmbossMenuFragment fragment) {
        return fragment.lightAngleLabel;
    }

    /**
     * Does the same as requestPreview: a full re-apply of all six values.
     */
    public static void updatePreview(EmbossMenuFragment fragment) {
        fragment.applyEmbossPreview();
    }

    /**
     * Every value is read from the controls rather than from the element. The controls must
     * already exist, so this only works after populateControls has built them.
     */
    private void applyEmbossPreview() {
        LogoEditorView v = getEditorView();
        if (v == null) return;
        
        boolean enabled   = embossToggle.getState();
        int     angle     = embossAngleSlider.getArc().getProgress();
        int     intensity = intensitySlider.getValue();
        int     ambient   = ambientSlider.getValue();
        int     hardness  = hardnessSlider.getValue();
        int     bevel     = bevelSlider.getValue();

        // This is not an else-if: when a text and a sticker are both selected, both receive the
        // same six values.
        if (isTextSelected) {
            TextElement el = v.getSelectedText();
            if (el != null) {
                el.applyEmboss(angle, intensity, enabled, ambient, hardness, bevel);
                el.refresh();
            }
        }
        if (isStickerSelected) {
            StickerElement el = v.getSelectedSticker();
            if (el != null) {
                el.applyEmboss(angle, intensity, enabled, ambient, hardness, bevel);
                el.refresh();
            }
        }
        v.invalidate();
    }

    /**
     * Returns without building anything when there is no editor view or nothing is selected. In
     * that case every control field stays null and the selection flags keep their old values.
     */
    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout parent) {
        LogoEditorView v = getEditorView();
        if (v == null) return;

        TextElement te = v.getSelectedText();
        StickerElement se = v.getSelectedSticker();
        if (te == null && se == null) return;
        
        isTextSelected = (te != null);
        isStickerSelected = (se != null);

        boolean enabled;
        int angle, intensity, ambient, hardness, bevel;

        // When both are selected, the controls open with the text element's values, but the flags
        // mark both for later edits.
        if (te != null) {
            enabled = te.isEmbossEnabled();
            angle = te.getEmbossAngle();
            intensity = te.getEmbossIntensity();
            ambient = te.getEmbossAmbient();
            hardness = te.getEmbossHardness();
            bevel = te.getEmbossBevel();
        } else {
            enabled = se.embossEnabled;
            angle = se.embossAngle;
            intensity = se.embossIntensity;
            ambient = se.embossAmbient;
            hardness = se.embossHardness;
            bevel = se.embossBevel;
        }

        // The sub-container is created before the toggle because addToggle takes it as an
        // argument. Its initial state comes from the current enabled value.
        embossControlsContainer = createSubContainer(enabled);
        embossToggle = addToggle(parent, enabled,
                embossControlsContainer,
                new SelectorListener(this, 26));

        lightAngleLabel = new OptionLabel(getContext(),
                getString(R.string.option_label_light_direction), true, angle, 1);
        embossAngleSlider = new seekArc_ui(getContext(), angle, new ItemClickHandler(this, 5));
        embossAngleSlider.arc.setIgnoreTouchFor(getScroller());

        // The bevel slider starts at 1, while intensity, ambient and hardness start at 0. All
        // four, like the toggle, use the same SelectorListener form.
        intensitySlider = addSlider(embossControlsContainer, R.string.option_label_intensity, 0, 100, intensity, new SelectorListener(this, 26));
        ambientSlider = addSlider(embossControlsContainer, R.string.option_label_ambient_light, 0, 100, ambient, new SelectorListener(this, 26));
        hardnessSlider = addSlider(embossControlsContainer, R.string.option_label_specular_hardness, 0, 100, hardness, new SelectorListener(this, 26));
        bevelSlider = addSlider(embossControlsContainer, R.string.option_label_bevel, 1, 100, bevel, new SelectorListener(this, 26));

        // Inserting at positions 0 and 1 puts the angle label and arc ahead of any views already
        // in the container, so they come first.
        embossControlsContainer.addView(lightAngleLabel, 0);
        embossControlsContainer.addView(embossAngleSlider, 1);
        // The container is attached to parent last, after whatever addToggle placed there.
        parent.addView(embossControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reloads the selection's values into the controls. If nothing is selected, it returns before
     * touching the flags.
     */
    @Override
    public void onRefreshUI() {
        LogoEditorView view = getEditorView();
        if (view != null) {
            TextElement te = view.getSelectedText();
            StickerElement se = view.getSelectedSticker();
            
            boolean enabled;
            int angle, intensity, ambient, hardness, bevel;

            // Text wins over sticker for the values shown here. The flags still track both
            // selections, so after a refresh edits reach every selected element, as when the
            // controls were built.
            if (te != null) {
                isTextSelected = true;
                isStickerSelected = (se != null);
                enabled = te.isEmbossEnabled();
                angle = te.getEmbossAngle();
                intensity = te.getEmbossIntensity();
                ambient = te.getEmbossAmbient();
                hardness = te.getEmbossHardness();
                bevel = te.getEmbossBevel();
            } else if (se != null) {
                isTextSelected = false;
                isStickerSelected = true;
                enabled = se.embossEnabled;
                angle = se.embossAngle;
                intensity = se.embossIntensity;
                ambient = se.embossAmbient;
                hardness = se.embossHardness;
                bevel = se.embossBevel;
            } else {
                return;
            }

            // Each control is null-checked because populateControls may have returned early, or
            // onDestroyView may have cleared the fields.
            if (embossToggle != null) {
                embossToggle.setChecked(enabled);
                embossControlsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            
            if (embossAngleSlider != null) {
                embossAngleSlider.getArc().setProgress(angle);
                if (lightAngleLabel != null) lightAngleLabel.setValue(angle);
            }
            if (intensitySlider != null) intensitySlider.setValue(intensity);
            if (ambientSlider != null) ambientSlider.setValue(ambient);
            if (hardnessSlider != null) hardnessSlider.setValue(hardness);
            if (bevelSlider != null) bevelSlider.setValue(bevel);
        }
    }

    /**
     * The defaults are angle 135, intensity 50, disabled, ambient 30, hardness 50 and bevel 30,
     * passed in applyEmboss's order (angle, intensity, enabled, ambient, hardness, bevel). The
     * elements are reset first and the controls after, with the same numbers.
     */
    @Override
    public void onResetAction() {
        // ensureTransaction runs before the view check, so it is called even when there is no
        // editor view.
        ensureTransaction();
        LogoEditorView view = getEditorView();
        if (view == null) return;
        
        if (isTextSelected) {
            TextElement te = view.getSelectedText();
            if (te != null) {
                te.applyEmboss(135, 50, false, 30, 50, 30);
                te.refresh();
            }
        }
        if (isStickerSelected) {
            StickerElement se = view.getSelectedSticker();
            if (se != null) {
                se.applyEmboss(135, 50, false, 30, 50, 30);
                se.refresh();
            }
        }

        // isInitializing is held true only while the controls are set programmatically, so code
        // that checks it can tell these updates from user edits.
        isInitializing = true;
        if (embossToggle != null) {
            embossToggle.setChecked(false);
            embossControlsContainer.setVisibility(View.GONE);
        }
        if (embossAngleSlider != null) {
            embossAngleSlider.getArc().setProgress(135);
            if (lightAngleLabel != null) lightAngleLabel.setValue(135);
        }
        if (intensitySlider != null) intensitySlider.setValue(50);
        if (ambientSlider != null) ambientSlider.setValue(30);
        if (hardnessSlider != null) hardnessSlider.setValue(50);
        if (bevelSlider != null) bevelSlider.setValue(30);
        isInitializing = false;
        
        view.invalidate();
    }

    /**
     * Drops every view reference and clears both flags, so a later refresh or reset skips the
     * controls through their null checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        embossToggle = null;
        embossControlsContainer = null;
        lightAngleLabel = null;
        embossAngleSlider = null;
        intensitySlider = null;
        ambientSlider = null;
        hardnessSlider = null;
        bevelSlider = null;
        isTextSelected = false;
        isStickerSelected = false;
    }
}
