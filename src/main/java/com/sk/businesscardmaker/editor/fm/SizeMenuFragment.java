/*
 * Lets the user resize the selected text (its font size) or sticker (the larger of its anchor's
 * width and height) with a seek bar, plus and minus buttons, four preset buttons and a typed value
 * in a dialog. determineMode reads the selection first, choosing the mode and capturing oldSize,
 * and the controls are then built from those two fields. Every path that changes the size calls
 * ensureTransaction, updates the seek bar and label through shared logic, then calls the editor
 * view's updateSelectedTextSize or updateSelectedStickerSize. Seek bar progress is always the size
 * minus the mode's minimum, and the bar's range is widened whenever a size would run past its end.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

import element.EditorElement;
import element.StickerElement;
import element.TextElement;
import utils.ToastUtils;

/**
 * Size menu for the selected text or sticker.
 */
public class SizeMenuFragment extends BaseOptionFragment {
    private static final String TAG = "SizeMenuFragment";
    
    /**
     * The maximums are used only by the plus and minus buttons; presets, typed values and the seek
     * bar are bounded only from below by the minimums.
     */
    private static final float MAX_TEXT_SIZE = 208.0f;
    private static final float MIN_TEXT_SIZE = 8.0f;
    private static final float MAX_STICKER_SIZE = 440.0f;
    private static final float MIN_STICKER_SIZE = 2.0f;
    /**
     * Amount one tap on plus or minus adds or removes.
     */
    private static final float SIZE_STEP = 1.0f;
    
    private SeekBarWithControls seekBarSize;
    private TextView tvSizeValue;
    private View btnSizeMedium;
    private View btnSizeLarge;
    private View btnSizeSmall;
    private View btnSizeXLarge;
    private ImageButton btnValueMinus, btnValuePlus;
    
    /**
     * Size captured when the selection was last read; it is what reset restores and what
     * readLiveSize returns when no matching element is selected.
     */
    private float oldSize;
    /**
     * Stays at its previous value when nothing is selected or the selection's type is neither
     * "text" nor "sticker".
     */
    private boolean isTextMode = true;
    
    @Override
    public void onResetAction() {
        if (callback == null) return;
        // Called before the size changes, as in every other path here that alters the element.
        ensureTransaction();
        
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        
        // Controls are moved first, then the element gets oldSize unclamped in the current mode.
        applySizeToControls(oldSize);
        if (isTextMode) editorView.updateSelectedTextSize(oldSize);
        else editorView.updateSelectedStickerSize(oldSize);
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // Must run before setupTextMode or setupStickerMode, which both read isTextMode and
        // oldSize.
        determineMode();
        View view = inflater.inflate(R.layout.fragment_size_menu, container, false);
        container.addView(view);
        
        initViews(view);
        if (isTextMode) setupTextMode();
        else setupStickerMode();
        setupListeners();
    }
    
    private void initViews(View v) {
        tvSizeValue = v.findViewById(R.id.tvSizeValue);
        seekBarSize = v.findViewById(R.id.seekbar);
        btnValueMinus = v.findViewById(R.id.btn_value_minus);
        btnValuePlus = v.findViewById(R.id.btn_value_plus);
        btnSizeSmall = v.findViewById(R.id.btnSizeSmall);
        btnSizeMedium = v.findViewById(R.id.btnSizeMedium);
        btnSizeLarge = v.findViewById(R.id.btnSizeLarge);
        btnSizeXLarge = v.findViewById(R.id.btnSizeXLarge);
    }
    
    /**
     * Mode comes from the type string, and sticker size is the larger anchor side, e.g. a 120 by
     * 80 anchor gives 120; with no selection neither field changes.
     */
    private void determineMode() {
        if (callback != null && callback.getEditorView() != null) {
            LogoEditorView ev = callback.getEditorView();
            EditorElement sel = ev.getSelectedElement();
            if (sel != null) {
                String type = sel.type;
                if ("text".equals(type)) {
                    isTextMode = true;
                    TextElement text = ev.getSelectedText();
                    if (text != null) oldSize = text.getFontSize();
                } else if ("sticker".equals(type)) {
                    isTextMode = false;
                    StickerElement sticker = ev.getSelectedSticker();
                    if (sticker != null) {
                        EditorElement a = sticker.anchor;
                        // A null anchor gives 0, which setupStickerMode later raises to the
                        // minimum of 2.
                        oldSize = (a != null) ? Math.max(a.getWidth(), a.getHeight()) : 0f;
                    }
                }
            }
        }
    }

