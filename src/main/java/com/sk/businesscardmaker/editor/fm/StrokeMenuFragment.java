/*
 * Builds and drives the stroke (outline) options panel for the selected editor element, covering
 * both text elements and stickers. populateControls reads the element's current stroke, then
 * builds a toggle plus a container holding a color selector, a width label and a width slider;
 * each control's listener calls a handler that first calls ensureTransaction, writes the setting
 * to the element and invalidates the editor. onRefreshUI pushes the element's values into the
 * existing controls, onResetAction writes fixed defaults to the element and the controls, and
 * onDestroyView drops the view references. The isTextElement flag, set in populateControls and
 * onRefreshUI, decides which element type every handler reads and writes.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import gradient.Gradient;
import element.EditorElement;
import element.StickerElement;
import element.TextElement;

public class StrokeMenuFragment extends BaseOptionFragment {

    private static final String TAG = "StrokeMenuFragment";

    // UI Components
    private OptionToggle enableToggle;
    /**
     * Holds the color selector, width label and slider; its visibility always follows the toggle
     * state, so a disabled stroke hides every setting.
     */
    private LinearLayout strokeControlsContainer;
    private UnifiedColorSelector colorSelector;
    private OptionLabel widthLabel;
    private SliderUI widthSlider;

    // State
    private boolean isTextElement = false;

    // Original state
    private boolean originalTextStrokeEnabled;
    /**
     * Snapshot of the element's stroke taken when the panel is built; text and sticker values are
     * kept in separate fields because only one set is filled, chosen by isTextElement.
     */
    private int originalTextStrokeWidth;
    private int originalTextStrokeFillType;
    private int originalTextStrokeColor;
    private Gradient originalTextStrokeGradient;
    private boolean originalStickerStrokeEnabled;
    private float originalStickerStrokeWidth;
    private int originalStickerStrokeColor;

    public static StrokeMenuFragment newInstance() {
        return new StrokeMenuFragment();
    }

    
    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        EditorElement element = getSelectedElement();
        if (element == null) return;

        // Any type other than "text" takes the sticker path, both here and in every handler below.
        this.isTextElement = element.type.equals("text");
        // Must run after isTextElement is set, since saveOriginalState uses the flag to pick which
        // element and fields to snapshot.
        saveOriginalState();

        // Defaults for initialization
        boolean enabled = false;
        int width = 0;
        int color = Color.BLACK;
        // Fill type 1 means a solid color and 2 a gradient, matching the values changeStrokeColor
        // writes.
        int fillType = 1; // Solid
        Gradient gradient = null;

        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te == null) return;
            enabled = te.isStrokeEnabled();
            width = te.getStrokeWidth();
            color = te.getStrokeColor();
            fillType = te.getStrokeFillType();
            gradient = te.getStrokeGradient();
        } else {
            StickerElement se = getSelectedSticker();
            if (se == null) return;

            // Check if using ShapeSticker
            if (se.isShape && se.extras != null) {
                // Shape stickers keep their stroke in extras and have no separate enabled flag, so
                // "enabled" is derived from the width: strokeWidth 0 shows the toggle off, while 4
                // shows it on with the slider at 4.
                enabled = se.extras.getInt("strokeWidth", 0) > 0;
                width = se.extras.getInt("strokeWidth", 0);
                color = se.extras.getInt("strokeColor", Color.BLACK);
            } else {
                enabled = se.strokeEnabled;
                width = se.strokeWidth;
                color = se.strokeColor;
            }
        }

        this.enableToggle = new OptionToggle(
                requireContext(),
                enabled,
                (buttonView, isChecked) -> toggleStrokeEnabled(isChecked)
        );

        this.enableToggle.setToggleLabel(getString(R.string.option_label_stroke_width));

        this.strokeControlsContainer = new LinearLayout(requireContext());
        this.strokeControlsContainer.setOrientation(LinearLayout.VERTICAL);
        // The container starts in the same visible or hidden state as the toggle, so an element
        // without a stroke opens with only the toggle showing.
        this.strokeControlsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // Color Selector
        this.colorSelector = new UnifiedColorSelector(fillType, color, requireContext(), gradient, isTextElement);
        // Holders are attached only when both a callback and an editor view exist; without them
        // the selector is built without them.
        if (this.callback != null) {
            LogoEditorView editorView = this.callback.getEditorView();
            if (editorView != null) {
                colorSelector.setHolders(editorView.getBackgroundHolder(), editorView);
            }
        }
        this.colorSelector.setOnColorChangeListener(this::changeStrokeColor);

        // Width Slider
        this.widthLabel = new OptionLabel(
                requireContext(),
                getString(R.string.option_label_stroke_width),
                true,
                width,
                3
        );

        // Text widths use dpToPixels(25) so the limit follows screen density, while stickers use a
        // fixed range of 0 to 20.
        int maxStrokeWidth = isTextElement ? dpToPixels(25) : 20;
        this.widthSlider = new SliderUI(requireContext(), 0, maxStrokeWidth, width);
        // The label is updated before the element so the shown number matches the slider even if
        // no element is selected.
        this.widthSlider.setNotifyValueChange(value -> {
            if (widthLabel != null) widthLabel.setValue(value);
            applyStrokeWidth(value);
        });

        // Assemble
        this.strokeControlsContainer.addView(this.colorSelector);
        this.strokeControlsContainer.addView(this.widthLabel);
        this.strokeControlsContainer.addView(this.widthSlider);

        container.addView(this.enableToggle);
        container.addView(this.strokeControlsContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * The gradient is stored as the result of copy() rather than the live object held by the
     * element.
     */
    private void saveOriginalState() {
        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te != null) {
                originalTextStrokeEnabled = te.isStrokeEnabled();
                originalTextStrokeWidth = te.getStrokeWidth();
                originalTextStrokeFillType = te.getStrokeFillType();
                originalTextStrokeColor = te.getStrokeColor();
                originalTextStrokeGradient = te.getStrokeGradient() != null ? te.getStrokeGradient().copy() : null;
            }
        } else {
            StickerElement se = getSelectedSticker();
            if (se != null) {
                originalStickerStrokeEnabled = se.strokeEnabled;
                originalStickerStrokeWidth = se.strokeWidth;
                originalStickerStrokeColor = se.strokeColor;
            }
        }
    }

    private void toggleStrokeEnabled(boolean isChecked) {
        if (strokeControlsContainer != null) {
            strokeControlsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        applyStrokeEnabled(isChecked);
    }

    /**
     * Type 1 writes a solid color; any other type switches the text to fill type 2 and stores the
     * gradient. Stickers ignore type and gradient and only take the color.
     */
    private void changeStrokeColor(int type, int color, Gradient gradient) {
        ensureTransaction();
        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te != null) {
                if (type == 1) {
                    te.setStrokeFillType(1);
                    te.setStrokeColor(color);
                } else {
                    te.setStrokeFillType(2);
                    te.setStrokeGradient(gradient);
                }
                // Text elements need refresh() before the editor is invalidated; the sticker path
                // only invalidates.
                te.refresh();
                invalidateEditor();
            }
        } else {
            StickerElement se = getSelectedSticker();
            if (se != null) {
                se.setStrokeColor(color);
                invalidateEditor();
            }
        }
    }

    /**
     * Re-reads the selected element into the controls without rebuilding them; every control is
     * null-checked because this can run before populateControls or after onDestroyView. Stickers
     * are always shown as solid with no gradient.
     */
    @Override
    public void onRefreshUI() {
        EditorElement element = getSelectedElement();
        if (element == null) return;

        isTextElement = "text".equals(element.type);

        boolean enabled;
        int width;
        int color;
        int fillType;
        Gradient gradient;

        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te == null) return;
            enabled = te.isStrokeEnabled();
            width = te.getStrokeWidth();
            color = te.getStrokeColor();
            fillType = te.getStrokeFillType();
            gradient = te.getStrokeGradient();
        } else {
            StickerElement se = getSelectedSticker();
            if (se == null) return;

            // Check if using ShapeSticker
            if (se.isShape && se.extras != null) {
                enabled = se.extras.getInt("strokeWidth", 0) > 0;
                width = se.extras.getInt("strokeWidth", 0);
                color = se.extras.getInt("strokeColor", Color.BLACK);
            } else {
                enabled = se.strokeEnabled;
                width = se.strokeWidth;
                color = se.strokeColor;
            }
            fillType = 1; // Solid
            gradient = null;
        }

        // Container visibility is only synced inside this check, so it stays unchanged when the
        // toggle has not been built.
        if (this.enableToggle != null) {
            this.enableToggle.setChecked(enabled);
            if (this.strokeControlsContainer != null) {
                this.strokeControlsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }

        if (this.widthSlider != null) this.widthSlider.setBarValue(width);
        if (this.widthLabel != null) this.widthLabel.setValue(width);

        if (this.colorSelector != null) {
            this.colorSelector.setSelection(fillType, color, gradient);
        }
    }

    /**
     * Clearing the view references makes the null checks in the handlers skip UI updates once the
     * view is gone, and resets the flag to its default for the next populateControls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.enableToggle = null;
        this.strokeControlsContainer = null;
        this.colorSelector = null;
        this.widthLabel = null;
        this.widthSlider = null;
        this.originalTextStrokeGradient = null;
        this.isTextElement = false;
    }


    /**
     * Enabling a stroke whose width is 0 or less also sets the width to 2 and moves the slider and
     * label to 2, so turning the toggle on from width 0 gives a visible width of 2.
     */
    private void applyStrokeEnabled(boolean enabled) {
        ensureTransaction();
        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te == null) return;
            te.setStrokeEnabled(enabled);
            if (enabled && te.getStrokeWidth() <= 0) {
                te.setStrokeWidth(2.0F);
                syncStrokeWidthUi(2);
            }
            te.refresh();
            invalidateEditor();
        } else {
            StickerElement se = getSelectedSticker();
            if (se == null) return;
            se.setStrokeEnabled(enabled);
            if (enabled && se.strokeWidth <= 0) {
                se.setStrokeWidth(2.0F);
                syncStrokeWidthUi(2);
            }
            invalidateEditor();
        }
    }

    /**
     * Receives the slider's integer value and writes it straight to the element; text then needs
     * refresh() before invalidation, as in the other handlers.
     */
    private void applyStrokeWidth(int value) {
        ensureTransaction();
        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te == null) return;
            te.setStrokeWidth(value);
            te.refresh();
            invalidateEditor();
        } else {
            StickerElement se = getSelectedSticker();
            if (se == null) return;
            se.setStrokeWidth(value);
            invalidateEditor();
        }
    }

    /**
     * Moves only the slider and label; the element is not written here, so callers must set its
     * width themselves.
     */
    private void syncStrokeWidthUi(int value) {
        if (widthSlider != null) widthSlider.setBarValue(value);
        if (widthLabel != null) widthLabel.setValue(value);
    }

    
    /**
     * Writes disabled, width 2, solid black with no gradient to the element, then moves every
     * control to the same values so the panel matches the element without a refresh.
     */
    @Override
    public void onResetAction() {
        ensureTransaction();
        if (isTextElement) {
            TextElement te = getSelectedText();
            if (te != null) {
                te.setStrokeEnabled(false);
                te.setStrokeWidth(2.0F);
                te.setStrokeFillType(1);
                te.setStrokeColor(Color.BLACK);
                te.setStrokeGradient(null);
                te.refresh();
                invalidateEditor();
            }
        } else {
            StickerElement se = getSelectedSticker();
            if (se != null) {
                se.setStrokeEnabled(false);
                se.setStrokeWidth(2.0F);
                se.setStrokeColor(Color.BLACK);
                invalidateEditor();
            }
        }

        if (enableToggle != null) enableToggle.setChecked(false);
        if (strokeControlsContainer != null) strokeControlsContainer.setVisibility(View.GONE);
        if (widthSlider != null) widthSlider.setBarValue(2);
        if (widthLabel != null) widthLabel.setValue(2);
        if (colorSelector != null) colorSelector.setSelection(1, Color.BLACK, null);
    }
}
