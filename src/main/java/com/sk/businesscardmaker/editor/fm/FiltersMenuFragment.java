/*
 * Edits the hue, saturation, brightness and contrast of the selected sticker through four sliders.
 * populateControls builds the sliders from the sticker's current values, each with a
 * FilterChangeListener carrying an index from 0 to 3. Every change, whatever the slider,
 * re-applies all four slider values to the sticker through applyFilters. onRefreshUI pulls values
 * back into the sliders, and onResetAction zeroes them and applies the result.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import element.StickerElement;

public class FiltersMenuFragment extends BaseOptionFragment {
    private BaseOptionFragment.SliderControl hueSlider;
    private BaseOptionFragment.SliderControl saturationSlider;
    private BaseOptionFragment.SliderControl brightnessSlider;
    private BaseOptionFragment.SliderControl contrastSlider;

    public FiltersMenuFragment() {
    }

    public static FiltersMenuFragment newInstance() {
        return new FiltersMenuFragment();
    }

    /**
     * All four wrappers do the same full apply, so a change on one slider also rewrites the other
     * three values from their sliders.
     */
    private void applyHueFilter(StickerElement e) { applyFilters(e); }
    private void applySaturationFilter(StickerElement e) { applyFilters(e); }
    private void applyBrightnessFilter(StickerElement e) { applyFilters(e); }
    private void applyContrastFilter(StickerElement e) { applyFilters(e); }

    // Entry points for the slider listeners created in populateControls.
    public static void onContrastChanged(FiltersMenuFragment fragment, StickerElement e) {
        fragment.applyContrastFilter(e);
    }

    public static void onBrightnessChanged(FiltersMenuFragment fragment, StickerElement e) {
        fragment.applyBrightnessFilter(e);
    }

    public static void onSaturationChanged(FiltersMenuFragment fragment, StickerElement e) {
        fragment.applySaturationFilter(e);
    }

    public static void onHueChanged(FiltersMenuFragment fragment, StickerElement e) {
        fragment.applyHueFilter(e);
    }

    /**
     * Requires all four sliders to exist, since values are read from them and not from the
     * sticker. Hue is assigned directly, while the other three go through setters.
     */
    private void applyFilters(StickerElement e) {
        float h = hueSlider.getValue();
        float s = saturationSlider.getValue();
        float b = brightnessSlider.getValue();
        float c = contrastSlider.getValue();
        e.hue = h;
        e.setSaturation(s);
        e.setBrightness(b);
        e.setContrast(c);
        // hueEnabled is only ever switched on here. A hue of 0 leaves it as it was, so resetting
        // to 0 does not turn it off.
        if (h != 0f) e.hueEnabled = true;
        invalidateEditor();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout parent) {
        StickerElement e = getSelectedSticker();
        if (e == null) return;

        // Hue ranges from -180 to 180 and the others from -100 to 100. The hue, a float, is
        // truncated for its slider (12.7 shows as 12), and the truncated value is written back on
        // the next change.
        hueSlider = addSlider(parent, R.string.effect_hue, -180, 180, (int) e.hue, new FilterChangeListener(this, e, 0));
        saturationSlider = addSlider(parent, R.string.effect_saturation, -100, 100, e.saturation, new FilterChangeListener(this, e, 1));
        brightnessSlider = addSlider(parent, R.string.effect_brightness, -100, 100, e.brightness, new FilterChangeListener(this, e, 2));
        contrastSlider = addSlider(parent, R.string.effect_contrast, -100, 100, e.contrast, new FilterChangeListener(this, e, 3));
    }

    @Override
    public void onRefreshUI() {
        StickerElement e = getSelectedSticker();
        if (e != null) {
            if (hueSlider != null) hueSlider.setValue((int) e.hue);
            if (saturationSlider != null) saturationSlider.setValue(e.saturation);
            if (brightnessSlider != null) brightnessSlider.setValue(e.brightness);
            if (contrastSlider != null) contrastSlider.setValue(e.contrast);
        }
    }

    /**
     * The sliders are zeroed before applyFilters because it reads the sliders. The sticker
     * therefore ends with all four values at 0 and hueEnabled unchanged.
     */
    @Override
    public void onResetAction() {
        StickerElement e = getSelectedSticker();
        if (e == null) return;
        ensureTransaction();
        if (hueSlider != null) hueSlider.setValue(0);
        if (saturationSlider != null) saturationSlider.setValue(0);
        if (brightnessSlider != null) brightnessSlider.setValue(0);
        if (contrastSlider != null) contrastSlider.setValue(0);
        applyFilters(e);
    }

    /**
     * Clears the slider references so onRefreshUI's null checks skip them after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hueSlider = null;
        saturationSlider = null;
        brightnessSlider = null;
        contrastSlider = null;
    }
}
