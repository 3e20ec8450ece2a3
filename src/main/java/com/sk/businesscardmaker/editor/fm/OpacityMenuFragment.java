package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

import element.EditorElement;
import element.FrameElement;
import element.StickerElement;
import element.TextElement;

/**
 * Fragment for Opacity submenu
 * Controls the transparency/opacity of selected elements.
 */
public class OpacityMenuFragment extends BaseOptionFragment {

    private static final String TAG = "OpacityMenuFragment";

    private SeekBarWithControls seekBarOpacity;
    private ImageButton btnValueMinus;
    private ImageButton btnValuePlus;
    private TextView tvOpacityValue;

    /**
     * Alpha on the 0 to 255 scale, where 255 is fully opaque. It is kept when the selection has no
     * matching type or element.
     */
    private int oldOpacity = 255;

    /**
     * Creates a new instance of OpacityMenuFragment
     * @return new OpacityMenuFragment instance
     */
    public static OpacityMenuFragment newInstance() {
        return new OpacityMenuFragment();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater,
                                 @NonNull LinearLayout container) {
        // Show reset button in header for this submenu
        setResetButtonVisible(true);

        // Load current opacity values
        loadCurrentOpacity();

        // Inflate the opacity layout
        View view = inflater.inflate(R.layout.fragment_opacity_menu, container, false);
        // setupListeners sets the seek bar max to 100 before the progress is set below, so the
        // percentage fits the range.
        container.addView(view);

        // Initialize views from the inflated layout
        initViews(view);

        // Setup listeners
        setupListeners();

        // Update UI with current values
        int opacityPercent = alphaToPercent(oldOpacity);
        seekBarOpacity.setProgress(opacityPercent);
        updateValueLabel(opacityPercent);
    }

    /**
     * Initialize views from the layout
     */
    private void initViews(View view) {
        // setupListeners dereferences the seek bar and both buttons without null checks, so the
        // layout must contain them.
        seekBarOpacity = view.findViewById(R.id.seekbar);
        btnValueMinus = view.findViewById(R.id.btn_value_minus);
        btnValuePlus = view.findViewById(R.id.btn_value_plus);
        tvOpacityValue = view.findViewById(R.id.tv_opacity_value);
    }

    /**
     * Setup listeners for UI components
     */
    private void setupListeners() {
        // Setup SeekBar listener
        seekBarOpacity.setMax(100); // 0-100 percentage
        seekBarOpacity.setOnValueChangeListener(new OpacityValueListener(this));

        // Setup button listeners for decrease/increase
        btnValueMinus.setOnClickListener(v -> onDecreaseClick(v));
        btnValuePlus.setOnClickListener(v -> onIncreaseClick(v));
    }

    /**
     * Load current opacity values from the selected element.
     * Supports TextElement, StickerElement, and FrameElement.
     */
    private void loadCurrentOpacity() {
        BaseOptionFragment.Callback callback = this.callback;
        if (callback == null) return;

        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;

        EditorElement selected = editorView.getSelectedElement();
        if (selected == null) return;

        // Only the types "text", "sticker" and "frame" are read. Any other type, or a null getter
        // result, leaves oldOpacity at its previous value.
        if ("text".equals(selected.type)) {
            TextElement textElement = editorView.getSelectedText();
            if (textElement != null) {
                oldOpacity = textElement.getAlpha();
            }
        } else if ("sticker".equals(selected.type)) {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                oldOpacity = sticker.alpha;
            }
        } else if ("frame".equals(selected.type)) {
            FrameElement frame = editorView.getSelectedFrame();
            if (frame != null) {
                oldOpacity = frame.alpha;
            }
        }