    /** Current size of the selected element, falling back to the size captured on selection. */
    private float readLiveSize() {
        if (callback != null && callback.getEditorView() != null) {
            LogoEditorView v = callback.getEditorView();
            if (isTextMode) {
                TextElement text = v.getSelectedText();
                if (text != null) return text.getFontSize();
            } else {
                StickerElement sticker = v.getSelectedSticker();
                if (sticker != null) {
                    EditorElement a = sticker.anchor;
                    if (a == null) return 0f;
                    return Math.max(a.getWidth(), a.getHeight());
                }
            }
            // Reached when the editor has no selected element of the current mode.
            return oldSize;
        }
        return oldSize;
    }
    
    private void setupListeners() {
        seekBarSize.setOnValueChangeListener(new SeekBarWithControls.OnValueChangeListener() {
            @Override
            public void onValueChange(SeekBarWithControls seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // Progress is an offset from the minimum, so text progress 40 means size 48;
                    // programmatic setProgress calls are ignored because only fromUser changes
                    // resize the element.
                    float offset = isTextMode ? MIN_TEXT_SIZE : MIN_STICKER_SIZE;
                    float s = value + offset;
                    tvSizeValue.setText(String.valueOf(Math.round(s)));
                    ensureTransaction();
                    if (isTextMode) callback.getEditorView().updateSelectedTextSize(s);
                    else callback.getEditorView().updateSelectedStickerSize(s);
                }
            }
            // Opens the transaction as a drag starts, before the first value arrives.
            @Override public void onSeekbarWillChange() { ensureTransaction(); }
        });
        
        btnValueMinus.setOnClickListener(v -> decreaseSize());
        btnValuePlus.setOnClickListener(v -> increaseSize());
        // Preset values are applied in both modes and are not clamped; in sticker mode they become
        // sticker sizes.
        btnSizeSmall.setOnClickListener(v -> setSize(24.0f));
        btnSizeMedium.setOnClickListener(v -> setSize(48.0f));
        btnSizeLarge.setOnClickListener(v -> setSize(72.0f));
        btnSizeXLarge.setOnClickListener(v -> setSize(96.0f));
        
