/*
 * Edits the optional background box drawn behind the editor's selected text: an on/off toggle, a
 * solid or gradient fill, four padding offsets and a corner radius. populateControls reads these
 * values from the text, keeps them as a snapshot and builds the controls. Each handler is given
 * references to the toggle and the other controls. Every change goes through updateBackground,
 * which writes all nine values to the selected text at once and redraws the editor. Cancel writes
 * the snapshot back, and reset writes fixed defaults after ensuring a transaction.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import gradient.Gradient;
import handler.ColorChangeHandler;

public class BackgroundMenuFragment extends BaseOptionFragment {

    private static final String TAG = "BackgroundMenuFragment";

    /**
     * Snapshot filled by populateControls and written back by onCancelAction; if populateControls
     * returned early, these keep their previous or default field values.
     */
    private boolean originalEnabled;
    private int originalFillType;
    private int originalColor;
    private Gradient originalGradient;
    private float originalPaddingLeft;
    private float originalPaddingRight;
    private float originalPaddingTop;
    private float originalPaddingBottom;
    private int originalBorderRadius;

    public static BackgroundMenuFragment newInstance() {
        return new BackgroundMenuFragment();
    }

    /**
     * Static entry point used by the control handlers; every call must supply the full set of
     * values, since they are applied together.
     */
    public static void invokeUpdateBackground(BackgroundMenuFragment fragment, boolean enabled, int fillType,
                                                   int color, Gradient gradient, float paddingLeft, float paddingRight,
                                                   float paddingTop, float paddingBottom, int borderRadius) {
        fragment.updateBackground(enabled, fillType, color, gradient, paddingLeft, paddingRight,
                paddingTop, paddingBottom, borderRadius);
    }

    private void updateBackground(boolean enabled, int fillType, int color, Gradient gradient,
                                       float paddingLeft, float paddingRight, float paddingTop, float paddingBottom, int borderRadius) {
        // Does nothing when there is no callback, editor view or selected text, so edits made
        // while detached or with nothing selected are dropped.
        if (callback == null) return;
        final var ev = this.callback.getEditorView();
        if (ev == null) return;
        final var text = ev.getSelectedText();
        if (text != null) {
            text.setBackgroundOptions(enabled, fillType, color, gradient, paddingLeft, paddingRight, paddingTop, paddingBottom, borderRadius);
            // The editor is redrawn only when a text actually received the new options.
            ev.invalidate();
        }
    }

    @Override
    public void onCancelAction() {
        // Restore original values
        updateBackground(originalEnabled, originalFillType, originalColor, originalGradient,
                originalPaddingLeft, originalPaddingRight, originalPaddingTop, originalPaddingBottom,
                originalBorderRadius);
        // The snapshot is written back before the superclass cancel handling runs.
        super.onCancelAction();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the gradient snapshot; the other snapshot fields are primitives and are left as
        // they are.
        originalGradient = null;
    }

    @Override
    public void onResetAction() {
        // Reset to defaults
        ensureTransaction();
        // The default fill colour is black at alpha 180 of 255, which is about 71% opaque, with
        // the background switched off and zero padding and radius.
        updateBackground(false, 1, Color.argb(180, 0, 0, 0), null,
                0f, 0f, 0f, 0f, 0);
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout parent) {
        if (callback == null) return;
        final var ev = this.callback.getEditorView();
        if (ev == null) return;
        final var text = ev.getSelectedText();
        if (text == null) return;

        boolean enabled = text.isBackgroundEnabled();
        int fillType = text.getBackgroundFillType();
        int color = text.getBackgroundColor();
        Gradient gradient = text.getBackgroundGradient();
        float paddingLeft, paddingRight, paddingTop, paddingBottom;
        // The padding fields are read under text.lock, the same lock used for the frame below.
        synchronized (text.lock) {
            paddingLeft = text.backgroundPaddingLeft;
        }
        synchronized (text.lock) {
            paddingRight = text.backgroundPaddingRight;
        }
        synchronized (text.lock) {
            paddingTop = text.backgroundPaddingTop;
        }
        synchronized (text.lock) {
            paddingBottom = text.backgroundPaddingBottom;
        }
        int borderRadius = text.getBackgroundRadius();

        originalEnabled = enabled;
        originalFillType = fillType;
        originalColor = color;
        // The snapshot keeps a copy() of the gradient, and null stays null.
        originalGradient = gradient != null ? gradient.copy() : null;
        originalPaddingLeft = paddingLeft;
        originalPaddingRight = paddingRight;
        originalPaddingTop = paddingTop;
        originalPaddingBottom = paddingBottom;
        originalBorderRadius = borderRadius;

        LinearLayout detailContainer = new LinearLayout(requireContext());
        // The details start hidden when the background is disabled, and only the toggle shows.
        detailContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        detailContainer.setOrientation(LinearLayout.VERTICAL);

        final var backgroundColorSelector = new UnifiedColorSelector(fillType, color, requireContext(), gradient, true);

        int tw = ev.getWidth();
        int th = ev.getHeight();
        // The positive padding limits are half the editor view's size, rounded up; for example, a
        // width of 1080 gives 540, and a height of 601 gives ceil(300.5) = 301.
        int maxPadX = (int) Math.ceil(tw * 0.5f);
        int maxPadY = (int) Math.ceil(th * 0.5f);
        final RectF bounds;
        synchronized (text.lock) {
            // Without a frame the bounds are an empty rectangle, so objW and objH are 0 and the
            // negative limits become 0.
            if (text.frame != null) {
                bounds = new RectF(text.frame.getX(), text.frame.getY(),
                        text.frame.getX() + text.frame.getWidth(), text.frame.getY() + text.frame.getHeight());
            } else {
                bounds = new RectF(0, 0, 0, 0);
            }
        }
        int objW = (int) bounds.width();
        int objH = (int) bounds.height();
        // The negative limit is minus three quarters of the text frame size, rounded up; for
        // example, a frame width of 200 gives a horizontal range of -150 to maxPadX.
        int negMaxPadX = (int) -Math.ceil(objW * 0.75f);
        int negMaxPadY = (int) -Math.ceil(objH * 0.75f);
        // Fractional padding is truncated for the label and slider, so 12.7 shows as 12.
        int offsetLeft = (int) paddingLeft;
        final var paddingLabelLeft = new OptionLabel(requireContext(), getString(R.string.option_label_padding_left), true, offsetLeft, 3);
        final var paddingSliderLeft = new SliderUI(requireContext(), negMaxPadX, maxPadX, offsetLeft);
        int offsetRight = (int) paddingRight;
        final var paddingLabelRight = new OptionLabel(requireContext(), getString(R.string.option_label_padding_right), true, offsetRight, 3);
        final var paddingSliderRight = new SliderUI(requireContext(), negMaxPadX, maxPadX, offsetRight);
        int offsetTop = (int) paddingTop;
        final var paddingLabelTop = new OptionLabel(requireContext(), getString(R.string.option_label_padding_top), true, offsetTop, 3);
        final var paddingSliderTop = new SliderUI(requireContext(), negMaxPadY, maxPadY, offsetTop);
        int offsetBottom = (int) paddingBottom;
        final var paddingLabelBottom = new OptionLabel(requireContext(), getString(R.string.option_label_padding_bottom), true, offsetBottom, 3);
        final var paddingSliderBottom = new SliderUI(requireContext(), negMaxPadY, maxPadY, offsetBottom);
        final var radiusLabel = new OptionLabel(requireContext(), getString(R.string.option_label_radius), true, borderRadius, 3);
        // The corner radius ranges from 0 up to 50 dp converted to pixels.
        final var radiusSlider = new SliderUI(requireContext(), 0, dpToPixels(50), borderRadius);

        // The toggle's action receives the detail container, the colour selector and all five
        // sliders.
        final var enableToggle = new OptionToggle(requireContext(), enabled, new ClickAction(this,
                detailContainer, backgroundColorSelector, paddingSliderLeft, paddingSliderRight, paddingSliderTop, paddingSliderBottom, radiusSlider));
        // Each slider handler gets the toggle, the selector, the other four sliders, its own label
        // and an index: left 0, right 1, top 2, bottom 3, radius 4.
        paddingSliderLeft.setNotifyValueChange(new TextElement(this, enableToggle,
                backgroundColorSelector, paddingSliderRight, paddingSliderTop, paddingSliderBottom, radiusSlider, paddingLabelLeft, 0));
        paddingSliderRight.setNotifyValueChange(new TextElement(this, enableToggle,
                backgroundColorSelector, paddingSliderLeft, paddingSliderTop, paddingSliderBottom, radiusSlider, paddingLabelRight, 1));
        paddingSliderTop.setNotifyValueChange(new TextElement(this, enableToggle,
                backgroundColorSelector, paddingSliderLeft, paddingSliderRight, paddingSliderBottom, radiusSlider, paddingLabelTop, 2));
        paddingSliderBottom.setNotifyValueChange(new TextElement(this, enableToggle,
                backgroundColorSelector, paddingSliderLeft, paddingSliderRight, paddingSliderTop, radiusSlider, paddingLabelBottom, 3));
        radiusSlider.setNotifyValueChange(new TextElement(this, enableToggle,
                backgroundColorSelector, paddingSliderLeft, paddingSliderRight, paddingSliderTop, paddingSliderBottom, radiusLabel, 4));
        // The colour handler is given the toggle and all five sliders by direct field assignment
        // before it is installed.
        ColorChangeHandler colorChangeHandler = new ColorChangeHandler();
        colorChangeHandler.fragment = this;
        colorChangeHandler.toggle = enableToggle;
        colorChangeHandler.leftSlider = paddingSliderLeft;
        colorChangeHandler.rightSlider = paddingSliderRight;
        colorChangeHandler.topSlider = paddingSliderTop;
        colorChangeHandler.bottomSlider = paddingSliderBottom;
        colorChangeHandler.radiusSlider = radiusSlider;
        backgroundColorSelector.setOnColorChangeListener(colorChangeHandler);

        // The order of the addView calls sets the on-screen order: the selector first, then each
        // label above its slider.
        detailContainer.addView(backgroundColorSelector);
        detailContainer.addView(paddingLabelLeft);
        detailContainer.addView(paddingSliderLeft);
        detailContainer.addView(paddingLabelRight);
        detailContainer.addView(paddingSliderRight);
        detailContainer.addView(paddingLabelTop);
        detailContainer.addView(paddingSliderTop);
        detailContainer.addView(paddingLabelBottom);
        detailContainer.addView(paddingSliderBottom);
        detailContainer.addView(radiusLabel);
        detailContainer.addView(radiusSlider);

        // The toggle sits outside the detail container, so it stays visible when the container is
        // GONE.
        parent.addView(enableToggle);
        parent.addView(detailContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
