/*
 * Builds a panel for the selected text element with three alignment buttons in a horizontal strip
 * and a Justify toggle below them, and applies each choice to the editor view. Each edit first
 * calls ensureTransaction, then changes either the selected text or, in multi-select mode, the
 * group, then refits the text bounds and redraws. The three button fields are the only state kept;
 * updateAlignmentButtons highlights one of them and is called on build, on each change and from
 * onRefreshUI. The fields are cleared in onDestroyView.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.scrollableLinearLayout;

import element.TextElement;


/**
 * Right panel:
 * [ Left ][ Center ][ Right ]
 * [ Justify toggle    ]
 */
public class AlignmentMenuFragment extends BaseOptionFragment {

    /**
     * Set in populateControls and cleared in onDestroyView; while they are null,
     * updateAlignmentButtons does nothing.
     */
    private ImageButton btnAlignLeft;
    private ImageButton btnAlignCenter;
    private ImageButton btnAlignRight;

    // =====================================================
    // ⭐ FACTORY
    // =====================================================
    public static AlignmentMenuFragment newInstance() {
        return new AlignmentMenuFragment();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater,
                                 @NonNull LinearLayout container) {

        // With no selected text, alignment falls back to 0 and Justify starts off.
        TextElement text = getSelectedText();
        boolean isSelected =
                text != null;

        int currentAlignment =
                isSelected
                        ? text.getAlignment()
                        : 0;

        scrollableLinearLayout horizontalScroll =
                new scrollableLinearLayout(getContext());

        LinearLayout.LayoutParams scrollLp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollLp.gravity = Gravity.CENTER_HORIZONTAL;

        // One params object gives every button a 50 dp square with 10 dp on each side, so
        // neighbouring buttons sit 20 dp apart.
        LinearLayout.LayoutParams buttonLp =
                new LinearLayout.LayoutParams(
                        dpToPixels(50),
                        dpToPixels(50));

        buttonLp.rightMargin = dpToPixels(10);
        buttonLp.leftMargin  = dpToPixels(10);

        // =================================================
        // ⭐ ALIGNMENT BUTTONS
        // =================================================

        btnAlignLeft = createAlignmentButton(R.drawable.hp_align_left);
        btnAlignCenter = createAlignmentButton(R.drawable.hp_align_center);
        btnAlignRight = createAlignmentButton(R.drawable.hp_align_right);

        // The three handlers differ only in the constant they pass to setAlignment.
        btnAlignLeft.setOnClickListener(this::onAlignLeftClicked);
        btnAlignCenter.setOnClickListener(this::onAlignCenterClicked);
        btnAlignRight.setOnClickListener(this::onAlignRightClicked);

        horizontalScroll.addChild(btnAlignLeft, buttonLp);
        horizontalScroll.addChild(btnAlignCenter, buttonLp);
        horizontalScroll.addChild(btnAlignRight, buttonLp);

        container.addView(horizontalScroll, scrollLp);

        // =================================================
        // ⭐ JUSTIFY TOGGLE
        // =================================================

        boolean justifyEnabled =
                isSelected && text.isJustified();
        // Starts from the selected text's justify flag, and each change goes through
        // onJustifyChanged.
        OptionToggle justifyToggle =
                new OptionToggle(getContext(), justifyEnabled, this::onJustifyChanged);
        justifyToggle.setToggleLabel("Justify");

        container.addView(justifyToggle);

        // Highlights the current alignment once all the buttons exist.
        updateAlignmentButtons(currentAlignment);
    }

    // =====================================================
    // ⭐ ALIGNMENT LOGIC
    // =====================================================

    private void onAlignLeftClicked(View v) {
        setAlignment(TextElement.ALIGN_LEFT);
    }

    private void onAlignCenterClicked(View v) {
        setAlignment(TextElement.ALIGN_CENTER);
    }

    private void onAlignRightClicked(View v) {
        setAlignment(TextElement.ALIGN_RIGHT);
    }