        alphaToPercent(oldOpacity);
    }

    /** SeekBar drag listener for opacity. */
    private static class OpacityValueListener
            implements com.sk.businesscardmaker.widgets.SeekBarWithControls.OnValueChangeListener {

        private final OpacityMenuFragment fragment;

        OpacityValueListener(OpacityMenuFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Each value is a percentage (0 to 100), converted to alpha before it reaches the element.
         */
        @Override
        public void onValueChanged(int value) {
            fragment.ensureTransaction();

            fragment.updateValueLabel(value);

            BaseOptionFragment.Callback callback = fragment.callback;
            if (callback != null) {
                LogoEditorView editorView = callback.getEditorView();
                if (editorView != null) {
                    int alpha = percentToAlpha(value);
                    fragment.updateElementOpacity(editorView, alpha);
                }
            }
        }

        @Override
        public void onStartTrackingTouch() {}

        @Override
        public void onStopTrackingTouch() {}
    }

    /**
     * Handle increase button click (+1%)
     */
    private void onIncreaseClick(View view) {
        ensureTransaction();

        // Get current value and add 1, capped at 100
        int currentValue = seekBarOpacity.getProgress();
        // The value is clamped, so pressing plus at 100 keeps 100, and minus at 0 keeps 0.
        int newValue = Math.min(100, currentValue + 1); // 0-100 range

        // Update UI components
        seekBarOpacity.setProgress(newValue);
        updateValueLabel(newValue);

        // Update element
        BaseOptionFragment.Callback callback = this.callback;
        if (callback != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (editorView != null) {
                int alpha = percentToAlpha(newValue);
                updateElementOpacity(editorView, alpha);
            }
        }
    }

    /**
     * Handle decrease button click (-1%)
     */
    private void onDecreaseClick(View view) {
        ensureTransaction();

        // Get current value and subtract 1, floored at 0
        int currentValue = seekBarOpacity.getProgress();
        int newValue = Math.max(0, currentValue - 1); // 0-100 range

        // Update UI components
        seekBarOpacity.setProgress(newValue);
        updateValueLabel(newValue);

        // Update element
        BaseOptionFragment.Callback callback = this.callback;
        if (callback != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (editorView != null) {
                int alpha = percentToAlpha(newValue);
                updateElementOpacity(editorView, alpha);
            }
        }
    }

    /**
     * Update the selected element's opacity.
     * Supports TextElement, StickerElement, and FrameElement.
     */
    private void updateElementOpacity(LogoEditorView editorView, int alpha) {
        // Multi-select mode: apply to all selected elements
        if (editorView.isMultiSelectMode()) {
            // Multi-select applies to every selected element and returns before the single-element
            // branches.
            editorView.setMultiSelectedAlpha(alpha);
            editorView.invalidate();
            return;
        }

        // Text is checked first, then sticker, then frame. Only the first non-null element is
        // changed.
        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            textElement.setAlpha(alpha);
            editorView.invalidate();
            return;
        }

        StickerElement stickerElement = editorView.getSelectedSticker();
        if (stickerElement != null) {
            stickerElement.setAlpha(alpha);
            editorView.invalidate();
            return;
        }

        FrameElement frameElement = editorView.getSelectedFrame();
        if (frameElement != null) {
            frameElement.setAlpha(alpha);
            editorView.invalidate();
        }
    }

    /**
     * Update the value label displaying the current percentage
     */
    private void updateValueLabel(int percent) {
        if (tvOpacityValue != null) {
            tvOpacityValue.setText(percent + "%");
        }
    }

    @Override
    public void onResetAction() {
        // Ensure transaction is open before making changes
        ensureTransaction();

        // Reset opacity to default (100% = fully opaque)
        LogoEditorView editorView = getEditorView();
        if (editorView != null) {
            // Update SeekBar UI
            if (seekBarOpacity != null) {
                // 100 percent on the bar matches alpha 255 passed below, both meaning fully
                // opaque. Nothing is reset without an editor view.
                seekBarOpacity.setProgress(100);
                updateValueLabel(100);
            }

            // Update element default values
            updateElementOpacity(editorView, 255);
        }
    }

    @Override
    public void onRefreshUI() {
        // The selection is reloaded first. If it has no matching type, the bar shows the previous
        // oldOpacity.
        loadCurrentOpacity();
        if (seekBarOpacity != null) {
            int opacityPercent = alphaToPercent(oldOpacity);
            seekBarOpacity.setProgress(opacityPercent);
            updateValueLabel(opacityPercent);
        }
    }

    /**
     * Update selection and refresh UI
     */
    public void updateForNewSelection(int newOpacity) {
        // newOpacity is an alpha on the 0 to 255 scale. Only the UI is updated, not the element.
        oldOpacity = newOpacity;
        if (seekBarOpacity != null) {
            int opacityPercent = alphaToPercent(newOpacity);
            seekBarOpacity.setProgress(opacityPercent);
            updateValueLabel(opacityPercent);
        }
        alphaToPercent(newOpacity);
    }

    @Override
    public void onDestroyView() {
        // Clean up references
        super.onDestroyView();
        // After this, the null-checked paths (updateValueLabel, onResetAction, onRefreshUI,
        // updateForNewSelection) skip their UI updates.
        seekBarOpacity = null;
        btnValueMinus = null;
        btnValuePlus = null;
        tvOpacityValue = null;
    }
}
