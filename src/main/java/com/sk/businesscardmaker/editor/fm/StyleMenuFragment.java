/*
 * Builds a text styling menu whose bold, italic and underline buttons toggle style spans on the
 * selected text element, and whose clear button removes all three styles. A selector beside the
 * buttons shows that element's text and supplies the character range. populateControls creates the
 * buttons and selector, wires the listeners and adds the views to the container. Each edit reads
 * the selector's range and uses the whole text when the range is empty. It opens a transaction,
 * changes span lists under the element's lock, then re-lays out, redraws and re-dims the buttons.
 * The view fields exist only between populateControls and onDestroyView.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.fontselection.TextSelectorView;
import com.sk.businesscardmaker.view.SectionTitle;
import com.sk.businesscardmaker.view.scrollableLinearLayout;

import element.TextElement;
import textstyle.ColorStopList;
import textstyle.FontSpan;

/**
 * Fragment for the text styling menu (Note: This is NOT for 3D Rotation).
 */
public class StyleMenuFragment extends BaseOptionFragment {

    private static final String TAG = "StyleMenuFragment";

    // UI Elements specific to this fragment
    private ImageButton btnBold, btnItalic, btnUnderline, btnClearStyles;
    /**
     * Source of the selection range for every edit and for button states. It is null before
     * populateControls and after onDestroyView, so those methods return early when it is null.
     */
    private TextSelectorView textSelector;

    public static StyleMenuFragment newInstance() {
        return new StyleMenuFragment();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references. The null textSelector then makes the edit and refresh paths
        // stop before they touch a button.
        super.onDestroyView();
        btnBold = null;
        btnItalic = null;
        btnUnderline = null;
        btnClearStyles = null;
        textSelector = null;
    }

    @Override
    public void onRefreshUI() {
        // The sample text is set before the button states are recomputed from the selector's
        // range.
        updateTextSelectorContent();
        updateButtonStates();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // 1. Create Horizontal Scrollable Layout for Buttons
        scrollableLinearLayout buttonsLayout = new scrollableLinearLayout(container.getContext());
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Params for regular buttons
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                dpToPixels(50), dpToPixels(50)
        );
        // Buttons are 50dp squares with 5dp on each side, so neighbours sit 10dp apart.
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.rightMargin = dpToPixels(5);
        buttonParams.leftMargin = dpToPixels(5);