    /**
     * Both branches refresh the button highlight to the requested alignment, even though the
     * multi-select branch stores nothing on a single text element.
     */
    private void setAlignment(int alignment) {

        // Called before the editor-view null check, so it runs even when nothing is changed
        // afterwards.
        ensureTransaction();

        LogoEditorView editorView = getEditorView();

        if (editorView == null) return;

        // =================================================
        // ⭐ MULTI SELECT MODE → GROUP ALIGN
        // =================================================
        if (editorView.isMultiSelectMode()) {

            int axisAlignment;

            // Any alignment other than center or right becomes 0 for group alignment.
            if (alignment == TextElement.ALIGN_CENTER)
                axisAlignment =
                        1;
            else if (alignment == TextElement.ALIGN_RIGHT)
                axisAlignment =
                        2;
            else
                axisAlignment =
                        0;

            // Aligns the selected items against each other with 0, 1 or 2: center gives 1, right
            // gives 2.
            editorView.alignMultiSelectedToEachOther(axisAlignment);
            editorView.invalidate();

            updateAlignmentButtons(alignment);
            return;
        }

        // =================================================
        // ⭐ NORMAL SINGLE TEXT ALIGNMENT
        // =================================================

        TextElement text =
                editorView.getSelectedText();

        if (text == null) return;

        text.setAlignment(alignment);

        // Bounds are refitted after the alignment is set, because they depend on it; invalidate
        // then redraws the view.
        editorView.fitTextBoundsWithAlignment(text);

        editorView.invalidate();

        updateAlignmentButtons(alignment);
    }

    // =====================================================
    // ⭐ JUSTIFY LOGIC
    // =====================================================
    private void onJustifyChanged(CompoundButton button, boolean isChecked) {
        ensureTransaction();

        // Unlike setAlignment, justify has no multi-select branch and acts only on the single
        // selected text.
        setJustify(isChecked);
    }

    private void setJustify(boolean justify) {
        LogoEditorView editorView = getEditorView();

        if (editorView == null) return;

        TextElement text =
                editorView.getSelectedText();

        if (text == null) return;

        text.setJustified(justify);

        // Justify also changes how the text is laid out, so the bounds are refitted before the
        // redraw.
        editorView.fitTextBoundsWithAlignment(text);

        editorView.invalidate();
    }

    // =====================================================
    // ⭐ BUTTON FACTORY
    // =====================================================

    private ImageButton createAlignmentButton(@DrawableRes int icon) {
        // Each button gets the shared menu background, a tint from a colour state list so that the
        // selected state can change the icon colour, and centered-inside scaling.
        AppCompatImageButton button = new AppCompatImageButton(getContext());

        button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_menu_button));
        button.setImageResource(icon);
        ImageViewCompat.setImageTintList(
                button,
                ContextCompat.getColorStateList(getContext(), R.color.alignment_icon_tint));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This padding is given in raw pixels, unlike the dp-converted size and margins.
        button.setPadding(10, 10, 10, 10);
        button.setElevation(0f);

        return button;
    }

    // =====================================================
    // ⭐ VISUAL SELECTION
    // =====================================================

    private void updateAlignmentButtons(int alignment) {
        // Checking the first button covers all three, since they are assigned and cleared
        // together.
        if (btnAlignLeft == null) return;

        btnAlignLeft.setSelected(alignment == TextElement.ALIGN_LEFT);
        btnAlignCenter.setSelected(alignment == TextElement.ALIGN_CENTER);
        btnAlignRight.setSelected(alignment == TextElement.ALIGN_RIGHT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references so that a later onRefreshUI returns early instead of touching
        // detached buttons.
        btnAlignLeft = null;
        btnAlignCenter = null;
        btnAlignRight = null;
    }

    @Override
    public void onRefreshUI() {
        TextElement text =
                getSelectedText();

        // With nothing selected, the buttons keep their last highlight.
        if (text == null) return;

        updateAlignmentButtons(
                text.getAlignment());
    }
}
