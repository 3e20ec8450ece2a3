package com.sk.businesscardmaker.editor.fm;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.ScaleInfo;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.ColorTools;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.RemoveColorTools;
import com.sk.businesscardmaker.view.SliderUI;

import java.util.ArrayList;

import geometry.ElementBounds;
import element.StickerElement;

// ═════════════════════════════════════════════════════════════════════════════
//  RemoveColorFragment.java
//
//  Editor option fragment for removing colors from a sticker image.
//
//  Controls:
//  - enable/disable toggle
//  - RemoveColorTools swatch row (multiple colors)
//  - tolerance slider (0–100)
//  - smooth edge / blur slider (0–20)
//  - pick-color prompt with OK/Cancel, shown while sampling a color
//
//  Changes are written to the selected sticker and it is marked for redraw.
// ═════════════════════════════════════════════════════════════════════════════

public class RemoveColorFragment extends BaseOptionFragment
{
    private static final String TAG = "RemoveColorFragment";

    // ── Enable/disable toggle ────────────────────────────────────────────────

    private OptionToggle enableToggle;
    private boolean initialRemoveColorEnabled;
    private int initialRemoveColorBlur;
    // Copy of the sticker's colors list so changes can be reverted on cancel.
    private ArrayList<ColorTolerance> savedTolerances; // snapshot of tolerances

    // ── Pick-color prompt (shown while sampling a color from the image) ──────

    private LinearLayout pickColorPrompt;
    private boolean      isPickingColor = false;

    // ── Remove-color container (full view) ───────────────────────────────────

    private LinearLayout removeColorContainer;
    private LinearLayout removeColorOptions;  // hidden until enabled
    private RemoveColorTools removeColorTools;
    /**
     * This is the sticker's own list, not a copy. The swatch row, the sliders and reset all edit
     * it in place, so it must stay the same instance.
     */
    private ArrayList<ColorTolerance> liveTolerances;

    // ── Tolerance slider ─────────────────────────────────────────────────────

    private OptionLabel toleranceLabel;
    private SliderUI    toleranceSlider;

    // ── Blur / smooth-edge slider ────────────────────────────────────────────

    private OptionLabel blurLabel;
    private SliderUI    blurSlider;

    // ─────────────────────────────────────────────────────────────────────────