        // Params for the separator
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                dpToPixels(1), dpToPixels(40)
        );
        separatorParams.rightMargin = dpToPixels(3);
        separatorParams.leftMargin = dpToPixels(3);
        // A 1dp by 40dp divider, shorter than the 50dp buttons and centred vertically between
        // them.
        separatorParams.gravity = Gravity.CENTER_VERTICAL;

        // 2. Create UI Elements
        btnBold = createStyleButton(R.drawable.style_bold_white);
        btnItalic = createStyleButton(R.drawable.style_italic_white);
        btnUnderline = createStyleButton(R.drawable.style_under_white);
        btnClearStyles = createStyleButton(R.drawable.style_clear_white);

        View separatorView = new View(container.getContext());
        separatorView.setBackgroundColor(Color.parseColor("#FFD8D8D8"));

        // 3. Add Views in specified order
        buttonsLayout.addChild(btnBold, buttonParams);
        buttonsLayout.addChild(btnItalic, buttonParams);
        buttonsLayout.addChild(btnUnderline, buttonParams);
        // The divider sets the three toggles apart from the clear button that follows it.
        buttonsLayout.addChild(separatorView, separatorParams);
        buttonsLayout.addChild(btnClearStyles, buttonParams);

        buttonsLp.gravity = Gravity.CENTER;
        buttonsLp.topMargin = dpToPixels(7);

        // 4. TextSelector Label (Added directly to the main container)
        SectionTitle selectionLabel = new SectionTitle(
                container.getContext(),
                getString(R.string.selection)
        );

        // 5. TextSelector Setup
        LinearLayout.LayoutParams selectorLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        selectorLp.bottomMargin = dpToPixels(5);
        selectorLp.gravity = Gravity.CENTER;

        textSelector = new TextSelectorView(container.getContext());
        textSelector.setShowBackground(true);

        // Gets the ScrollView that directly holds this fragment's view, or null if the view is not
        // yet attached to one.
        textSelector.setParentTouchInterceptor(getScroller());

        // Initialize content
        updateTextSelectorContent();

        // 6. Setup Listeners and Initial State
        setupListeners();
        // Runs after the buttons exist and the selector is set up, because it sets the alpha of
        // each toggle button.
        updateButtonStates();

        // 7. Add to Main container
        container.addView(buttonsLayout, buttonsLp);
        container.addView(selectionLabel);
        container.addView(textSelector, selectorLp);
    }

    @Override
    public ScrollView getScroller() {
        // Only a ScrollView that is the direct parent of the root view counts; any other parent
        // yields null.
        if(getView() != null && getView().getParent() instanceof ScrollView){
            return (ScrollView) getView().getParent();
        }
        return null;
    }

    private ImageButton createStyleButton(int drawableResId) {
        Context ctx = getContext();
        // With no context no button is built, and the caller gets null.
        if (ctx == null) return null;

        ImageButton btn = new ImageButton(ctx);
        btn.setBackground(ContextCompat.getDrawable(ctx, R.drawable.hp_round_button));
        btn.setImageResource(drawableResId);
        // Tints the icon with the white color resource, or with a fixed fallback color when there
        // is no context.
        btn.setColorFilter(getHighlightColor());
        return btn;
    }

    private int getHighlightColor() {
        Context ctx = getContext();
        if (ctx==null) return Color.parseColor("#6C3FE4");
        return ContextCompat.getColor(ctx, R.color.white);
    }


    private void updateTextSelectorContent() {
        // Any missing link in callback, editor view, selected text or selector leaves the sample
        // text as it was.
        if (callback == null) return;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        TextElement textElement = editorView.getSelectedText();

        if (textElement == null || textSelector == null) return;

        textSelector.setSampleText(textElement.getText());
    }

    private void setupListeners() {
        btnBold.setOnClickListener(v -> applyBoldToSelection());
        btnItalic.setOnClickListener(v -> applyItalicToSelection());
        btnUnderline.setOnClickListener(v -> applyUnderlineToSelection());
        btnClearStyles.setOnClickListener(v -> clearStylesFromSelection());

        if (textSelector != null) {
            // The reported start and end are ignored; button states are recomputed from the
            // selector's current range.
            textSelector.setOnSelectionChangedListener((start, end) -> {
                updateButtonStates();
            });
        }
    }


    /**
     * Forwards to the private bold toggle so code outside the class can trigger it.
     */
    public static void boldFromMenu(StyleMenuFragment fm){
        fm.applyBoldToSelection();
    }
    private void applyBoldToSelection() {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement == null || textSelector == null) return;

        int start = textSelector.getSelectionStart();
        int end = textSelector.getSelectionEnd();
        // A caret with no range means the whole text. For example, start = end = 3 in "Hello"
        // becomes 0..5.
        if (start == end) { start = 0; end = textElement.getText().length(); } // Select all if no range

        // For empty text the fallback gives 0..0, so nothing changes and no transaction is opened.
        if (start < end && end <= textElement.getText().length()) {
            // Spans and the dirty flag change only while holding the element's lock.
            // updateLayout() and invalidate() run after the lock is released.
            // one undo step for the menu's edits
            ensureTransaction();
            synchronized (textElement.lock) {
                ColorStopList spans = textElement.boldSpans;
                // Clamps again inside the lock against the text field itself, so the span cannot
                // run past the length seen while locked.
                int safeStart = Math.max(0, start);
                int safeEnd = Math.min(textElement.text.length(), end);
                if (safeStart < safeEnd) {
                    // Add the style unless every character in the range already has it
                    boolean allStyled = true;
                    // This is a toggle. If bold covers 2..4 and the range is 2..5, index 4 fails,
                    // so a span 2..5 is added. If bold already covers 2..5, that range is removed
                    // instead.
                    for (int i = safeStart; i < safeEnd; i++) {
                        if (!spans.contains(i)) {
                            allStyled = false;
                            break;
                        }
                    }
                    if (!allStyled) {
                        spans.add(new FontSpan(safeStart, safeEnd));
                    } else {
                        spans.remove(safeStart, safeEnd);
                    }
                    // The element is marked dirty only when the clamped range held at least one
                    // character.
                    textElement.dirty = true;
                }
            }
            // Layout, redraw and button refresh run even if the clamped range came out empty.
            textElement.updateLayout();
            editorView.invalidate();
            updateButtonStates();
        }
    }

    public static void italicFromMenu(StyleMenuFragment fm){
        fm.applyItalicToSelection();
    }
    /**
     * Same toggle as bold, applied to italicSpans.
     */
    private void applyItalicToSelection() {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement == null || textSelector == null) return;

        int start = textSelector.getSelectionStart();
        int end = textSelector.getSelectionEnd();
        if (start == end) { start = 0; end = textElement.getText().length(); }


        if (start < end && end <= textElement.getText().length()) {
            // one undo step for the menu's edits
            ensureTransaction();
            synchronized (textElement.lock) {
                ColorStopList spans = textElement.italicSpans;
                int safeStart = Math.max(0, start);
                int safeEnd = Math.min(textElement.text.length(), end);

                if (safeStart < safeEnd) {
                    // Add the style unless every character in the range already has it
                    boolean allStyled = true;
                    for (int i = safeStart; i < safeEnd; i++) {
                        if (!spans.contains(i)) {
                            allStyled = false;
                            break;
                        }
                    }
                    if (!allStyled) {
                        spans.add(new FontSpan(safeStart, safeEnd));
                    } else {
                        spans.remove(safeStart, safeEnd);
                    }
                    textElement.dirty = true;
                }
            }
            textElement.updateLayout();
            editorView.invalidate();
            updateButtonStates();
        }
    }

    public static void underlineFromMenu(StyleMenuFragment fm){
        fm.applyUnderlineToSelection();
    }
    /**
     * Same toggle as bold, applied to underlineSpans.
     */
    private void applyUnderlineToSelection() {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement == null || textSelector == null) return;

        int start = textSelector.getSelectionStart();
        int end = textSelector.getSelectionEnd();
        if (start == end) { start = 0; end = textElement.getText().length(); }

        if (start < end && end <= textElement.getText().length()) {
            // one undo step for the menu's edits
            ensureTransaction();
            synchronized (textElement.lock) {
                ColorStopList spans = textElement.underlineSpans;
                int safeStart = Math.max(0, start);
                int safeEnd = Math.min(textElement.text.length(), end);

                if (safeStart < safeEnd) {
                    // Add the style unless every character in the range already has it
                    boolean allStyled = true;
                    for (int i = safeStart; i < safeEnd; i++) {
                        if (!spans.contains(i)) {
                            allStyled = false;
                            break;
                        }
                    }
                    if (!allStyled) {
                        spans.add(new FontSpan(safeStart, safeEnd));
                    } else {
                        spans.remove(safeStart, safeEnd);
                    }
                    textElement.dirty = true;
                }
            }
            textElement.updateLayout();
            editorView.invalidate();
            updateButtonStates();
        }
    }

    public static void clearStylesFromMenu(StyleMenuFragment fm){
        fm.clearStylesFromSelection();
    }
    /**
     * Not a toggle: it removes bold, italic and underline over the range, even where none were
     * set.
     */
    private void clearStylesFromSelection() {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement == null || textSelector == null) return;

        int start = textSelector.getSelectionStart();
        int end = textSelector.getSelectionEnd();
        if (start == end) { start = 0; end = textElement.getText().length(); }

        if (start < end && end <= textElement.getText().length()) {
            // one undo step for the menu's edits
            ensureTransaction();
            synchronized (textElement.lock) {
                int safeStart = Math.max(0, start);
                int safeEnd = Math.min(textElement.text.length(), end);
                if (safeStart < safeEnd) {
                    // All three span lists change under one lock hold, so no reader sees only part
                    // of the clear.
                    textElement.boldSpans.remove(safeStart, safeEnd);
                    textElement.italicSpans.remove(safeStart, safeEnd);
                    textElement.underlineSpans.remove(safeStart, safeEnd);

                    textElement.dirty = true;
                }
            }
            textElement.updateLayout();
            editorView.invalidate();
            updateButtonStates();
        }
    }

    // Update style button states based on selection.
    public static void refreshButtonStates(StyleMenuFragment fm){ fm.updateButtonStates(); }
    /**
     * Returns before touching any button when there is no selection source. The buttons keep their
     * last alpha.
     */
    private void updateButtonStates() {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement == null || textSelector == null) return;

        int start = textSelector.getSelectionStart();
        int end = textSelector.getSelectionEnd();
        int textLength = textElement.getText().length();

        // An empty range judges the whole text. For empty text this gives 0..0, which
        // isRangeStyled reports as unstyled.
        if (start==end){ start = 0; end = textLength; }

        boolean allBold = isRangeStyled(textElement.getBoldSpans(), start, end);
        boolean allItalic = isRangeStyled(textElement.getItalicSpans(), start, end);
        boolean allUnderline = isRangeStyled(textElement.getUnderlineSpans(), start, end);

        // A button is fully opaque only when every character in the range has its style. A partly
        // styled range is dimmed, and tapping it adds the style to the whole range.
        btnBold.setAlpha(allBold ? 1.0f : 0.5f);
        btnItalic.setAlpha(allItalic ? 1.0f : 0.5f);
        btnUnderline.setAlpha(allUnderline ? 1.0f : 0.5f);
    }

    // Check if entire selection has a specific style.
    private boolean isRangeStyled(ColorStopList colorStopList, int start, int end) {
        // An empty range counts as not styled.
        if (start >= end) return false;
        for (int i = start; i < end; i++) {
            if (!colorStopList.contains(i)) {
                return false;
            }
        }
        return true;
    }
}
