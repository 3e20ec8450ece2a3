package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import element.TextElement;

/**
 * Line Spacing menu fragment using BaseOptionFragment
 */
public class LineSpacingMenuFragment extends BaseOptionFragment {

    /**
     * Assigned only in populateControls and stays null when no text was selected.
     */
    private SliderControl sliderSpacing;

    /**
     * Create new instance of LineSpacingMenuFragment
     */
    public static LineSpacingMenuFragment newInstance() {
        LineSpacingMenuFragment fragment = new LineSpacingMenuFragment();
        return fragment;
    }

    /**
     * Create this fragment's specific controls
     */
    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // Get current TextElement
        TextElement element = getSelectedText();
        // With no text selected, no slider is added.
        if (element == null) {
            return;
        }

        // Get the current line spacing value and converting to integer for slider
        int currentSpacing = element.getLineSpacing();

        // Create slider directly in the container using the base class method
        sliderSpacing = addSlider(
                container,
                R.string.action_line_spacing,
                -50,     // min
                50,      // max
                currentSpacing,
                () -> {
                    TextElement selected = getSelectedText();
                    if (selected != null) {
                        applyPreview(selected);
                    }
                }
        );
    }

    /**
     * Handle reset action - reset line spacing to default
     */
    @Override
    public void onResetAction() {
        // The transaction is opened before the selection check, so it opens even when nothing is
        // selected.
        ensureTransaction();
        TextElement element = getSelectedText();
        if (element == null) {
            return;
        }

        // Reset line spacing to 0 (normal spacing)
        if (sliderSpacing != null) {
            sliderSpacing.setValue(0);
        }
        // The bounds are refit after the change so the box matches the new line height.
        element.setLineSpacing(0);
        LogoEditorView editorView = getEditorView();
        if (editorView != null) {
            editorView.fitTextBoundsWithAlignment(element);
            editorView.invalidate();
        }

    }

    /**
     * Update UI to reflect current element state
     */
    @Override
    public void onRefreshUI() {
        TextElement element = getSelectedText();
        if (element != null && sliderSpacing != null) {
            sliderSpacing.setValue(element.getLineSpacing());
        }
    }

    /**
     * Apply current slider value to the selected text element.
     */
    private void applyPreview(TextElement textElement) {
        // Reads the slider, not a passed value. The element is the one selected when the slider
        // changes.
        textElement.setLineSpacing(sliderSpacing.getValue());

        // Without an editor view the element still changes, but it is neither refit nor redrawn.
        LogoEditorView editorView = getEditorView();
        if (editorView != null) {
            editorView.fitTextBoundsWithAlignment(textElement);
            editorView.invalidate();
        }
    }
}
