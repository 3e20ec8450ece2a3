package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.SliderUI;

import element.TextElement;

/**
 * Fragment for Letter Spacing submenu
 * Controls spacing between letters or words in text elements
 */
public class LetterSpacingMenuFragment extends BaseOptionFragment {

    private SliderUI sliderSpacing;
    private OptionLabel labelSpacing;

    /**
     * Held for onHeaderModeChanged, which receives no view or element. Set in populateControls and
     * onRefreshUI; while either is null the header switch does nothing.
     */
    private LogoEditorView cachedEditorView;
    private TextElement cachedCanvasText;
    /**
     * Read only by getHeaderModeInitialSelection. It stays false (Letters) if populateControls
     * returned before reading the element.
     */
    private boolean originalSpaceWords;

    private static final String TAG = "LetterSpacingMenuFragment";

    /**
     * Creates a new instance of LetterSpacingMenuFragment
     * @return new LetterSpacingMenuFragment instance
     */
    public static LetterSpacingMenuFragment newInstance() {
        LetterSpacingMenuFragment fragment = new LetterSpacingMenuFragment();
        return fragment;
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // Any early return leaves the container empty, so sliderSpacing and labelSpacing stay
        // null.
        if (callback == null) {
            return;
        }

        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) {
            return;
        }

        TextElement canvasText = editorView.getSelectedText();
        if (canvasText == null) {
            return;
        }

        // Remember the initial letters/words mode for the header switch
        originalSpaceWords = canvasText.isSpaceWords();

        // Cache references for header mode handling
        cachedEditorView = editorView;
        cachedCanvasText = canvasText;

        // Get current letter spacing value as int
        int currentSpacing = canvasText.getLetterSpacing();

        // Create slider with letter spacing range (-30 to 100)
        sliderSpacing = new SliderUI(getContext(), -30, 100, currentSpacing);

        // Create label
        labelSpacing = new OptionLabel(getContext(), getString(R.string.action_spacing), true, currentSpacing, 3);

        // Use a coarser slider step when the spacing factor is non-zero
        int step = 1;
        // A non-zero spacing factor makes each slider step move 10 units instead of 1 across the
        // -30 to 100 range.
        if (canvasText.getSpacingFactor() != 0) {
            step = 10;
        }
        sliderSpacing.setStep(step);
        sliderSpacing.setNotifyButtonAsStopTrack(true);

        // Set value change listener
        sliderSpacing.setNotifyValueChange(new SliderListener.ValueChangeNotifier() {

            // Uses the editor view captured when the controls were built and the text selected
            // when the value changes.
            @Override
            public void onValueChanged(int value, boolean shouldStartTransaction, boolean shouldFinishTransaction) {
                TextElement selected = getSelectedText();
                if (selected == null) return;
                ensureTransaction();
                // Update text element with preview
                applySpacingAndRefresh(editorView, selected, value);

                // Update label to show actual value
                labelSpacing.setValue(value);
            }

            @Override
            public void onValueChanging(boolean isStart, boolean isFinish) {
                // Runs once at the start of a drag, not on every value change.
                if (isStart) {

                    if(editorView != null) editorView.clearCanvasBitmapForTemplate();
                }
            }

        });

        // Add components to container
        container.addView(labelSpacing);
        container.addView(sliderSpacing);
    }

    @Override
    public void onResetAction() {
        LogoEditorView editorView = getEditorView();
        if (editorView == null) {
            return;
        }

        TextElement canvasText = getSelectedText();
        if (canvasText == null) {
            return;
        }

        // Ensure transaction is open before making changes
        ensureTransaction();

        int defaultSpacing = 0;
        
        // The slider and label are null when no controls were built, but the element is still
        // reset to 0.
        if (sliderSpacing != null) {
            sliderSpacing.setBarValue(defaultSpacing);
        }
        if (labelSpacing != null) {
            labelSpacing.setValue(defaultSpacing);
        }

        // Update text element with the default spacing
        applySpacingAndRefresh(editorView, canvasText, defaultSpacing);
    }

    @Override
    public void onRefreshUI() {
        TextElement canvasText = getSelectedText();
        if (canvasText == null) {
            return;
        }

        // Cache references for header mode handling
        cachedCanvasText = canvasText;
        cachedEditorView = getEditorView();

        // The caches are refreshed before this check, so the header switch keeps working even when
        // no slider exists.
        if (sliderSpacing == null) {
            return;
        }

        int currentSpacing = canvasText.getLetterSpacing();
        sliderSpacing.setBarValue(currentSpacing);
        if (labelSpacing != null) {
            labelSpacing.setValue(currentSpacing);
        }
    }

    /**
     * Header segmented switch:
     *  - Left  = "Letters"  -> spaceWords = false
     *  - Right = "Words"    -> spaceWords = true
     */
    @Override
    public boolean isHeaderModeSwitchVisible() {
        return true;
    }

    @Override
    public String getHeaderModeLeftText() {
        return "Letters";
    }

    @Override
    public String getHeaderModeRightText() {
        return "Words";
    }

    @Override
    public int getHeaderModeInitialSelection() {
        return originalSpaceWords ? 1 : 0;
    }

    @Override
    public void onHeaderModeChanged(int index) {
        if (cachedEditorView == null || cachedCanvasText == null) {
            return;
        }

        // Any index other than 1 selects Letters.
        boolean spaceWords = index == 1; // 0=Letters, 1=Words

        // Ensure transaction is open
        ensureTransaction();

        // The mode is set first so the existing spacing value is reapplied under the new mode.
        cachedCanvasText.setSpaceWords(spaceWords);

        // Force a re-fit with current alignment and spacing value
        int currentSpacing = cachedCanvasText.getLetterSpacing();
        applySpacingAndRefresh(cachedEditorView, cachedCanvasText, currentSpacing);
    }

    /**
     * Applies spacing (letters/words) to the text element and refreshes the view.
     */
    private void applySpacingAndRefresh(LogoEditorView editorView, TextElement textElement, int spacingValue) {
        // The order is kept so the bounds fit and redraw use text that has been rebuilt and
        // re-laid out with the new spacing.
        textElement.setLetterSpacing(spacingValue);
        textElement.applySpacing();

        textElement.rebuildText();

        // Recalculate layout with new spacing
        textElement.recalculateLayout();

        editorView.fitTextBoundsWithAlignment(textElement);

        // Trigger immediate refresh
        editorView.invalidate();
    }

}