        // Tapping the value opens a dialog for entering a custom size
        setupSizeValueClickListener();
    }
    
    private void setupSizeValueClickListener() {
        tvSizeValue.setOnClickListener(v -> showSizeInputDialog());
    }

    /**
     * Steps from the live size so repeated taps keep going, and clamps to both bounds, e.g. text
     * at 8 stays 8 and text at 210 drops to 208, not 209.
     */
    private void decreaseSize() {
        ensureTransaction();
        float live = readLiveSize();
        float s = clamp(live - SIZE_STEP, isTextMode ? MIN_TEXT_SIZE : MIN_STICKER_SIZE,
                isTextMode ? MAX_TEXT_SIZE : MAX_STICKER_SIZE);
        applySizeToControls(s);
        if (callback != null) {
            LogoEditorView v = callback.getEditorView();
            if (v != null) {
                if (isTextMode) v.updateSelectedTextSize(s);
                else v.updateSelectedStickerSize(s);
            }
        }
    }

    /**
     * Steps up from the live size, e.g. text at 100 becomes 101, while text already at 250 stays
     * 250 since the upper bound becomes 250.
     */
    private void increaseSize() {
        ensureTransaction();
        float live = readLiveSize();
        // A size already above the maximum (typed or dragged there) is kept, not cut down to it.
        float s = clamp(live + SIZE_STEP, isTextMode ? MIN_TEXT_SIZE : MIN_STICKER_SIZE,
                Math.max(live, isTextMode ? MAX_TEXT_SIZE : MAX_STICKER_SIZE));
        applySizeToControls(s);
        if (callback != null) {
            LogoEditorView v = callback.getEditorView();
            if (v != null) {
                if (isTextMode) v.updateSelectedTextSize(s);
                else v.updateSelectedStickerSize(s);
            }
        }
    }
    
    /**
     * The range leaves 100 steps above the current size, e.g. size 48 gives range 140 and progress
     * 40; the range is set before the progress so the progress fits, and casts truncate, so 48.7
     * shows as 48.
     */
    private void setupTextMode() {
        float size = Math.max(oldSize, MIN_TEXT_SIZE);
        seekBarSize.setZeroBasedRange((int)(100.0f + size - MIN_TEXT_SIZE));
        tvSizeValue.setText(String.valueOf((int)size));
        seekBarSize.setProgress((int)(size - MIN_TEXT_SIZE));
    }
    
    /**
     * Same scheme with minimum 2, e.g. size 120 gives range 218 and progress 118.
     */
    private void setupStickerMode() {
        float size = Math.max(oldSize, MIN_STICKER_SIZE);
        seekBarSize.setZeroBasedRange((int)(100.0f + size - MIN_STICKER_SIZE));
        tvSizeValue.setText(String.valueOf((int)size));
        seekBarSize.setProgress((int)(size - MIN_STICKER_SIZE));
    }
    
    /**
     * Rounds the size to a progress and, when it passes the bar's end, widens the range to
     * progress plus 100 first, e.g. text 300 gives progress 292 and, against a range of 140, a new
     * range of 392; sizes under the minimum are shown at the minimum.
     */
    private void applySizeToControls(float s) {
        float min = isTextMode ? MIN_TEXT_SIZE : MIN_STICKER_SIZE;
        float constrained = Math.max(s, min);
        if (seekBarSize != null) {
            int p = Math.round(constrained - min);
            int max = (int)seekBarSize.getMax();
            if (p > max) seekBarSize.setZeroBasedRange(p + 100);
            seekBarSize.setProgress(p);
        }
        if (tvSizeValue != null) tvSizeValue.setText(String.valueOf(Math.round(constrained)));
    }
    
    /**
     * The element receives s as given; only the controls apply the minimum.
     */
    private void setSize(float s) {
        ensureTransaction();
        applySizeToControls(s);
        if (callback != null) {
            LogoEditorView v = callback.getEditorView();
            if (v != null) {
                if (isTextMode) v.updateSelectedTextSize(s);
                else v.updateSelectedStickerSize(s);
            }
        }
    }

    
    /**
     * Shows a numeric field filled with the current label and asks for the soft keyboard; focus
     * and select-all are posted so they run after the dialog has been shown.
     */
    private void showSizeInputDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_App_MaterialAlertDialog_Dark);
        builder.setTitle("Enter Size");
        
        final EditText inputField = new EditText(requireContext());
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setText(tvSizeValue.getText());
        inputField.setSelectAllOnFocus(true);
        inputField.setSingleLine(true);
        inputField.setTextColor(Color.parseColor("#FFFFFF")); // Forced light text
        inputField.setHintTextColor(Color.parseColor("#8F98AA"));
        inputField.setTextSize(20);
        inputField.setBackground(createSizeInputBackground());
        inputField.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        // 16dp converted by density with truncation, unlike dpToPx, which rounds.
        int inputPadding = (int) (16 * getResources().getDisplayMetrics().density);
        inputField.setPadding(inputPadding, inputPadding, inputPadding, inputPadding);

        LinearLayout dialogContainer = new LinearLayout(requireContext());
        dialogContainer.setOrientation(LinearLayout.VERTICAL);
        int outerPadding = dpToPx(4);
        dialogContainer.setPadding(outerPadding, dpToPx(8), outerPadding, 0);
        dialogContainer.addView(inputField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(58)));
        builder.setView(dialogContainer);
        
        // OK applies the text through applyEnteredSize; Cancel closes the dialog without changing
        // anything.
        builder.setPositiveButton("OK", (dialogInterface, which) -> applyEnteredSize(inputField));
        
        builder.setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.cancel());
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // Styling buttons for Dark Theme
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#B5BED0"));
        inputField.post(() -> {
            inputField.requestFocus();
            inputField.selectAll();
        });
    }

    private void applEnteredSizePlaceholder() {
    }

    /**
     * Empty input is ignored and unparsable input shows a toast; only the minimum is applied, so
     * typed 500 for text gives range 592 and progress 492, while typed 3 becomes 8.
     */
    private void applyEnteredSize(EditText inputField) {
        String input = inputField.getText().toString().trim();
        if (input.isEmpty()) return;
        float entered;
        try {
            entered = Float.parseFloat(input);
        } catch (NumberFormatException e) {
            ToastUtils.show(requireContext(), 0, "Enter a valid size");
            return;
        }
        ensureTransaction();
        if (isTextMode) {
            float s = Math.max(entered, MIN_TEXT_SIZE);
            seekBarSize.setZeroBasedRange((int)(100.0f + s - MIN_TEXT_SIZE));
            // The label and progress truncate decimals, e.g. 12.7 shows 12 with progress 4, while
            // the element gets 12.7.
            tvSizeValue.setText(String.valueOf((int)s));
            seekBarSize.setProgress((int)(s - MIN_TEXT_SIZE));
            if (callback != null && callback.getEditorView() != null) {
                callback.getEditorView().updateSelectedTextSize(s);
            }
        } else {
            float s = Math.max(entered, MIN_STICKER_SIZE);
            seekBarSize.setZeroBasedRange((int)(100.0f + s - MIN_STICKER_SIZE));
            tvSizeValue.setText(String.valueOf((int)s));
            seekBarSize.setProgress((int)(s - MIN_STICKER_SIZE));
            if (callback != null && callback.getEditorView() != null) {
                callback.getEditorView().updateSelectedStickerSize(s);
            }
        }
    }

    
    /**
     * Drops view references; applySizeToControls checks the seek bar and label for null, but the
     * listeners and setup methods do not.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        seekBarSize = null;
        tvSizeValue = null;
        btnSizeMedium = null;
        btnSizeLarge = null;
        btnSizeSmall = null;
        btnSizeXLarge = null;
        btnValueMinus = null;
        btnValuePlus = null;
    }

    /**
     * Re-reads the selection, which also replaces oldSize, so a later reset returns to the
     * refreshed size; controls are rebuilt only while the view exists.
     */
    @Override
    public void onRefreshUI() {
        determineMode();
        if (seekBarSize != null) {
            if (isTextMode) setupTextMode();
            else setupStickerMode();
        }
    }
    
    public static SizeMenuFragment newInstance() { return new SizeMenuFragment(); }
    
    /**
     * Takes the size from the caller and the mode from isText() rather than the type string;
     * controls are set as in setupTextMode and setupStickerMode.
     */
    public void updateForNewSelection(float newSize) {
        oldSize = newSize;
        LogoEditorView v = callback != null ? callback.getEditorView() : null;
        if (v != null) {
            EditorElement sel = v.getSelectedElement();
            if (sel != null) isTextMode = sel.isText();
        }
        if (seekBarSize != null) {
            if (isTextMode) {
                float s = Math.max(newSize, MIN_TEXT_SIZE);
                seekBarSize.setZeroBasedRange((int)(100.0f + s - MIN_TEXT_SIZE));
                tvSizeValue.setText(String.valueOf((int)s));
                seekBarSize.setProgress((int)(s - MIN_TEXT_SIZE));
            } else {
                float s = Math.max(newSize, MIN_STICKER_SIZE);
                seekBarSize.setZeroBasedRange((int)(100.0f + s - MIN_STICKER_SIZE));
                tvSizeValue.setText(String.valueOf((int)s));
                seekBarSize.setProgress((int)(s - MIN_STICKER_SIZE));
            }
        }
    }

    /**
     * Dark rounded box with an 8dp corner and a 1dp outline, used as the dialog field's
     * background.
     */
    private GradientDrawable createSizeInputBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#292832"));
        background.setCornerRadius(dpToPx(8));
        background.setStroke(dpToPx(1), Color.parseColor("#3F435B"));
        return background;
    }

    /**
     * If min exceeds max, min wins.
     */
    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }


    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 4dp at density 2.625 is 10.5,
     * giving 11.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