    public static RemoveColorFragment newInstance()
    {
        return new RemoveColorFragment();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ populateControls — build the entire UI ★
    // ═════════════════════════════════════════════════════════════════════

    @Override
    public void populateControls(LayoutInflater inflater, LinearLayout container)
    {
        if (callback == null || callback.getEditorView() == null) return;
        StickerElement layer = callback.getEditorView().getSelectedSticker();
        // Without a selected sticker no controls are built. The snapshot taken next must precede
        // the controls, because the toggle, the options' visibility and the sliders read the saved
        // initial values.
        if (layer == null) return;

        // Save initial state for cancel/restore
        saveInitialState(layer);

        // ── 0. Pick-color prompt overlay (inflate from XML, hidden initially) ──
        pickColorPrompt = (LinearLayout) inflater.inflate(
                R.layout.pick_color_prompt, container, false);
        pickColorPrompt.setVisibility(View.GONE);
        container.addView(pickColorPrompt);

        // ── 1. Enable/disable toggle ──
        enableToggle = createEnableToggle(layer);
        container.addView(enableToggle);

        // ── 2. Remove-color container (holds the options) ──
        removeColorContainer = new LinearLayout(getContext());
        removeColorContainer.setOrientation(LinearLayout.VERTICAL);

        // ── 3. Remove-color options (tools + tolerance slider + blur) ──
        //     Hidden when remove-color is disabled.
        removeColorOptions = new LinearLayout(getContext());
        removeColorOptions.setOrientation(LinearLayout.VERTICAL);
        // Options start visible only if remove-color was already enabled on the sticker.
        removeColorOptions.setVisibility(
                initialRemoveColorEnabled ? View.VISIBLE : View.GONE);

        // Add the RemoveColorTools swatch picker
        setupRemoveColorTools(inflater);

        // Add tolerance + blur sliders
        setupSliders();

        removeColorContainer.addView(removeColorOptions);

        container.addView(removeColorContainer);

        // Setup pick-color prompt buttons
        setupPickColorPrompt();
    }

    /**
     * Creates the enable/disable toggle.
     */
    private OptionToggle createEnableToggle(StickerElement layer)
    {
        OptionToggle toggle = new OptionToggle(getContext(),
                initialRemoveColorEnabled,
                (buttonView, isChecked) ->
                {
                    ensureTransaction();
                    layer.removeColorEnabled = isChecked;
                    if (isChecked) {
                        // Enabling reattaches the live list and current blur. Both branches reset
                        // the mask and tolerance caches so the sticker is recomputed on redraw.
                        layer.removeColorsTolerances = liveTolerances;
                        // The toggle is created before setupSliders, so blurSlider can still be
                        // null here. In that case the sticker keeps its own blur.
                        layer.removeColorBlur = blurSlider != null ? blurSlider.getBarValue() : layer.removeColorBlur;
                        layer.needsRedraw = true;
                        layer.resetColorMask();
                        layer.resetColorTolerance();
                        if (callback != null && callback.getEditorView() != null)
                            callback.getEditorView().invalidate();
                        removeColorOptions.setVisibility(View.VISIBLE);
                    } else {
                        layer.needsRedraw = true;
                        layer.resetColorMask();
                        layer.resetColorTolerance();
                        if (callback != null && callback.getEditorView() != null)
                            callback.getEditorView().invalidate();
                        removeColorOptions.setVisibility(View.GONE);
                    }
                });
        toggle.setToggleLabel("Remove Color");
        return toggle;
    }

    /**
     * Snapshots the current state of the sticker for cancel/revert.
     */
    private void saveInitialState(StickerElement layer)
    {
        this.initialRemoveColorEnabled = layer.removeColorEnabled;
        this.initialRemoveColorBlur = layer.removeColorBlur;

        // Deep copy of tolerances so changes to the live list don't
        // affect our saved snapshot.
        this.savedTolerances = new ArrayList<>(layer.removeColorsTolerances.size());
        if (layer.removeColorsTolerances != null)
        {
            for (ColorTolerance ct : layer.removeColorsTolerances)
                savedTolerances.add(new ColorTolerance(ct.color, ct.tolerance));
        }

        // The sticker's own list is edited in place by RemoveColorTools.
        this.liveTolerances = layer.removeColorsTolerances;
        // An empty list gets a default white entry with tolerance 100. Index 0 then always exists,
        // and setupSliders reads get(0) without a size check.
        if (liveTolerances.isEmpty())
        {
            liveTolerances.add(new ColorTolerance(Color.WHITE, 100));
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ setupRemoveColorTools — the swatch picker ★
    //
    //  When the user changes the color selection we read the selected
    //  tolerance from liveTolerances and update both the tolerance
    //  slider and its label.
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Creates and wires up the RemoveColorTools swatch picker.
     */
    private void setupRemoveColorTools(LayoutInflater inflater)
    {
        int currColor = liveTolerances.isEmpty()
                ? Color.BLACK
                : liveTolerances.get(0).color;

        // Swatch row starts on the first color
        removeColorTools = new RemoveColorTools(getContext(), currColor);
        removeColorTools.setCurrIndex(0, liveTolerances);

        removeColorTools.setListener(new ColorTools.ColorToolsChangeListener()
        {
            @Override
            public void changed_clicked(ColorTools ct)
            {
                // Copy the swatch color into the list entry of the current index
                int newColor = removeColorTools.getCurrColor();
                int idx = removeColorTools.getCurrIndex();
                // An out-of-range index leaves the list unchanged, but the display and redraw
                // still run.
                if (idx >= 0 && idx < liveTolerances.size()) {
                    liveTolerances.get(idx).color = newColor;
                }
                // Update tolerance display for newly selected color
                updateDisplayedTolerance();
                // Mark layer for redraw so mask updates
                markAndRedraw();
            }

            @Override
            public void wheel_start(ColorTools ct) { showPickColorPrompt(); }

            @Override
            public void wheel_changed(ColorTools ct, int color) { }
        });

        removeColorOptions.addView(removeColorTools);
    }

    /**
     * Shows the tolerance + blur sliders.
     */
    private void setupSliders()
    {
        // ── Tolerance slider (0–100) ──
        //     Reflects the tolerance value of the first color.
        int initTolerance = liveTolerances.get(0).tolerance;
        // The stored tolerance is ten times the label value. The label maps to the slider at 2.5
        // per step up to 30, then 0.625 per step. Examples: stored 100 → label 10 → bar 25. Stored
        // 400 → label 40 → 75 + 6.25 = 81. Label 70 reaches bar 100.
        int toleranceLabelVal = initTolerance / 10;
        // Non-linear value mapping: up to 30 uses a steep slope, above 30 a flatter one
        float sliderFrac = toleranceLabelVal <= 30
                ? toleranceLabelVal * 2.5f
                : 75 + (toleranceLabelVal - 30) * 0.625f;
        int tolProgress = (int) sliderFrac;
        toleranceLabel = new OptionLabel(getContext(), "Tolerance", true, toleranceLabelVal, 3);
        toleranceSlider = new SliderUI(getContext(), 0, 100, tolProgress);
        toleranceSlider.setNotifyValueChange(new WidgetChangeListener() {
            @Override public void onPrepare(TransactionalOption o) {}
            @Override public void onChange() {
                applyToleranceChange();
                // The label inverts the slider mapping. Example: bar 25 gives label 10.
                toleranceLabel.setValue(barToToleranceLabel(toleranceSlider.getBarValue()));
            }
            @Override public void onStart() {
                showSliderReset(toleranceLabel);
                // The transaction opens when dragging starts, before any onChange writes to the
                // list.
                ensureTransaction();
            }
            @Override public void onReleaseSlider() {}
            @Override public void onStop() {
                markAndRedraw();
            }
            @Override public void onReset() {}
        });

        removeColorOptions.addView(toleranceLabel);
        removeColorOptions.addView(toleranceSlider);

        // ── Blur / smooth-edge slider (0–20) ──
        blurLabel = new OptionLabel(getContext(), "Smooth Edge", true, initialRemoveColorBlur, 3);
        blurSlider = new SliderUI(getContext(), 0, 20, initialRemoveColorBlur);
        blurSlider.setNotifyValueChange(new BlurChangeListener());
        removeColorOptions.addView(blurLabel);
        removeColorOptions.addView(blurSlider);
    }

    /**
     * Updates the tolerance slider and label to reflect the currently
     * selected color's tolerance value.
     */
    private void updateDisplayedTolerance()
    {
        // Get the currently selected color's tolerance from the live list
        int idx = removeColorTools.getCurrIndex();
        if (idx >= 0 && idx < liveTolerances.size())
        {
            // This must use the same mapping as setupSliders, or the slider jumps when the
            // selected color changes.
            int tolVal = liveTolerances.get(idx).tolerance / 10;
            int barVal = (int)(tolVal <= 30
                    ? tolVal * 2.5f
                    : 75 + (tolVal - 30) * 0.625f);
            toleranceSlider.setBarValue(barVal);
            toleranceLabel.setValue(tolVal);
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★★★ CORE: Pick Color from image ★★★
    //
    //  A prompt with OK/Cancel buttons replaces the options while the
    //  ColorPickerTool samples a color from the selected sticker.
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Wires the OK and Cancel buttons of the pick-color prompt.
     */
    private void setupPickColorPrompt()
    {
        ImageButton okButton = pickColorPrompt.findViewById(R.id.buttonColorPickerOk);
        ImageButton cancelButton = pickColorPrompt.findViewById(R.id.buttonColorPickerCancel);
        okButton.setOnClickListener(v -> handlePickColorOk(v));
        cancelButton.setOnClickListener(v -> handlePickColorCancel(v));
    }

    /**
     * Shows the "pick color" prompt and arms the ColorPickerTool
     * with the sticker's bounds in screen coordinates.
     */
    private void showPickColorPrompt()
    {
        // This flag tells onDestroyView whether the picker tool still needs dismissing.
        isPickingColor = true;
        removeColorOptions.setVisibility(View.GONE);
        enableToggle.setVisibility(View.GONE);
        pickColorPrompt.setVisibility(View.VISIBLE);

        // Arm the ColorPickerTool on the editor canvas
        if (callback != null && callback.getColorPickerTool() != null)
        {
            LogoEditorView ev = callback.getEditorView();
            if (ev != null)
            {
                StickerElement layer = ev.getSelectedSticker();
                if (layer != null)
                {
                    ScaleInfo s = ev.getScaleInfo();
                    // Without scale info the prompt stays shown but the picker tool is not armed.
                    if (s == null) return;
                    float canvasLeft = s.canvasLeft;
                    float canvasTop  = s.canvasTop;
                    // Offset of the editor view within its parent
                    int[] evLoc  = new int[2];
                    ev.getLocationInWindow(evLoc);
                    int[] parLoc = new int[2];
                    ((View) ev.getParent()).getLocationInWindow(parLoc);
                    // Both locations are window coordinates. Their difference is the editor view's
                    // offset inside its parent. Example: view at y=120 and parent at y=80 give 40.
                    // Adding canvasTop 16 and bounds top 100 gives screenTop 156.
                    float screenOffX = (evLoc[0] - parLoc[0]);
                    float screenOffY = (evLoc[1] - parLoc[1]);
                    // Layer bounds in screen coordinates
                    ElementBounds tb = layer.element.getBounds();
                    float screenLeft = screenOffX + canvasLeft + tb.left;
                    float screenTop  = screenOffY + canvasTop  + tb.top;
                    float screenRight = screenLeft + tb.width;
                    float screenBottom = screenTop + tb.height;
                    RectF screenBounds = new RectF(screenLeft, screenTop, screenRight, screenBottom);
                    screenBounds.toString();
                    callback.getColorPickerTool().activate(layer, screenBounds);
                }
            }
        }
    }

    /**
     * Handles the OK (apply) button on the pick-color prompt.
     * Uses the color already sampled by the ColorPickerTool.
     */
    private void handlePickColorOk(View v)
    {
        if (callback != null && callback.getColorPickerTool() != null)
        {
            ensureTransaction();
            int selectedColor = callback.getColorPickerTool().getPickedColor();

            // The swatch is updated before the list entry so the row and the list hold the same
            // color.
            removeColorTools.setCurrColor(selectedColor);
            int idx = removeColorTools.getCurrIndex();
            if (idx >= 0 && idx < liveTolerances.size()) {
                liveTolerances.get(idx).color = selectedColor;
                markAndRedraw();
            }
        }
        // The prompt closes whether or not a color was applied.
        hidePickColorPrompt();
    }

    /**
     * Handles the Cancel (X) button on the pick-color prompt.
     */
    private void handlePickColorCancel(View v)
    {
        hidePickColorPrompt();
    }

    /**
     * Hides the pick-color prompt and restores the remove-color options.
     */
    private void hidePickColorPrompt()
    {
        isPickingColor = false;
        pickColorPrompt.setVisibility(View.GONE);
        removeColorOptions.setVisibility(View.VISIBLE);
        enableToggle.setVisibility(View.VISIBLE);
        if (callback != null && callback.getColorPickerTool() != null)
            callback.getColorPickerTool().dismiss();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ Actions ★
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Restores the enabled flag, tolerances and blur to their
     * snapshotted values.
     */
    @Override
    public void onCancelAction()
    {
        if (callback == null || callback.getEditorView() == null) {
            super.onCancelAction();
            return;
        }
        LogoEditorView ev = callback.getEditorView();
        StickerElement layer = ev.getSelectedSticker();
        if (layer != null) {
            // Cancel restores the deep-copied snapshot, not the live list, which may have been
            // edited.
            layer.restoreRemoveColor(
                    savedTolerances,
                    initialRemoveColorBlur,
                    initialRemoveColorEnabled);
            layer.needsRedraw = true;
            ev.invalidate();
        }
        super.onCancelAction();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The picker tool is dismissed only if a pick was in progress, so it is not left armed
        // after the view is gone.
        if (isPickingColor && callback != null && callback.getColorPickerTool() != null)
            callback.getColorPickerTool().dismiss();
    }

    /**
     * Applies the remove-color settings and marks the sticker for redraw.
     */
    @Override
    public void onDoneAction()
    {
        // The base done action runs first, then the sticker is redrawn.
        super.onDoneAction();
        markAndRedraw();
    }

    /**
     * Resets everything to defaults.
     */
    @Override
    public void onResetAction()
    {
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        if (ev == null) return;
        StickerElement layer = ev.getSelectedSticker();
        if (layer == null) return;

        // Reset all color-removal data
        layer.removeColorEnabled = false;
        layer.resetColorMask();
        layer.resetColorTolerance();
        layer.resetRemoveColorState();

        // Reset tolerance list to default (same instance, cleared)
        liveTolerances.clear();
        liveTolerances.add(new ColorTolerance(Color.WHITE, 100));

        // Blur is reset to 0 and kept in the 0–20 range used by applyBlurChange.
        layer.removeColorBlur = Math.max(0, Math.min(20, 0));

        // Update UI
        if (enableToggle != null) enableToggle.setChecked(false);
        if (blurSlider != null) blurSlider.setBarValue(0);
        if (blurLabel != null) blurLabel.setValue((0));
        removeColorOptions.setVisibility(View.GONE);
        // The swatch row is rewound to index 0 before updateDisplayedTolerance, which reads the
        // current index. Example: the default entry (100) shows label 10 and bar 25.
        removeColorTools.setCurrIndex(0, liveTolerances);
        updateDisplayedTolerance();

        // Mark for redraw
        layer.needsRedraw = true;
        ev.invalidate();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★★★ APPLY TOLERANCE ★★★
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Stores the slider's tolerance for the currently selected color.
     */
    private void applyToleranceChange()
    {
        int idx = removeColorTools.getCurrIndex();
        // An index outside the list drops the slider change.
        if (idx < 0 || idx >= liveTolerances.size()) return;
        // The slider value is mapped back to its label and stored ×10. Example: bar 25 is stored as 100.
        int newTol = 10 * barToToleranceLabel(toleranceSlider.getBarValue());
        liveTolerances.get(idx).tolerance = newTol;
    }

    /**
     * Inverse of the slider mapping in setupSliders: bar to tolerance label value.
     */
    private int barToToleranceLabel(int bar)
    {
        return Math.round(bar <= 75 ? bar / 2.5f : 30 + (bar - 75) * 1.6f);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★★★ APPLY BLUR / SMOOTH EDGE ★★★
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Applies the blur / smooth-edge value (0–20) to the sticker.
     */
    private void applyBlurChange()
    {
        if (callback == null || callback.getEditorView() == null) return;
        LogoEditorView ev = callback.getEditorView();
        StickerElement layer = ev.getSelectedSticker();
        if (layer == null) return;

        int barVal = blurSlider.getBarValue();  // 0–20
        // The value is clamped to 0–20 whatever the slider reports.
        layer.removeColorBlur = Math.max(0, Math.min(20, barVal));
        // Reset color tolerance so the new blur value takes effect
        layer.needsRedraw = true;
        layer.resetColorTolerance();
        ev.invalidate();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★★★ MARK FOR REDRAW ★★★
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Marks the selected sticker for redraw and invalidates the editor.
     */
    private void markAndRedraw()
    {
        if (callback == null || callback.getEditorView() == null) return;
        LogoEditorView ev = callback.getEditorView();
        StickerElement layer = ev.getSelectedSticker();
        if (layer != null) {
            layer.needsRedraw = true;
            ev.invalidate();
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ Inner classes ★
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Listens to the blur slider changes.
     */
    private class BlurChangeListener implements WidgetChangeListener
    {
        @Override
        public void onPrepare(TransactionalOption option) { }

        @Override
        public void onReleaseSlider() { }

        @Override
        public void onChange()
        {
            applyBlurChange();
            // Unlike tolerance, the blur label shows the raw bar value.
            blurLabel.setValue(blurSlider.getBarValue());
        }

        @Override
        public void onStart()
        {
            showSliderReset(blurLabel);
            ensureTransaction();
        }

        @Override
        public void onStop()
        {
            markAndRedraw();
        }

        @Override
        public void onReset() { }
    }

}
